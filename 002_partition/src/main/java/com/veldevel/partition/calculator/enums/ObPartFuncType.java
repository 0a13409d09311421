package com.veldevel.partition.calculator.enums;

/**
 * The partitioning function of one level. Servers before 4.0 and from 4.0 on number the functions
 * differently in part_type and sub_part_type, so each numbering has its own enum.
 */
public interface ObPartFuncType {

    boolean isRangePart();

    boolean isListPart();

    boolean isKeyPart();

    boolean isHashPart();

    /**
     * Code 6 is KEY_V2 before 4.0 but LIST_COLUMNS from 4.0, so the version must choose the enum.
     */
    static ObPartFuncType getObPartFuncType(long code, boolean subsequentFromV4) {
        return subsequentFromV4 ? ObPartFuncTypeV4.getObPartFuncType(code) : ObPartFuncTypeOld.getObPartFuncType(code);
    }
}
