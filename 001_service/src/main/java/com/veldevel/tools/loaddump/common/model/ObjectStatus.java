package com.veldevel.tools.loaddump.common.model;

import lombok.Data;

/**
 * How the load of one database object went.
 */
@Data
public class ObjectStatus {
    private String name;
    private Status status;
    /**
     * Updated by several threads, always under a lock on this object.
     */
    private long count;
    private long failedCount;
    private String errorMessage;

    public enum Status {
        PENDING,
        RUNNING,
        SUCCESS,
        FAILURE
    }
}
