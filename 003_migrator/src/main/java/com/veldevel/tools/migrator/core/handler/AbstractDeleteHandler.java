/*
 * Handler base for delete work: it fills in AbstractHandler's connection hook with the adapter's
 * delete connection, leaving subclasses to implement only run(Connection).
 */
package com.veldevel.tools.migrator.core.handler;

import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 抽象的删除处理器
 */
public abstract class AbstractDeleteHandler extends AbstractHandler {

    public AbstractDeleteHandler(DataSourceAdapter dataSourceAdapter) {
        super(dataSourceAdapter);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return dataSourceAdapter.getConnectionForDelete();
    }

}
