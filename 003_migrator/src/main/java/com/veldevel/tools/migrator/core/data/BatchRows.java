/*
 * Collects the rows read in one batch for a single table and keeps running totals of their byte
 * size and dirty rows as each row is added. Each added row gets a back-reference to this batch, so
 * a row can reach the table metadata through it. The batch itself can point to its TransRows.
 * Dirty rows can later be dropped in one pass, which also recomputes the size total.
 */
package com.veldevel.tools.migrator.core.data;

import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.common.meta.TableMeta;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchRows {
    private static final Logger log = LoggerFactory.getLogger(BatchRows.class);
    /**
     * Must be set before any row's primary key is requested, because Row.getPrimaryKey reads the
     * shard key columns from here.
     */
    protected TableMeta tableMeta = null;
    private List<Row> rows;
    private TransRows ownerTransRows = null;
    /**
     * 扫描行数
     */
    private int scanRowCount = 0;
    /**
     * 数据量
     */
    private long dataSize = 0L;
    /**
     * 脏数据量
     */
    private long dirtyRowCount = 0L;

    public BatchRows() {
        rows = new ArrayList<>();
    }

    /**
     * A row counts as dirty only if its flag is already set when it is added; a flag set
     * afterwards is not reflected in dirtyRowCount.
     */
    public void addRow(Row row) {
        row.setOwnerBatchRows(this);
        dataSize += row.getDataSize();
        rows.add(row);
        if (row.isDirty()) {
            dirtyRowCount++;
        }
    }

    /**
     * 读取行数
     */
    public int getReadRowCount() {
        // More rows can be scanned than kept, so the larger number wins; e.g. 100 scanned and 80
        // kept gives 100, and with no scan count set the result is the kept-row count.
        return Math.max(scanRowCount, rows.size());
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Returns the first row's key, so rows must be added in ascending key order for this to be the
     * minimum, and the batch must not be empty.
     */
    public PrimaryKey getMinPrimaryKey() {
        if (rows.isEmpty()) {
            throw new UnExpectedException("row count should not be null here");
        }
        return rows.get(0).getPrimaryKey();
    }

    public PrimaryKey getMaxPrimaryKey() {
        if (rows.isEmpty()) {
            throw new UnExpectedException("row count should not be null here");
        }
        return rows.get(rows.size() - 1).getPrimaryKey();
    }

    public Row getRow(int idx) {
        return rows.get(idx);
    }

    public boolean isDirty() {
        return dirtyRowCount > 0L;
    }

    /**
     * Returns the dirty counter as it was before clearing it, rebuilds the list from the clean
     * rows only, and re-sums dataSize from them; with a zero counter nothing changes and 0 is
     * returned.
     */
    public long removeDirtyRow() {
        long removedCount = dirtyRowCount;
        if (dirtyRowCount > 0L) {
            List<Row> newRows = new LinkedList<Row>();
            long newDataSize = 0L;
            for (Row row: rows) {
                if (!row.isDirty()) {
                    newRows.add(row);
                    newDataSize += row.getDataSize();
                }
            }
            dirtyRowCount = 0L;
            rows = newRows;
            dataSize = newDataSize;
        }
        return removedCount;
    }

    public TableMeta getTableMeta() {
        return tableMeta;
    }

    public void setTableMeta(TableMeta tableMeta) {
        this.tableMeta = tableMeta;
    }

    public List<Row> getRows() {
        return rows;
    }

    public void setOwnerTransRows(TransRows ownerTransRows) {
        this.ownerTransRows = ownerTransRows;
    }

    public TransRows getOwnerTransRows() {
        return this.ownerTransRows;
    }

    public void setScanRowCount(int scanRowCount) {
        this.scanRowCount = scanRowCount;
    }

    public long getDataSize() {
        return dataSize;
    }

    public long getDirtyRowCount() {
        return dirtyRowCount;
    }

    public void setDirtyRowCount(long dirtyRowCount) {
        this.dirtyRowCount = dirtyRowCount;
    }
}
