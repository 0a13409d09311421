/*
 * Maps a data source's configured type to the adapter class that serves it, with one branch per
 * supported database. Each call constructs a fresh adapter, so the caller owns its pool and must
 * release it with closeDataSource.
 */
package com.veldevel.tools.migrator.datasource;

import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;

/**
 * Creates a new adapter, with its own pool, for a database data source.
 */
public class DataSourceFactory {

    /**
     * Construction may already reach the database: the distributed-database adapters open a
     * connection to read the version and tenant id, so connection failures surface from this call.
     */
    public static DataSourceAdapter getDataSource(DataSourceInfo dataSourceInfo) throws Exception {
        switch (dataSourceInfo.getType()) {
            case MYSQL:
                return new MySQLDataSourceAdapter(dataSourceInfo);
            case OB_MYSQL:
                return new ObMysqlModeDataSourceAdapter(dataSourceInfo);
            case ORACLE:
                return new OracleDataSourceAdapter(dataSourceInfo);
            case OB_ORACLE:
                return new ObOracleModeDataSourceAdapter(dataSourceInfo);
            case POSTGRESQL:
                return new PostgresDataSourceAdapter(dataSourceInfo);
            default:
                // Any other type, such as the object storage type the CSV test targets, ends here
                // with INVALID_DATABASE_TYPE. A null type fails earlier, with a
                // NullPointerException from the switch itself.
                throw new DefinedException(ErrorCode.INVALID_DATABASE_TYPE,
                    String.format("not support database type : [%s] at get data source", dataSourceInfo.getType()));
        }
    }
}
