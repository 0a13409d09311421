/*
 * Classifies the supported data sources into groups. The OceanBase modes count both as OceanBase
 * and as MySQL or Oracle. The four object stores answer true to both the file-system check and the
 * object-storage check.
 */
package com.veldevel.tools.migrator.common.enums;

public enum DatasourceType {
    OB_MYSQL,
    MYSQL,
    ORACLE,
    OB_ORACLE,
    POSTGRESQL,

    // 对象存储
    OSS,
    COS,
    OBS,
    S3A,

    /**
     * UNKNOWN answers false to every check below.
     */
    UNKNOWN;

    public boolean isMySQL() {
        return this == OB_MYSQL || this == MYSQL;
    }

    public boolean isOracle() {
        return this == OB_ORACLE || this == ORACLE;
    }

    public boolean isOceanBase() {
        return this == OB_ORACLE || this == OB_MYSQL;
    }

    public boolean isPostgres() {
        return this == POSTGRESQL;
    }

    public boolean isFileSystem() {
        return this == OSS || this == COS || this == OBS || this == S3A;
    }
    public boolean isObjectStorage() {
        return this == OSS || this == COS || this == OBS || this == S3A;
    }

}
