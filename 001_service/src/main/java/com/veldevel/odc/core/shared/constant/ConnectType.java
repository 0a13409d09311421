package com.veldevel.odc.core.shared.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * How a connection reaches its database, with the dialect that connection speaks.
 */
@Getter
@AllArgsConstructor
public enum ConnectType {
    OB_MYSQL(DialectType.MYSQL),
    OB_ORACLE(DialectType.ORACLE);

    /**
     * prepareTable builds a new table's DDL for this dialect.
     */
    private final DialectType dialectType;
}
