/*
 * Maps the numeric table_type column to a table type. Any number not listed gives UNKNOWN.
 */
package com.veldevel.partition.calculator.model;

/**
 * The table_type column.
 */
public enum ObTableTypeEnum {

    UNKNOWN(-1),

    SYSTEM_TABLE(0),

    SYSTEM_VIEW(1),

    VIRTUAL_TABLE(2),

    USER_TABLE(3),

    USER_VIEW(4),

    USER_INDEX(5),

    TMP_TABLE(6),

    MATERIALIZED_VIEW(7);

    private final int index;

    ObTableTypeEnum(int index) {
        this.index = index;
    }

    /**
     * Scans the constants in declaration order. For example, 5 gives USER_INDEX, while both -1 and
     * 9 give UNKNOWN.
     */
    public static ObTableTypeEnum getObTableTypeEnum(int index) {
        for (ObTableTypeEnum type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
