/*
 * Singleton matcher that accepts only type code 41, which separates day-to-second intervals from
 * year-to-month ones (code 40).
 */
package com.veldevel.partition.calculator.enums.datatype;

/**
 * Oracle INTERVAL DAY TO SECOND.
 */
public class ObIntervalDsType implements ObDataType {

    private static final ObIntervalDsType INSTANCE = new ObIntervalDsType();

    private ObIntervalDsType() {
    }

    public static ObIntervalDsType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        return obTypeCode == 41;
    }
}
