/*
 * Groups the BatchRows of one transfer step and keeps totals of their kept rows, read rows and
 * bytes, summed as each batch is added. The first batch added is treated as the main one and
 * supplies the step's minimum and maximum primary keys. A cursor key and a finished flag are held
 * here for the caller to set and read.
 */
package com.veldevel.tools.migrator.core.data;

import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransRows {
    private static final Logger log = LoggerFactory.getLogger(TransRows.class);
    private List<BatchRows> batchRowsList;
    private TaskMeta ownerTaskMeta = null;
    private int readRowCount = 0;
    private int rowCount = 0;
    private long dataSize = 0L;
    private boolean finished = false;
    private PrimaryKey cursorKey = null;

    public TransRows() {
        batchRowsList = new ArrayList<BatchRows>(1);
    }

    public boolean hasDirtyBatch() {
        for (BatchRows batchRows: batchRowsList) {
            if (batchRows.isDirty()) {
                return true;
            }
        }
        return false;
    }

    public void addBatchRows(BatchRows rows) {
        // Totals are taken from the batch at the moment it is added, and a later removeDirtyRow on
        // that batch does not change them. For example, adding 10 rows and then dropping 2 dirty
        // ones still leaves rowCount at 10.
        this.rowCount += rows.getRowCount();
        this.dataSize += rows.getDataSize();
        this.readRowCount += rows.getReadRowCount();
        rows.setOwnerTransRows(this);
        batchRowsList.add(rows);
    }

    /**
     * The main batch is index 0, the first one added; an empty list raises UnExpectedException.
     */
    public BatchRows getMainBatchRows() {
        if (batchRowsList.isEmpty()) {
            throw new UnExpectedException("batch Rows should not be null here");
        }
        return batchRowsList.get(0);
    }

    public BatchRows getBatchRows(int i) {
        return batchRowsList.get(i);
    }

    public int getBatchRowsCount() {
        return batchRowsList.size();
    }

    public PrimaryKey getMinPrimaryKey() {
        return getMainBatchRows().getMinPrimaryKey();
    }

    public PrimaryKey getMaxPrimaryKey() {
        return getMainBatchRows().getMaxPrimaryKey();
    }

    public List<BatchRows> getBatchRowsList() {
        return batchRowsList;
    }

    public TaskMeta getOwnerTaskMeta() {
        return ownerTaskMeta;
    }

    public void setOwnerTaskMeta(TaskMeta ownerTaskMeta) {
        this.ownerTaskMeta = ownerTaskMeta;
    }

    /**
     * 获取读取量
     */
    public int getReadRowCount() {
        return readRowCount;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public long getDataSize() {
        return this.dataSize;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public PrimaryKey getCursorKey()
    {
        return this.cursorKey;
    }

    public void setCursorKey(PrimaryKey cursorKey) {
        this.cursorKey = cursorKey;
    }
}
