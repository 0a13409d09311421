/*
 * Maps a data source type to a new partition service instance on each call; Oracle and OceanBase
 * Oracle share one lookup.
 */
package com.veldevel.tools.migrator.partition;

import com.veldevel.tools.migrator.common.enums.DatasourceType;

public class PartitionServiceFactory {

    public static IPartitionService get(DatasourceType dbType) {
        // A null type makes the switch throw NullPointerException.
        switch (dbType) {
            case OB_ORACLE:
                return new OBOraclePartitionService();
            case ORACLE:
                return new OraclePartitionService();
            case OB_MYSQL:
                return new OBMySQLPartitionService();
            case MYSQL:
                return new MySQLPartitionService();
            case POSTGRESQL:
                return new PostgresPartitionService();
            default:
                // Any type not listed fails with an IllegalArgumentException that carries no
                // message.
                throw new IllegalArgumentException();
        }
    }

}
