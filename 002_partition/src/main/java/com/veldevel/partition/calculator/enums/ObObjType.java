/*
 * Links each supported column type to the ObDataType handler that recognizes its numeric type code
 * and works with its values. getObObjType walks the constants in declaration order and returns the
 * first whose handler matches the code, falling back to UNKNOWN when none does. Because the first
 * match wins, the order of the constants decides the result whenever two handlers could accept the
 * same code.
 */
package com.veldevel.partition.calculator.enums;

import com.veldevel.partition.calculator.enums.datatype.ObCharType;
import com.veldevel.partition.calculator.enums.datatype.ObDataType;
import com.veldevel.partition.calculator.enums.datatype.ObDateTimeType;
import com.veldevel.partition.calculator.enums.datatype.ObDateType;
import com.veldevel.partition.calculator.enums.datatype.ObDecimalIntType;
import com.veldevel.partition.calculator.enums.datatype.ObIntType;
import com.veldevel.partition.calculator.enums.datatype.ObIntervalDsType;
import com.veldevel.partition.calculator.enums.datatype.ObIntervalYmType;
import com.veldevel.partition.calculator.enums.datatype.ObMaxValueType;
import com.veldevel.partition.calculator.enums.datatype.ObNumberType;
import com.veldevel.partition.calculator.enums.datatype.ObTimestampLtzType;
import com.veldevel.partition.calculator.enums.datatype.ObTimestampType;
import com.veldevel.partition.calculator.enums.datatype.ObTimestampTzType;
import com.veldevel.partition.calculator.enums.datatype.ObUnknownType;

/**
 * Maps a column data type to its object type and data type handler.
 */
public enum ObObjType {

    LONG("LONG", ObIntType.getInstance()),

    DATE("DATE", ObDateType.getInstance()),

    STRING("STRING", ObCharType.getInstance()),

    NUMBER("NUMBER", ObNumberType.getInstance()),

    DATETIME("DATETIME", ObDateTimeType.getInstance()),

    TIMESTAMP("TIMESTAMP", ObTimestampType.getInstance()),

    TIMESTAMPTZ("TIMESTAMPTZ", ObTimestampTzType.getInstance()),

    TIMESTAMPLTZ("TIMESTAMPLTZ", ObTimestampLtzType.getInstance()),

    INTERVALYM("INTERVALYM", ObIntervalYmType.getInstance()),

    INTERVALDS("INTERVALDS", ObIntervalDsType.getInstance()),

    MAXVALUE("MAXVALUE", ObMaxValueType.getInstance()),

    DECIMALINT("DECIMALINT", ObDecimalIntType.getInstance()),

    UNKNOWN("UNKNOWN", ObUnknownType.getInstance());


    /**
     * The name string is stored separately from the enum's own name(), and here equals the
     * constant's identifier for every constant.
     */
    ObObjType(String name, ObDataType obDataType) {
        this.name = name;
        this.obDataType = obDataType;
    }

    /**
     * Linear scan over values(); a code no handler accepts returns UNKNOWN instead of null, so
     * callers always get a constant back.
     */
    public static ObObjType getObObjType(int dataType) {
        for (ObObjType obObjType : values()) {
            if (obObjType.getObDataType().match(dataType)) {
                return obObjType;
            }
        }
        return ObObjType.UNKNOWN;
    }

    private final String name;

    /**
     * Shared handler instance taken from each type's getInstance(), used both for matching codes
     * and by callers that fetch it through getObDataType.
     */
    private final ObDataType obDataType;

    public String getName() {
        return name;
    }

    public ObDataType getObDataType() {
        return obDataType;
    }
}
