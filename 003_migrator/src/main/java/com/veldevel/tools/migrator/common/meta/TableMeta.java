/*
 * Holds one table's schema, name, columns, shard-key columns and source type, and caches two
 * column-list strings for building SQL. Lombok's @Data supplies the accessors, except that setting
 * the column map also records an upper-cased alias for each key so lookups ignore case. Both
 * cached strings stay null until refreshColumnListStr runs, and later changes to the columns do
 * not update them.
 */
package com.veldevel.tools.migrator.common.meta;

import com.veldevel.tools.migrator.common.dto.TableSizeInfo;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.apache.commons.lang.builder.ToStringBuilder;

@Data
public class TableMeta {
    // 表所在的 Schema
    private String schema;
    // 表名
    private String name;
    // 快照中表行数信息
    private TableSizeInfo tableSizeInfo;

    // 列信息
    private List<ColumnMeta> columnMetas = new ArrayList<>(10);
    private Map<String, ColumnMeta> columnMetaMap = new HashMap<>(50);
    // Upper Of ColumnName -> ColumnName
    private Map<String, String> columnNameMapper = new HashMap<>(50);

    // shard key 的名称
    private String shardKeyName;
    private List<ColumnMeta> shardKeyColumns = new ArrayList<>(3);

    // 源数据所在的类型
    private DatasourceType datasourceType = DatasourceType.UNKNOWN;

    // 和语句相关的一些预计算字符串
    private String pkColumnListStr = null;
    private String columnListStr = null;

    public void refreshColumnListStr() {
        this.pkColumnListStr = SqlUtils.getColumnListStr(datasourceType, getShardKeyColumns());
        this.columnListStr = SqlUtils.getColumnListStr(this.datasourceType, getColumnMetas());
    }

    public void setColumnMetaMap(Map<String, ColumnMeta> columnMetaMap) {
        this.columnMetaMap = columnMetaMap;
        // Each key is stored under its upper-cased form, e.g. "Id" is kept under "ID". Keys that
        // differ only in case collide, and the last one iterated wins.
        columnMetaMap.forEach((k, v) -> columnNameMapper.put(k.toUpperCase(), k));
    }

    /**
     * "id" and "ID" both resolve through the alias to the stored key. A null name throws
     * NullPointerException.
     */
    public ColumnMeta getColumnMeta(String columnName) {
        return columnMetaMap.get(columnNameMapper.get(columnName.toUpperCase()));
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("name", name)
            .append("column metas", columnMetas)
            .append("uk column metas", shardKeyColumns)
            .toString();
    }
}
