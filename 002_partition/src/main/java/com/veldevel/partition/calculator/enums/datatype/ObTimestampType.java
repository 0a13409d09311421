/*
 * Singleton matcher that accepts only type code 38; this is distinct from code 18, which the
 * date-time matcher takes as MySQL TIMESTAMP.
 */
package com.veldevel.partition.calculator.enums.datatype;

/**
 * Oracle TIMESTAMP, which keeps nanoseconds.
 */
public class ObTimestampType implements ObDataType {

    private static final ObTimestampType INSTANCE = new ObTimestampType();

    private ObTimestampType() {
    }

    public static ObTimestampType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        return obTypeCode == 38;
    }
}
