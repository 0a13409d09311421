/*
 * Runs DataCheckHandler against a live MariaDB database rebuilt before each test. src holds ten
 * rows (n, 'vn'), and dst lacks id 10 and has id 3 changed. A CHECK job's parameter and JobMeta
 * come from the MySqlTestSupport helpers; tests change the parameter's dirty-row action and limits
 * afterwards and expect the handler to follow, then assert on the job statistics or table
 * contents. The last three tests exercise helpers on the same data: the interrupt path of
 * HandlerUtils.runWithRetry, a short final batch in MultiGetHandler, and the column order used by
 * ColumnConverter.
 */
package com.veldevel.tools.migrator.core.handler;

import static com.veldevel.tools.migrator.MySqlTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.common.configure.DirtyRowAction;
import com.veldevel.tools.migrator.common.dto.JobParameter;
import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.enums.JobType;
import com.veldevel.tools.migrator.common.enums.MigrationInsertAction;
import com.veldevel.tools.migrator.common.exception.DefinedException;
import com.veldevel.tools.migrator.core.converter.ColumnConverter;
import com.veldevel.tools.migrator.core.data.BatchRows;
import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.meta.JobMeta;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The target lacks the last row and holds another with a changed value: two dirty rows.
 */
class DataCheckHandlerTest {

    private static final String DB = databaseName("migrator_check");
    /**
     * Rebuilt for each test, so a dirty-row action or limit set in one test cannot carry into the
     * next.
     */
    private JobParameter parameter;
    private JobMeta jobMeta;

    @BeforeEach
    void createTables() throws Exception {
        // The seq_1_to_10 table is MariaDB's sequence engine yielding 1 to 10, which fills src
        // without a loop.
        recreateDatabase(DB);
        execute("CREATE TABLE " + DB + ".src (id INT PRIMARY KEY, v VARCHAR(16))",
            "CREATE TABLE " + DB + ".dst LIKE " + DB + ".src",
            "INSERT INTO " + DB + ".src SELECT seq, CONCAT('v', seq) FROM " + DB + ".seq_1_to_10",
            "INSERT INTO " + DB + ".dst SELECT * FROM " + DB + ".src WHERE id < 10",
            "UPDATE " + DB + ".dst SET v = 'changed' WHERE id = 3");
        parameter = parameter("check", JobType.CHECK, DB, "src", DB, "dst");
        jobMeta = jobMeta(parameter);
    }

    @AfterEach
    void close() throws Exception {
        // Closes the job's resources before the database they point at is dropped.
        jobMeta.close();
        dropDatabase(DB);
    }

    @Test
    void raiseErrorFailsTheCheck() throws Exception {
        // With no action set, the check throws DATA_CHECK_NOT_PASS, yet both dirty rows are still
        // counted first.
        DefinedException e = assertThrows(DefinedException.class, () -> DataCheckHandler.check(read(jobMeta, 1, 10)));

        assertEquals(ErrorCode.DATA_CHECK_NOT_PASS, e.getErrorCode());
        assertEquals(2, jobMeta.getJobStatistic().getDirtyRowCount().get());
    }

    @Test
    void skipDropsDirtyRowsWithinTheAllowedCount() throws Exception {
        parameter.setDirtyRowAction(DirtyRowAction.SKIP);
        parameter.setMaxAllowedDirtyRowCount(1L);
        // Two dirty rows exceed the allowed one, so skipping is refused and the check fails.
        assertThrows(DefinedException.class, () -> DataCheckHandler.check(read(jobMeta, 1, 10)));

        parameter.setMaxAllowedDirtyRowCount(2L);
        // A fresh read is taken for the passing run: ten rows minus the two dirty ones leaves
        // eight, and both are counted as ignored.
        TransRows rows = read(jobMeta, 1, 10);
        assertTrue(DataCheckHandler.check(rows));
        assertEquals(8, rows.getMainBatchRows().getRowCount());
        assertEquals(2, jobMeta.getJobStatistic().getIgnoredDirtyRowCount().get());
    }

    @Test
    void remigrateRewritesDirtyRows() throws Exception {
        parameter.setDirtyRowAction(DirtyRowAction.REMIGRATE);
        // Duplicate update is needed so that the rewrite of id 3 overwrites the existing row,
        // while id 10 is inserted; afterwards dst equals src.
        parameter.setMigrationInsertAction(MigrationInsertAction.INSERT_DUPLICATE_UPDATE);

        assertTrue(DataCheckHandler.check(read(jobMeta, 1, 10)));
        assertEquals(rows("SELECT * FROM " + DB + ".src ORDER BY id"), rows("SELECT * FROM " + DB + ".dst ORDER BY id"));
    }

    @Test
    void retryInterruptedAfterAFailureRethrowsIt() {
        SQLException failure = new SQLException("connection lost");
        // The flag is set before the call. runWithRetry must give back the same SQLException
        // rather than retry, and leave the flag set.
        Thread.currentThread().interrupt();

        assertSame(failure, assertThrows(SQLException.class, () -> HandlerUtils.runWithRetry(() -> {
            throw failure;
        })));
        // Thread.interrupted also clears the flag, so later tests on this thread do not start
        // interrupted.
        assertTrue(Thread.interrupted());
    }

    @Test
    void multiGetWithAnAdditionalKeyRunsTheLastShortBatch() throws Exception {
        // three rows bind six key tuples, so the second query of four tuples holds two NULLs
        try (Connection conn = connect()) {
            BatchRows found = MultiGetHandler.getBatchRowsWithMultiget(conn,
                "SELECT id, v FROM " + DB + ".dst WHERE v IN (?, ?, ?, ?)", read(jobMeta, 4, 6).getMainBatchRows(),
                List.of(jobMeta.getSourceTableMeta().getColumnMeta("v")), 4, "-old");

            // The rows read for ids 4 to 6 carry v4, v5 and v6, all present unchanged in dst, so
            // all three come back.
            assertEquals(3, found.getRowCount());
        }
    }

    @Test
    void convertReadsEachColumnFromTheRowAsRead() throws Exception {
        // the target lists v before id
        Collections.reverse(jobMeta.getTargetTableMeta().getColumnMetas());
        TransRows rows = read(jobMeta, 4, 4);

        // The converter builds each output row in target column order, taking every value from the
        // row as read: column 0 gets v4 and column 1 gets 4.
        ColumnConverter.convert(rows);

        assertEquals("v4", rows.getMainBatchRows().getRow(0).getColumn(0).getString());
        assertEquals("4", rows.getMainBatchRows().getRow(0).getColumn(1).getString());
    }
}
