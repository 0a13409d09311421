/*
 * Singleton matcher that accepts only type code 25, the extend type, so a MAXVALUE bound can be
 * recognized by its type code.
 */
package com.veldevel.partition.calculator.enums.datatype;

/**
 * The extend type, which holds MAXVALUE.
 */
public class ObMaxValueType implements ObDataType {

    private static final ObMaxValueType INSTANCE = new ObMaxValueType();

    private ObMaxValueType() {
    }

    public static ObMaxValueType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        return obTypeCode == 25;
    }
}
