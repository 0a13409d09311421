package com.veldevel.tools.dbbrowser.model;

import lombok.Data;

/**
 * A table column as the database describes it.
 */
@Data
public class DBTableColumn {
    private String name;
    /**
     * The type name, e.g. varchar or decimal, without its size.
     */
    private String typeName;
    private Long maxLength;
    private Long precision;
    private Long scale;
    private Boolean nullable;
    private KeyType keyType;

    /**
     * Values as MySQL reports a column's key: primary, unique, or part of a non-unique index.
     */
    public enum KeyType {
        PRI,
        UNI,
        MUL
    }
}
