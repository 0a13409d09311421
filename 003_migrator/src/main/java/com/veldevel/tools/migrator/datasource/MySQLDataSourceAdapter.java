package com.veldevel.tools.migrator.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.veldevel.tools.migrator.common.configure.DataSourceInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * MySQL source or target with one autocommit pool. The URL selects the job's schema, because most
 * MySQL statements name their tables without one.
 */
public class MySQLDataSourceAdapter extends AbstractDataSourceAdapter {

    private DruidDataSource dataSource;
    // read once: every delete batch asks for it
    private volatile String dbVersion;

    public MySQLDataSourceAdapter(DataSourceInfo conf) throws Exception {
        super(conf);
        Properties properties = new Properties();
        properties.setProperty("username", conf.getUsername());
        if (StringUtils.isNotEmpty(conf.getPassword())) {
            properties.setProperty("password", conf.getPassword());
        }
        properties.setProperty("maxActive", String.valueOf(conf.getConnectionCount()));
        properties.setProperty("minIdle", String.valueOf(0));
        properties.setProperty("initialSize", String.valueOf(0));
        String url = StringUtils.isEmpty(conf.getUrl())
            ? String.format("jdbc:mysql://%s:%d/%s", conf.getHost(), conf.getPort(), conf.getSchema())
            : conf.getUrl();
        properties.setProperty("url", url);
        // Batched inserts and deletes go to the server as multi-row statements
        properties.setProperty("connectionProperties", connectionProperties + "rewriteBatchedStatements=true;");
        properties.setProperty("driverClassName", "com.mysql.cj.jdbc.Driver");
        this.dataSource = (DruidDataSource) DruidDataSourceFactory.createDataSource(properties);
        // No socket timeout: the generator's key queries run with a timeout of a day
        dataSource.setQueryTimeout(conf.getQueryTimeout());
        dataSource.setConnectionErrorRetryAttempts(3);
        dataSource.setBreakAfterAcquireFailure(true);
        dataSource.setMaxWait(60000);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    @Override
    public Connection getConnectionReadOnly() throws SQLException {
        return getConnection();
    }

    @Override
    public Connection getConnectionForWrite() throws SQLException {
        return getConnection();
    }

    @Override
    public Connection getConnectionForDelete() throws SQLException {
        return getConnection();
    }

    /**
     * The server's version string, e.g. "8.0.36" or "10.11.19-MariaDB-1".
     */
    @Override
    public String getDbVersion() throws SQLException {
        if (dbVersion == null) {
            try (Connection conn = getConnectionReadOnly();
                PreparedStatement ps = conn.prepareStatement("SELECT VERSION()");
                ResultSet rs = ps.executeQuery()) {
                dbVersion = rs.next() ? rs.getString(1) : null;
            }
        }
        return dbVersion;
    }

    @Override
    public void closeDataSource() {
        super.closeDataSource();
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
