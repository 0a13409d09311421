/*
 * Base for per-database column converters: convertColumn first lets the subclass reject the
 * column's own source type, then builds a new column for the requested target type.
 */
package com.veldevel.tools.migrator.core.converter;

import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.element.DataType;

/**
 * 数据类型的转换，Column作为数据传输的载体，根据不同的目标数据库类型的column转换
 */
public abstract class AbstractColumnConverter {

    public Column convertColumn(Column column, DataType dataType) {
        checkSupported(column.getType());
        return convert(column, dataType);
    }

    protected abstract Column convert(Column column, DataType dataType);

    protected abstract void checkSupported(DataType dataType);

}
