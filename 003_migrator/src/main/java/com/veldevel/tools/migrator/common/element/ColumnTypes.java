/*
 * Named integer type codes for database column kinds, kept as constants so code comparing numeric
 * column type codes can use these names.
 */
package com.veldevel.tools.migrator.common.element;

public class ColumnTypes {

    public static final int BINARY_FLOAT = 100;

    public static final int BINARY_DOUBLE = 101;

    public static final int ROWID_UROWID = -8;

    public static final int TIMESTAMP_WITH_TIME_ZONE = -101;

    public static final int TIMESTAMP_WITH_LOCAL_TIME_ZONE = -102;

    public static final int INTERVAL_YM = -103;

    public static final int INTERVAL_DS = -104;
}
