/*
 * Holds one column's metadata with Lombok-generated accessors. isShardKeyColumn tells a writer
 * whether the column belongs to the shard key, for example when OracleDataWriter splits matched
 * columns from updated ones.
 */
package com.veldevel.tools.migrator.common.meta;

import com.veldevel.tools.migrator.common.element.DataType;

import lombok.Data;

@Data
public class ColumnMeta {
    // 列名
    private String name;
    // 在表中的位置，从 0 开始
    private int colIdx;
    private DataType type;
    // 数据库中的原始类型，如 varchar(32)
    private String columnType;
    private boolean nullAble;
    private String extra;
    private String defaultValue;
    private boolean generated;
    private Integer precision;
    private Integer scale;
    private int dataLength;
    // 在分片键中的位置，-1 表示不属于分片键（0 是分片键的第一列）
    private int shardKeyIndex = -1;

    public boolean isShardKeyColumn() {
        // The default of -1 keeps a column out of the key.
        return shardKeyIndex >= 0;
    }
}
