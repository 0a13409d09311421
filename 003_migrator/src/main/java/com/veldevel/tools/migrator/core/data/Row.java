/*
 * Holds one record's column values in read order, together with a running byte size and a dirty
 * flag. Its primary key is built lazily from the columns that the owning batch's table metadata
 * names as shard keys. The row must therefore be added to a BatchRows whose table metadata is set
 * before the key is asked for.
 */
package com.veldevel.tools.migrator.core.data;

import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Row {
    private static final Logger log = LoggerFactory.getLogger(Row.class);

    protected PrimaryKey primaryKey = null;
    protected List<Column> columnList;
    protected BatchRows ownerBatchRows = null;
    /**
     * 判断是否为脏数据
     */
    private boolean dirty = false;
    private Long dataSize = 0L;

    public Row(int size) {
        columnList = new ArrayList<>(size);
    }

    public Row() {
        this(50);
    }

    /**
     * Null columns are stored but add 0 bytes; e.g. columns of 4 and 8 bytes plus a null give a
     * dataSize of 12.
     */
    public void addColumn(Column column) {
        columnList.add(column);
        this.dataSize = this.dataSize + (column == null ? 0L : column.getByteSize());
    }

    public long getDataSize() {
        return this.dataSize;
    }

    public Column getColumn(int index) {
        return columnList.get(index);
    }

    public int getColumnSize() {
        return null == columnList ? 0 : columnList.size();
    }

    public PrimaryKey getPrimaryKey() {
        // The key is built once and cached, so later changes to the columns do not alter a key
        // that has already been computed.
        if (primaryKey == null) {
            List<ColumnMeta> sortedPrimaryColumnMetas = ownerBatchRows.getTableMeta().getShardKeyColumns();
            primaryKey = new PrimaryKey(sortedPrimaryColumnMetas.size());
            for (ColumnMeta sortedPrimaryColumnMeta: sortedPrimaryColumnMetas) {
                // getColIdx is used as a zero-based position in columnList, so it must match the
                // order in which the columns were added.
                primaryKey.addKeyColumn(columnList.get(sortedPrimaryColumnMeta.getColIdx()));
            }
        }
        return primaryKey;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("columnList", columnList)
                .toString();
    }

    public List<Column> getColumnList() {
        return columnList;
    }

    public BatchRows getOwnerBatchRows() {
        return ownerBatchRows;
    }

    public void setOwnerBatchRows(BatchRows ownerBatchRows) {
        this.ownerBatchRows = ownerBatchRows;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
