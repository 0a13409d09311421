/*
 * Column whose value is kept as text whatever its DataType. isMatch interprets the text by type,
 * so numbers, timestamps and dates compare by meaning rather than spelling, while equals and
 * hashCode compare the raw text only.
 */
package com.veldevel.tools.migrator.common.element;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringColumn extends Column {

    private static final Logger log = LoggerFactory.getLogger(StringColumn.class);


    protected String value = null;

    protected String format = null;


    public StringColumn(DataType type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public long getByteSize() {
        // Counts characters, not encoded bytes; a null value counts as one.
        return value == null ? 1 : value.length();
    }

    @Override
    public String getString() {
        return this.value;
    }

    @Override
    public Long getLong() {
        Long v = null;
        try {
            // Long.parseLong also throws NumberFormatException on null, so a null or non-integer
            // value such as "1.5" returns null after an info log.
            v = Long.parseLong(this.value);
        } catch (NumberFormatException e) {
            log.info(String.format("fail to parse String column to Long column,String column = [%s]", this.toString()));
        }
        return v;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StringColumn that = (StringColumn) o;

        // The type is ignored, so a STRING "5" equals a NUMBER "5"; the getClass check keeps a
        // TimeColumn from equalling a StringColumn.
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public boolean isMatch(Column c) {
        // The types must match first; c is then cast, so it must be a StringColumn or a subclass
        // of it.
        if(c.type != this.type){
            return false;
        }
        boolean ret = false;
        StringColumn stringColumn = (StringColumn) c;
        if(value == null && stringColumn.value == null) {
            ret = true;
        }else if(value != null && stringColumn.value != null) {
            switch(type) {
            case DECIMAL:
            case NUMBER:
            case LONG:
            case DOUBLE:
                {
                    // Numeric compareTo ignores scale, so "1.0" matches "1"; text that is not a
                    // number throws NumberFormatException.
                    BigDecimal thisBigDecimal = new BigDecimal(this.value);
                    BigDecimal otherBigDecimal = new BigDecimal(stringColumn.value);
                    ret = thisBigDecimal.compareTo(otherBigDecimal) == 0;
                }
                break;
            case TIMESTAMP:
            case MYSQL_TIMESTAMP:
            case DATETIME:{
                    // Needs yyyy-mm-dd hh:mm:ss[.fffffffff] text, or IllegalArgumentException is
                    // thrown. Comparing getTime milliseconds means "...00.0001" and "...00.0002"
                    // match.
                    Timestamp thisTimestamp = Timestamp.valueOf(this.value);
                    Timestamp otherTimestamp = Timestamp.valueOf(stringColumn.value);
                    ret = thisTimestamp.getTime() == otherTimestamp.getTime();
                }
                break;
            case DATE: {
                    // Date.valueOf accepts only yyyy-[m]m-[d]d, so a value with a time part throws
                    // IllegalArgumentException.
                    Date thisDate =Date.valueOf(this.value);
                    Date otherDate=Date.valueOf(stringColumn.value);
                    ret=thisDate.equals(otherDate);
                }
                    break;
            default:
                ret = this.value.equals(stringColumn.value);
                break;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SIMPLE_STYLE)
                .append("columnType", type)
                .append("value", value)
                .toString();
    }

    @Override
    public Object getValue() {
        return this.value;
    }
}
