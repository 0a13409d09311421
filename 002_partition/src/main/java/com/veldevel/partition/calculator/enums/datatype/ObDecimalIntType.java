/*
 * Singleton matcher that accepts only type code 50, so scaled-integer decimals are told apart from
 * the number codes 15, 16 and 42.
 */
package com.veldevel.partition.calculator.enums.datatype;

/**
 * DECIMAL held as a scaled integer.
 */
public class ObDecimalIntType implements ObDataType {

    private static final ObDecimalIntType INSTANCE = new ObDecimalIntType();

    private ObDecimalIntType() {
    }

    public static ObDecimalIntType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        return obTypeCode == 50;
    }
}
