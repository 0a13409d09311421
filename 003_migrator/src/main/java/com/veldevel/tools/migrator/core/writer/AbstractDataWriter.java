/*
 * Keeps the table name passed to init for subclasses, such as the CSV writer, which names its file
 * after it.
 */
package com.veldevel.tools.migrator.core.writer;

/**
 * @description: 基础数据写入者
 */
public abstract class AbstractDataWriter implements IDataWriter {
    protected String tableName;

    @Override
    public void init(String tableName) {
        this.tableName = tableName;
    }

}
