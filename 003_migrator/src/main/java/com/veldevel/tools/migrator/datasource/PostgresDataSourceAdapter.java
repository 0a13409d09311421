/*
 * Wraps a single Druid pool for PostgreSQL whose URL comes straight from the config, with no host
 * and port fallback. Every connection accessor, including read-only, write and delete, returns a
 * plain pool connection with no load throttling, and version lookup is refused.
 */
package com.veldevel.tools.migrator.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.veldevel.tools.migrator.common.configure.DataSourceInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class PostgresDataSourceAdapter extends AbstractDataSourceAdapter {

    private DruidDataSource druidDataSource;

    public PostgresDataSourceAdapter(DataSourceInfo conf) throws Exception {
        super(conf);
        // 转化配置信息
        Properties properties = new Properties();
        properties.setProperty("username", conf.getUsername());
        // A null or empty password is left unset rather than passed as an empty string.
        if(StringUtils.isNotEmpty(conf.getPassword())) {
            properties.setProperty("password", conf.getPassword());
        }

        String url = conf.getUrl();
        properties.setProperty("url", url);
        properties.setProperty("driverClassName", "org.postgresql.Driver");
        this.druidDataSource =
            (DruidDataSource) DruidDataSourceFactory.createDataSource(properties);
        druidDataSource.setQueryTimeout(conf.getQueryTimeout());
        // The socket timeout is in milliseconds while the query timeout is in seconds, so a query
        // timeout of 30 gives 30000.
        druidDataSource.setSocketTimeout(conf.getQueryTimeout()*1000);
        druidDataSource.setConnectionErrorRetryAttempts(3);
        druidDataSource.setBreakAfterAcquireFailure(true);
        druidDataSource.setMaxWait(60000);
    }

    @Override
    public String getDbVersion() throws SQLException {
        // Callers cannot get a version here because the call always throws.
        throw new UnsupportedOperationException("Get db version is unsupported operation for postgres.");
    }

    @Override
    public Connection getConnection() throws SQLException {
        return druidDataSource.getConnection();
    }

    @Override
    public Connection getConnectionReadOnly() throws SQLException {
        // Read-only, write and delete connections all share the same pool and settings.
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
}
