package com.veldevel.tools.migrator.datasource;

import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.enums.DatasourceType;

/**
 * Holds the data source settings shared by the adapters; subclasses build and close their pools.
 */
public abstract class AbstractDataSourceAdapter implements DataSourceAdapter {

    protected DataSourceInfo dataSourceInfo;
    // Druid connectionProperties ("k=v;" pairs) that subclasses pass to their pools
    protected String connectionProperties = "";
    // When the load check last allowed an operation, in epoch milliseconds
    protected long lastWriteValidTime = 0L;

    public AbstractDataSourceAdapter(DataSourceInfo dataSourceInfo) throws Exception {
        this.dataSourceInfo = dataSourceInfo;
    }

    @Override
    public DatasourceType getDataBaseType() {
        return dataSourceInfo.getType();
    }

    @Override
    public String getSchema() {
        return dataSourceInfo.getSchema();
    }

    /**
     * Nothing to release here; subclasses close their pools after calling this.
     */
    @Override
    public void closeDataSource() {
    }
}
