package com.veldevel.odc.core.shared.constant;

/**
 * How a connection reaches its database, with the dialect that connection speaks.
 */
public enum ConnectType {
    OB_MYSQL(DialectType.MYSQL),
    OB_ORACLE(DialectType.ORACLE);

    private final DialectType dialectType;

    ConnectType(DialectType dialectType) {
        this.dialectType = dialectType;
    }

    public DialectType getDialectType() {
        return dialectType;
    }
}
