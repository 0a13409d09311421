/*
 * Singleton matcher for the character-string type codes 22, 23, 43 and 44; each code is tested by
 * exact equality, so no range between them is implied.
 */
package com.veldevel.partition.calculator.enums.datatype;

/**
 * VARCHAR, CHAR, NVARCHAR2 and NCHAR.
 */
public class ObCharType implements ObDataType {

    private static final ObCharType INSTANCE = new ObCharType();

    private ObCharType() {
    }

    public static ObCharType getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean match(int obTypeCode) {
        return obTypeCode == 22 || obTypeCode == 23 || obTypeCode == 43 || obTypeCode == 44;
    }
}
