package com.veldevel.tools.migrator.core.checker;

import com.veldevel.tools.migrator.core.data.BatchRows;
import com.veldevel.tools.migrator.core.data.Row;

public class BatchRowChecker {

    /**
     * Compares two batches row by row, marks each source row dirty or clean, stores the dirty
     * count on the source batch and returns true only when it is zero.
     */
    public static boolean check(BatchRows source, BatchRows target) {
        long dirtyRowCount = 0;
        if (source.getRowCount() != target.getRowCount()) {
            // 行数不一致的情况
            int srcIndex = 0;
            int targetIndex = 0;
            // Rows are matched in order: the target holds only rows found by the source keys, so a
            // mismatch marks the source row dirty, and the target row moves on with it only when it
            // has the same key; otherwise it is tried against the next source row.
            while (srcIndex < source.getRowCount() && targetIndex < target.getRowCount()) {
                // 按顺序逐行匹配
                if (RowChecker.check(source.getRow(srcIndex), target.getRow(targetIndex))) {
                    source.getRow(srcIndex).setDirty(false);
                    srcIndex++;
                    targetIndex++;
                } else {
                    source.getRow(srcIndex).setDirty(true);
                    dirtyRowCount++;
                    if (isSameKey(source.getRow(srcIndex), target.getRow(targetIndex))) {
                        targetIndex++;
                    }
                    srcIndex++;
                }
            }
            // 后续的都计数为不一致
            for (int i = srcIndex; i < source.getRowCount(); i++) {
                source.getRow(i).setDirty(true);
                dirtyRowCount++;
            }
        } else {
            // Equal counts compare row i with row i, with no realignment.
            for (int i = 0 ; i < source.getRowCount(); i++) {
                Row sourceRow = source.getRow(i);
                Row targetRow = target.getRow(i);
                if (!RowChecker.check(sourceRow, targetRow)) {
                    sourceRow.setDirty(true);
                    dirtyRowCount++;
                } else {
                    sourceRow.setDirty(false);
                }
            }
        }
        source.setDirtyRowCount(dirtyRowCount);
        return dirtyRowCount == 0;
    }

    // Target rows hold the source's columns in the source's order.
    private static boolean isSameKey(Row source, Row target) {
        return source.getOwnerBatchRows().getTableMeta().getShardKeyColumns().stream()
            .allMatch(key -> source.getColumn(key.getColIdx()).isMatch(target.getColumn(key.getColIdx())));
    }
}
