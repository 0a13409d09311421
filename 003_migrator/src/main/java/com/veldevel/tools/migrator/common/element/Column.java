/*
 * Abstract value of one table column: subclasses set the DataType, which stays UNKNOWN unless a
 * constructor sets it, and supply size, string, long and comparison forms.
 */
package com.veldevel.tools.migrator.common.element;

public abstract class Column {
    protected DataType type = DataType.UNKNOWN;

    public DataType getType() {
        return this.type;
    }

    /**
     * 取得该字段的估计内存占用
     *
     * @return 该column 占用的byte 数目
     */
    public abstract long getByteSize();

    /**
     * 取得该字段的字符串
     *
     * @return 该词段对应的字符串表达方式
     */
    public abstract String getString();

    public abstract Long getLong();

    public abstract boolean equals(Object o);

    public abstract boolean isMatch(Column c);

    public abstract Object getValue();
}
