/*
 * Runs the MySQLDataWriter that JobMeta provides against a live database through three insert
 * actions. All three reuse one read of src's ten rows and compare dst with src after each. The
 * BLOB and DECIMAL columns carry binary and fractional values through the writer. The parameter's
 * insert action is changed on the same writer between writes and takes effect on the next
 * writeBatchRows.
 */
package com.veldevel.tools.migrator.core.writer;

import static com.veldevel.tools.migrator.MySqlTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.common.dto.JobParameter;
import com.veldevel.tools.migrator.common.enums.JobType;
import com.veldevel.tools.migrator.common.enums.MigrationInsertAction;
import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.meta.JobMeta;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

class MySQLDataWriterTest {

    private static final String DB = databaseName("migrator_writer");

    @Test
    void insertModesHandleExistingRows() throws Exception {
        recreateDatabase(DB);
        // b holds the bytes 01 02 and d holds seq / 4, from 0.25 to 2.50, which fits DECIMAL(6,2).
        execute("CREATE TABLE " + DB + ".src (id INT PRIMARY KEY, v VARCHAR(16), b BLOB, d DECIMAL(6,2))",
            "CREATE TABLE " + DB + ".dst LIKE " + DB + ".src",
            "INSERT INTO " + DB + ".src SELECT seq, CONCAT('v', seq), UNHEX('0102'), seq / 4 FROM " + DB + ".seq_1_to_10");
        JobParameter parameter = parameter("writer", JobType.MIGRATE, DB, "src", DB, "dst");
        JobMeta jobMeta = jobMeta(parameter);
        MySQLDataWriter writer = (MySQLDataWriter) jobMeta.getDataWriter();
        TransRows rows = read(jobMeta, 1, 10);
        List<String> expected = rows("SELECT * FROM " + DB + ".src ORDER BY id");

        try (Connection conn = jobMeta.getTargetAdapter().getConnectionForWrite()) {
            // normal: rows arrive; written again, the duplicate survives the row-by-row retry
            writer.write(rows);
            assertEquals(expected, rows("SELECT * FROM " + DB + ".dst ORDER BY id"));
            SQLException duplicate = assertThrows(SQLException.class,
                () -> writer.writeBatchRows(conn, rows.getOwnerTaskMeta(), rows.getMainBatchRows()));
            // 1062 is MySQL's duplicate-key error. A direct writeBatchRows of rows already present
            // raises it under the normal action.
            assertEquals(1062, duplicate.getErrorCode());

            // ignore: existing rows are skipped and counted
            execute("DELETE FROM " + DB + ".dst WHERE id > 4");
            parameter.setMigrationInsertAction(MigrationInsertAction.INSERT_IGNORE);
            writer.writeBatchRows(conn, rows.getOwnerTaskMeta(), rows.getMainBatchRows());
            assertEquals(expected, rows("SELECT * FROM " + DB + ".dst ORDER BY id"));
            // The four existing rows are skipped and counted as unmatched, and the six missing
            // rows are inserted.
            assertEquals(4, jobMeta.getJobStatistic().getUnmatchedRowCount().get());

            // on duplicate update: existing rows take the source values
            execute("UPDATE " + DB + ".dst SET v = 'stale', b = NULL, d = 0 WHERE id % 2 = 0",
                "DELETE FROM " + DB + ".dst WHERE id = 9");
            parameter.setMigrationInsertAction(MigrationInsertAction.INSERT_DUPLICATE_UPDATE);
            writer.writeBatchRows(conn, rows.getOwnerTaskMeta(), rows.getMainBatchRows());
            assertEquals(expected, rows("SELECT * FROM " + DB + ".dst ORDER BY id"));
        } finally {
            // Runs even when an assertion fails, so the pools close and the database does not
            // linger.
            jobMeta.close();
            dropDatabase(DB);
        }
    }
}
