/*
 * Singleton matcher that accepts only type code 37, which keeps local-time-zone timestamps apart
 * from code 36, the time-zone variant.
 */
package com.veldevel.partition.calculator.enums.datatype;

/**
 * Oracle TIMESTAMP WITH LOCAL TIME ZONE.
 */
public class ObTimestampLtzType implements ObDataType {

    private static final ObTimestampLtzType INSTANCE = new ObTimestampLtzType();

    private ObTimestampLtzType() {
    }

    public static ObTimestampLtzType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        return obTypeCode == 37;
    }
}
