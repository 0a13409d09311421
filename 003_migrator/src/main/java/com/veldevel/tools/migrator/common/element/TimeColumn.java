/*
 * StringColumn that also records a time format, chosen from the type for TIMESTAMP and DATE or
 * given explicitly, and kept in its own field separate from the inherited format.
 */
package com.veldevel.tools.migrator.common.element;

public class TimeColumn extends StringColumn {

    private String format = null;

    public TimeColumn(DataType type, String value) {
        super(type, value);
        if (type.equals(DataType.TIMESTAMP)){
            format = "yyyy-mm-dd hh24:mi:ss.ff";
        }else if (type.equals(DataType.DATE)){
            format = "yyyy-mm-dd hh24:mi:ss";
        }
    }

    public TimeColumn(DataType type, String value, String format) {
        super(type, value);
        this.format = format;
    }

}
