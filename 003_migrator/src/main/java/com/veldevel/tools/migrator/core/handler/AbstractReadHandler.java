/*
 * Handler base for reading: getConnection() returns the adapter's read-only connection, so
 * subclasses implementing run(Connection) read over it and AbstractHandler.run() closes it
 * afterwards.
 */
package com.veldevel.tools.migrator.core.handler;

import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 抽象的读取数据处理器
 */
public abstract class AbstractReadHandler extends AbstractHandler {

    public AbstractReadHandler(DataSourceAdapter dataSourceAdapter) {
        super(dataSourceAdapter);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return dataSourceAdapter.getConnectionReadOnly();
    }

}
