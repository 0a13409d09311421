/*
 * Singleton matcher that accepts only type code 36, which keeps time-zone timestamps apart from
 * code 37, the local-time-zone variant.
 */
package com.veldevel.partition.calculator.enums.datatype;

/**
 * Oracle TIMESTAMP WITH TIME ZONE.
 */
public class ObTimestampTzType implements ObDataType {

    private static final ObTimestampTzType INSTANCE = new ObTimestampTzType();

    private ObTimestampTzType() {
    }

    public static ObTimestampTzType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        return obTypeCode == 36;
    }
}
