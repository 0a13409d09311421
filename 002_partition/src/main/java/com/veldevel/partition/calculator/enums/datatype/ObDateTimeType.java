package com.veldevel.partition.calculator.enums.datatype;

/**
 * DATETIME (also Oracle DATE), MySQL TIMESTAMP, TIME and YEAR: all hashed as a date-time, a time of day or a year.
 */
public class ObDateTimeType implements ObDataType {

    private static final ObDateTimeType INSTANCE = new ObDateTimeType();

    private ObDateTimeType() {
    }

    public static ObDateTimeType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        // Oracle DATE shares 17 with DATETIME; code 19, MySQL DATE, is matched separately.
        return obTypeCode == 17 || obTypeCode == 18 || obTypeCode == 20 || obTypeCode == 21;
    }
}
