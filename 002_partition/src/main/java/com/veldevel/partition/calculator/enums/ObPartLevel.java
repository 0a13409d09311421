package com.veldevel.partition.calculator.enums;

/**
 * The partition level of a table, as part_level gives it: 0 non-partitioned, 1 partitioned, 2
 * subpartitioned.
 */
public enum ObPartLevel {

    UNKNOWN(-1),

    LEVEL_ZERO(0),

    LEVEL_ONE(1),

    LEVEL_TWO(2);

    private final long index;

    ObPartLevel(long index) {
        this.index = index;
    }

    public static ObPartLevel getObPartitionLevel(long index) {
        for (ObPartLevel level : values()) {
            if (level.index == index) {
                return level;
            }
        }
        // Any value outside -1..2 also gives UNKNOWN, as -1 itself does.
        return UNKNOWN;
    }

    public long getIndex() {
        return index;
    }
}
