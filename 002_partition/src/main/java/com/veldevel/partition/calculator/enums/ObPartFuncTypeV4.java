/*
 * Maps the numeric part_type codes read from server metadata to partition kinds, and groups those
 * kinds into the range, list, key and hash families the calculator branches on.
 */
package com.veldevel.partition.calculator.enums;

/**
 * part_type / sub_part_type codes from 4.0 on.
 */
public enum ObPartFuncTypeV4 implements ObPartFuncType {

    UNKNOWN(-1),

    HASH(0),

    KEY(1),

    KEY_IMPLICIT(2),

    RANGE(3),

    RANGE_COLUMNS(4),

    LIST(5),

    LIST_COLUMNS(6),

    INTERVAL(7);

    private final long code;

    ObPartFuncTypeV4(long code) {
        this.code = code;
    }

    /**
     * A linear scan over the constants. A code with no constant, such as 9, gives UNKNOWN, which
     * belongs to none of the four families.
     */
    public static ObPartFuncTypeV4 getObPartFuncType(long code) {
        for (ObPartFuncTypeV4 type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    @Override
    public boolean isRangePart() {
        // interval partitions are range partitions whose new bounds the server adds itself
        return this == RANGE || this == RANGE_COLUMNS || this == INTERVAL;
    }

    @Override
    public boolean isListPart() {
        return this == LIST || this == LIST_COLUMNS;
    }

    @Override
    public boolean isKeyPart() {
        return this == KEY || this == KEY_IMPLICIT;
    }

    @Override
    public boolean isHashPart() {
        return this == HASH;
    }
}
