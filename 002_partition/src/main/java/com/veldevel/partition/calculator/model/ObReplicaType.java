package com.veldevel.partition.calculator.model;

/**
 * The replica type (the spare1 column of the location views).
 */
public enum ObReplicaType {

    UNKNOWN(-1),

    FULL(0),

    LOGONLY(5),

    READONLY(16);

    private final int index;

    ObReplicaType(int index) {
        this.index = index;
    }

    /**
     * Any index not listed maps to UNKNOWN instead of throwing, so the result is never null.
     */
    public static ObReplicaType getObReplicaType(int index) {
        for (ObReplicaType type : values()) {
            if (type.index == index) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
