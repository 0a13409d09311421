/*
 * Maps a partition function code from servers before 4.0 to a constant, with a linear scan that
 * returns UNKNOWN for any unmatched code. The four predicates group the variants: both range
 * kinds, both list kinds, the five key kinds and the two hash kinds.
 */
package com.veldevel.partition.calculator.enums;

/**
 * part_type / sub_part_type codes of servers before 4.0.
 */
public enum ObPartFuncTypeOld implements ObPartFuncType {

    UNKNOWN(-1),

    HASH(0),

    KEY(1),

    KEY_IMPLICIT(2),

    RANGE(3),

    RANGE_COLUMNS(4),

    LIST(5),

    KEY_V2(6),

    LIST_COLUMNS(7),

    HASH_V2(8),

    KEY_V3(9),

    KEY_IMPLICIT_V2(10);

    private final long code;

    ObPartFuncTypeOld(long code) {
        this.code = code;
    }

    /**
     * Code 11 matches nothing and gives UNKNOWN, the same as code -1. UNKNOWN answers false to all
     * four predicates.
     */
    public static ObPartFuncTypeOld getObPartFuncType(long code) {
        for (ObPartFuncTypeOld type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    @Override
    public boolean isRangePart() {
        return this == RANGE || this == RANGE_COLUMNS;
    }

    @Override
    public boolean isListPart() {
        return this == LIST || this == LIST_COLUMNS;
    }

    @Override
    public boolean isKeyPart() {
        // KEY_IMPLICIT and KEY_IMPLICIT_V2 count as key partitioning too.
        return this == KEY || this == KEY_IMPLICIT || this == KEY_V2 || this == KEY_V3 || this == KEY_IMPLICIT_V2;
    }

    @Override
    public boolean isHashPart() {
        return this == HASH || this == HASH_V2;
    }
}
