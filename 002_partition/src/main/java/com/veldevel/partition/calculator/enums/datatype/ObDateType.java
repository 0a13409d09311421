/*
 * Singleton matcher that accepts only type code 19, which keeps MySQL DATE apart from the
 * date-time codes.
 */
package com.veldevel.partition.calculator.enums.datatype;

/**
 * MySQL DATE.
 */
public class ObDateType implements ObDataType {

    private static final ObDateType INSTANCE = new ObDateType();

    private ObDateType() {
    }

    public static ObDateType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        return obTypeCode == 19;
    }
}
