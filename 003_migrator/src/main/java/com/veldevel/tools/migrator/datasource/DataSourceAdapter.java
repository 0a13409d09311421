package com.veldevel.tools.migrator.datasource;

import com.veldevel.tools.migrator.common.enums.DatasourceType;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A pooled database a job reads from, writes to or deletes in. Connections are autocommit and
 * default to the adapter's schema; the write and delete variants may wait while the database is
 * under load.
 */
public interface DataSourceAdapter {

    /**
     * Each caller closes the connection it takes, which hands it back to the pool.
     */
    Connection getConnection() throws SQLException;

    Connection getConnectionReadOnly() throws SQLException;

    Connection getConnectionForWrite() throws SQLException;

    Connection getConnectionForDelete() throws SQLException;

    DatasourceType getDataBaseType();

    String getSchema();

    /**
     * null when the server version could not be read.
     */
    String getDbVersion() throws SQLException;

    void closeDataSource();
}
