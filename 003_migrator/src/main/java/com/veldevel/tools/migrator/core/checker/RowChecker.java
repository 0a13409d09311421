/*
 * Decides whether a source row and a target row hold equal data, and logs a warning naming the
 * table when they differ. It first requires equal column counts, then compares columns position by
 * position through ColumnChecker and stops at the first mismatch. The logged column name comes
 * from the source table's column meta at that position.
 */
package com.veldevel.tools.migrator.core.checker;

import com.veldevel.tools.migrator.core.data.Row;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowChecker {
  private static final Logger log = LoggerFactory.getLogger(RowChecker.class);

    public static boolean check(Row sourceRow, Row targetRow) {
        // Differing counts fail at once, before any column value is read.
        if (sourceRow.getColumnSize() != targetRow.getColumnSize()) {
            log.warn("Column count not match,tableName={}, source column size: {}, target column size: {}", sourceRow.getOwnerBatchRows().getTableMeta().getName(), sourceRow.getColumnSize(), targetRow.getColumnSize());
            return false;
        }
        for (int i = 0; i < sourceRow.getColumnSize(); i++) {
            if (!ColumnChecker.check(sourceRow.getColumn(i), targetRow.getColumn(i))) {
                log.warn("Column not match,tableName={},columnName={}, source value: {}, target value: {}", sourceRow.getOwnerBatchRows().getTableMeta().getName(), sourceRow.getOwnerBatchRows().getTableMeta().getColumnMetas().get(i).getName(), sourceRow.getColumn(i), targetRow.getColumn(i));
                return false;
            }
        }
        return true;
    }
}
