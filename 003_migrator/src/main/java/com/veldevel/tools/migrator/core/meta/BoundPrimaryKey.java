/*
 * Holds one edge of a shard's key range: the shard's task index plus the bound key rendered as
 * SQL, or an empty marker when no key was given or the key is null.
 */
package com.veldevel.tools.migrator.core.meta;

import com.veldevel.tools.migrator.common.element.PrimaryKey;

import lombok.Data;

/**
 * <p>
 * 概述:表示分片边界的类，其中sqlString表示分片上限，或者下限，taskIndex表示分片的编号
 * </p>
 */
@Data
public class BoundPrimaryKey {

    public static final String EMPTY_KEY_PLACE_HOLDER = "EMPTY";

    private Long taskIndex = null;
    private String sqlString = null;
    private boolean isEmpty = false;

    public BoundPrimaryKey() {
        this.isEmpty = true;
    }

    public BoundPrimaryKey(long taskIndex, PrimaryKey key) {
        this.taskIndex = taskIndex;
        if (key == null || key.isNull()) {
            this.isEmpty = true;
        } else {
            this.sqlString = key.toSqlString();
        }
    }

    public String getSqlString() {
        // An empty bound reads back as the placeholder rather than null, so callers can tell "no
        // bound" apart from a real key.
        return isEmpty ? EMPTY_KEY_PLACE_HOLDER : sqlString;
    }
}
