package com.veldevel.partition.calculator.enums.datatype;

/**
 * Signed and unsigned tiny, small, medium, int and big integers.
 */
public class ObIntType implements ObDataType {

    private static final ObIntType INSTANCE = new ObIntType();

    private ObIntType() {
    }

    public static ObIntType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        // Inclusive range: 1 through 10 are all integer codes; 0 and 11 are not.
        return obTypeCode >= 1 && obTypeCode <= 10;
    }
}
