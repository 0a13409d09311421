/*
 * Checks BatchRowChecker.check. It compares a source batch with a target batch, returns true only
 * when no source row differs or is missing, and flags each such source row dirty. The batch helper
 * builds a two-column table keyed on id with rows in the given order, and dirtyIds reads back the
 * ids of flagged source rows. The cases cover equal batches, a changed value, gaps including the
 * last row, and surplus target rows.
 */
package com.veldevel.tools.migrator.core.checker;

import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.element.StringColumn;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.core.data.BatchRows;
import com.veldevel.tools.migrator.core.data.Row;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BatchRowCheckerTest {

    /**
     * A batch of rows "id:value", e.g. "1:a", in the given order.
     */
    private static BatchRows batch(String... rows) {
        // Only id is a shard key column, at index 0. The tests rely on rows being paired on it:
        // against target 1, 3 the source row 2 counts as missing rather than being compared with
        // 3.
        TableMeta tableMeta = new TableMeta();
        tableMeta.setName("t");
        for (String name : new String[] {"id", "v"}) {
            ColumnMeta columnMeta = new ColumnMeta();
            columnMeta.setName(name);
            columnMeta.setColIdx(tableMeta.getColumnMetas().size());
            tableMeta.getColumnMetas().add(columnMeta);
        }
        tableMeta.getColumnMetas().get(0).setShardKeyIndex(0);
        tableMeta.getShardKeyColumns().add(tableMeta.getColumnMetas().get(0));
        BatchRows batchRows = new BatchRows();
        batchRows.setTableMeta(tableMeta);
        for (String row : rows) {
            Row r = new Row();
            // Each row is split on ':' to give the id and the value, so a value must not itself
            // contain ':'.
            r.addColumn(new StringColumn(DataType.NUMBER, row.split(":")[0]));
            r.addColumn(new StringColumn(DataType.STRING, row.split(":")[1]));
            batchRows.addRow(r);
        }
        return batchRows;
    }

    private static List<String> dirtyIds(BatchRows source) {
        // Column 0 is id, so the result lists the flagged rows' ids in source order.
        return source.getRows().stream().filter(Row::isDirty).map(r -> r.getColumn(0).getString())
            .collect(Collectors.toList());
    }

    @Test
    void equalRowsAreClean() {
        BatchRows source = batch("1:a", "2:b", "3:c");

        assertTrue(BatchRowChecker.check(source, batch("1:a", "2:b", "3:c")));
        assertEquals(List.of(), dirtyIds(source));
    }

    @Test
    void differentValueMarksThatRowDirty() {
        BatchRows source = batch("1:a", "2:b", "3:c");

        // Only row 2 differs, so only it is flagged and the batch's dirty count is 1.
        assertFalse(BatchRowChecker.check(source, batch("1:a", "2:x", "3:c")));
        assertEquals(List.of("2"), dirtyIds(source));
        assertEquals(1, source.getDirtyRowCount());
    }

    @Test
    void rowsMissingFromTheTargetAreDirtyIncludingTheLast() {
        BatchRows source = batch("1:a", "2:b", "3:c", "4:d", "5:e", "6:f");

        // Row 2 is missing, row 4 has x instead of d, and row 6 lies past the target's last row.
        // That gives three dirty rows, and the trailing gap is caught too.
        assertFalse(BatchRowChecker.check(source, batch("1:a", "3:c", "4:x", "5:e")));
        assertEquals(List.of("2", "4", "6"), dirtyIds(source));
        assertEquals(3, source.getDirtyRowCount());
    }

    @Test
    void extraTargetRowsAfterTheSourceLeaveItClean() {
        BatchRows source = batch("1:a", "2:b");

        // The target's row 3 has no source counterpart; it is ignored and the check passes.
        assertTrue(BatchRowChecker.check(source, batch("1:a", "2:b", "3:c")));
        assertEquals(List.of(), dirtyIds(source));
    }
}
