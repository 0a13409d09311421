package com.veldevel.partition.calculator.enums.datatype;

/**
 * Tells whether a column type code (part_key_type, part_range_type) belongs to one object type.
 * Codes are the server's object type numbers: 1-10 integers, 15/16 number, 17 datetime, 18
 * timestamp, 19 date, 20 time, 21 year, 22 varchar, 23 char, 25 extend, 36/37 timestamp with
 * (local) time zone, 38 Oracle timestamp, 40/41 intervals, 42 number float, 43 nvarchar2, 44
 * nchar, 50 decimal int.
 */
public interface ObDataType {

    /**
     * Each type matches fixed codes, but ObUnknownType matches every code, so it must be tried
     * after all others.
     */
    boolean match(int obTypeCode);
}
