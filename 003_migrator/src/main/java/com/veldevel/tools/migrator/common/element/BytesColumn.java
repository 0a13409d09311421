/*
 * Column holding raw bytes; it equals another only when the byte contents match, and it has no
 * numeric form.
 */
package com.veldevel.tools.migrator.common.element;

import java.util.Arrays;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class BytesColumn extends Column {
    private byte[] value = null;

    public BytesColumn(DataType type, byte[] value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public long getByteSize() {
        // A null value counts as one byte; otherwise the array length is used, so an empty array
        // gives 0.
        return value == null ? 1 : value.length;
    }

    @Override
    public String getString() {
        if (null == value)
            return null;
        // Decodes with the platform default charset, so the text for non-ASCII bytes can differ
        // between machines.
        return new String(value);
    }

    @Override
    public Long getLong() {
        // 无法转为Long
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BytesColumn that = (BytesColumn) o;
        return value != null ? Arrays.equals(value, that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        return value != null ? Arrays.hashCode(value) : 0;
    }

    public boolean isMatch(Column c) {
        // The type is checked first, and a column of the same type is then cast to BytesColumn, so
        // it must be one or the cast throws ClassCastException.
        if (c.type != this.type) {
            return false;
        }
        BytesColumn that = (BytesColumn) c;
        return value != null ? Arrays.equals(value, that.value) : that.value == null;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SIMPLE_STYLE)
                .append("columnType", type)
                .append("value", value)
                .toString();
    }
}
