/*
 * Defines the writer contract: init takes the table name, write takes each TransRows, and close
 * releases resources.
 */
package com.veldevel.tools.migrator.core.writer;

import com.veldevel.tools.migrator.core.data.TransRows;

/**
 * @description: 根据数据源，将数据写入指定的目标
 */
public interface IDataWriter {

    /**
     * 写数据
     */
    void write(TransRows rows) throws Exception;

    /**
     * 关闭数据写入
     */
    void close();

    /**
     * The CSV writer builds its file name from this value, so init must be called before the first
     * write.
     */
    void init(String tableName);

}
