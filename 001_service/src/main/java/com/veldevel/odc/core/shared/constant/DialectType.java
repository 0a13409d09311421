package com.veldevel.odc.core.shared.constant;

/**
 * SQL dialect of a target database.
 */
public enum DialectType {
    MYSQL,
    ORACLE;

    /**
     * Any dialect other than MYSQL, which is now only ORACLE, gives false.
     */
    public boolean isMysql() {
        return this == MYSQL;
    }
}
