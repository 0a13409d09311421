package com.veldevel.tools.migrator.common.element;

/**
 * Typed key strings are read back with valueOf, so renaming a constant breaks parsing of strings
 * written earlier.
 */
public enum DataType {
    LONG,
    DOUBLE,
    NUMBER,
    BOOL,
    STRING,
    JSON,
    YEAR,
    DATE,
    TIME,
    DATETIME,
    TIMESTAMP, // oracle
    MYSQL_TIMESTAMP, //mysql
    BIT,
    BYTES,
    BINARY,
    DECIMAL,
    NO_SEGMENT,
    INTERVAL_YM,
    INTERVAL_DS,
    TIMESTAMP_WITH_TIME_ZONE,
    TIME_WITH_TIME_ZONE,
    OTHERS,
    UNKNOWN;
}
