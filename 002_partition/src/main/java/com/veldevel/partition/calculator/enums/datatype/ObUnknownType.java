/*
 * Catch-all singleton whose match returns true for every code, so any matcher consulted after it
 * would never be reached.
 */
package com.veldevel.partition.calculator.enums.datatype;

/**
 * Every other code; tried last.
 */
public class ObUnknownType implements ObDataType {

    private static final ObUnknownType INSTANCE = new ObUnknownType();

    private ObUnknownType() {
    }

    public static ObUnknownType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        return true;
    }
}
