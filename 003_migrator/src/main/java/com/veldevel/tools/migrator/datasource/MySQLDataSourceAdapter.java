/*
 * Serves MySQL through one pool built by the shared MySQL-protocol setup. The read, write and
 * delete variants all fall through to getConnection, so no load check ever delays them. The server
 * version is queried lazily on first request and cached.
 */
package com.veldevel.tools.migrator.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.veldevel.tools.migrator.common.configure.DataSourceInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * MySQL source or target with one autocommit pool that selects the job's schema.
 */
public class MySQLDataSourceAdapter extends AbstractDataSourceAdapter {

    /**
     * Created in the constructor and closed by closeDataSource; every connection comes from this
     * pool.
     */
    private DruidDataSource dataSource;
    // read once: every delete batch asks for it
    private volatile String dbVersion;

    public MySQLDataSourceAdapter(DataSourceInfo conf) throws Exception {
        super(conf);
        this.dataSource = createMySQLDataSource();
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
        // Two threads may both see null and both query; they store the same string, so the race
        // costs only an extra query. An empty result leaves the field null, so the next call
        // queries again.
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
