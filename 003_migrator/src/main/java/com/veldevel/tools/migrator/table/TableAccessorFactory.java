/*
 * Picks a table accessor for a database type and builds a new instance on every call.
 */
package com.veldevel.tools.migrator.table;

import com.veldevel.tools.migrator.common.enums.DatasourceType;

public class TableAccessorFactory {

    public static TableAccessor get(DatasourceType dbType) {
        switch (dbType){
            case OB_ORACLE:
                return new OBOracleTableAccessor();
            case ORACLE:
                return new OracleTableAccessor();
            case OB_MYSQL:
                return new OBMySQLTableAccessor();
            case MYSQL:
                return new MySQLTableAccessor();
            case POSTGRESQL:
                return new PostgresTableAccessor();
            default:
                // Any type without a case, such as a newly added enum constant, fails here instead
                // of returning null.
                throw new IllegalArgumentException();
        }
    }
}
