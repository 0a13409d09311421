/*
 * Singleton matcher for type codes 15, 16 and 42. The scaled-integer decimal code 50 is not
 * matched here; ObDecimalIntType takes it.
 */
package com.veldevel.partition.calculator.enums.datatype;

/**
 * DECIMAL / NUMBER, unsigned decimal and Oracle FLOAT (number float).
 */
public class ObNumberType implements ObDataType {

    private static final ObNumberType INSTANCE = new ObNumberType();

    private ObNumberType() {
    }

    public static ObNumberType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        return obTypeCode == 15 || obTypeCode == 16 || obTypeCode == 42;
    }
}
