/*
 * Base for database handlers: run() checks the adapter, opens a connection through the subclass
 * hook getConnection(), passes it to run(Connection), and closes it when that returns or throws.
 */
package com.veldevel.tools.migrator.core.handler;

import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 抽象的任务处理器
 */
public abstract class AbstractHandler implements IHandler {

    protected DataSourceAdapter dataSourceAdapter = null;

    public AbstractHandler(DataSourceAdapter dataSourceAdapter) {
        this.dataSourceAdapter = dataSourceAdapter;
    }

    @Override
    public Object run() throws SQLException {
        if (dataSourceAdapter == null) {
            throw new IllegalArgumentException("invalid data source adapter");
        }
        // try-with-resources closes the connection on every exit, so run(Connection)
        // implementations get a connection that is closed as soon as they return.
        try (Connection connection = getConnection()) {
            return run(connection);
        }
    }

    /**
     * 使用给定的连接执行处理
     *
     * @param connection 数据库连接
     * @return 执行结果
     * @throws SQLException
     */
    public abstract Object run(Connection connection) throws SQLException;

    /**
     * 获取数据库连接
     *
     * @throws SQLException
     */
    public abstract Connection getConnection() throws SQLException;

}
