/*
 * Singleton matcher that accepts only type code 40, which separates year-to-month intervals from
 * day-to-second ones (code 41).
 */
package com.veldevel.partition.calculator.enums.datatype;

/**
 * Oracle INTERVAL YEAR TO MONTH.
 */
public class ObIntervalYmType implements ObDataType {

    private static final ObIntervalYmType INSTANCE = new ObIntervalYmType();

    private ObIntervalYmType() {
    }

    public static ObIntervalYmType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        return obTypeCode == 40;
    }
}
