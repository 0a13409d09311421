package com.veldevel.tools.migrator.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.enums.DatasourceType;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;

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

    /**
     * One autocommit pool over the MySQL protocol, which MySQL and the distributed database serve;
     * the driver follows the URL. A URL built from host, port and schema selects the job's schema,
     * because most MySQL statements name their tables without one.
     */
    protected DruidDataSource createMySQLDataSource() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("username", dataSourceInfo.getUsername());
        // An empty password is left unset instead of being passed to the pool.
        if (StringUtils.isNotEmpty(dataSourceInfo.getPassword())) {
            properties.setProperty("password", dataSourceInfo.getPassword());
        }
        // The pool holds at most the configured connection count; minIdle and initialSize of 0
        // mean no connection opens until one is asked for.
        properties.setProperty("maxActive", String.valueOf(dataSourceInfo.getConnectionCount()));
        properties.setProperty("minIdle", String.valueOf(0));
        properties.setProperty("initialSize", String.valueOf(0));
        String url = StringUtils.isEmpty(dataSourceInfo.getUrl())
            ? String.format("jdbc:mysql://%s:%d/%s", dataSourceInfo.getHost(), dataSourceInfo.getPort(),
                dataSourceInfo.getSchema())
            : dataSourceInfo.getUrl();
        // connectionProperties must be empty or end with ';' for the appended pair to stay
        // separate.
        properties.setProperty("url", url);
        // Batched inserts and deletes go to the server as multi-row statements
        properties.setProperty("connectionProperties", connectionProperties + "rewriteBatchedStatements=true;");
        DruidDataSource dataSource = (DruidDataSource) DruidDataSourceFactory.createDataSource(properties);
        // No socket timeout: the generator's key queries run with a timeout of a day
        dataSource.setQueryTimeout(dataSourceInfo.getQueryTimeout());
        // Three retries per failed connection attempt; with breakAfterAcquireFailure the pool then
        // gives up, so getConnection fails instead of retrying without end.
        dataSource.setConnectionErrorRetryAttempts(3);
        dataSource.setBreakAfterAcquireFailure(true);
        // A caller waits up to 60 seconds for a free connection before getConnection throws.
        dataSource.setMaxWait(60000);
        return dataSource;
    }
}
