/*
 * Checks that OracleTableAccessor turns dictionary rows into column types and precision. The test
 * builds a fresh database, fills ALL_TAB_COLUMNS with three rows for SCOTT.T, points the
 * connection's catalog at it, reads the columns back and drops the database whatever the outcome.
 */
package com.veldevel.tools.migrator.table;

import static com.veldevel.tools.migrator.MySqlTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;

import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The column types read from the Oracle dictionary. There is no Oracle server here: ALL_TAB_COLUMNS
 * is a MariaDB table holding the rows the dictionary gives for the columns.
 */
class OracleTableAccessorTest {

    @Test
    void numberAndIntervalColumnsAsTheDictionaryWritesThem() throws Exception {
        String db = databaseName("migrator_ora_dict");
        recreateDatabase(db);
        try (Connection conn = connect()) {
            // Each interval row carries its precisions inside the DATA_TYPE text, as the
            // dictionary writes it. The rows are inserted in COLUMN_ID order, which the expected
            // list follows.
            execute("CREATE TABLE " + db + ".ALL_TAB_COLUMNS (OWNER VARCHAR(30), TABLE_NAME VARCHAR(30), COLUMN_ID INT, "
                    + "COLUMN_NAME VARCHAR(30), DATA_TYPE VARCHAR(40), DATA_LENGTH INT, DATA_PRECISION INT, "
                    + "DATA_SCALE INT, NULLABLE CHAR(1), DATA_DEFAULT VARCHAR(30))",
                "INSERT INTO " + db + ".ALL_TAB_COLUMNS VALUES ('SCOTT', 'T', 1, 'PRICE', 'NUMBER', 22, 10, 2, 'Y', NULL), "
                    + "('SCOTT', 'T', 2, 'WAIT', 'INTERVAL DAY(2) TO SECOND(6)', 11, 2, 6, 'Y', NULL), "
                    + "('SCOTT', 'T', 3, 'TERM', 'INTERVAL YEAR(2) TO MONTH', 5, 2, 0, 'Y', NULL)");
            // Makes the unqualified dictionary table resolve to the database just created.
            conn.setCatalog(db);

            List<ColumnMeta> columns = new OracleTableAccessor().getTableColumns(conn, "SCOTT", "T");

            // NUMBER with a precision and scale comes back as DECIMAL, and the two interval
            // spellings as INTERVAL_DS and INTERVAL_YM.
            assertEquals(List.of(DataType.DECIMAL, DataType.INTERVAL_DS, DataType.INTERVAL_YM),
                columns.stream().map(ColumnMeta::getType).collect(Collectors.toList()));
            // Precision comes from DATA_PRECISION (10), not DATA_LENGTH (22).
            assertEquals(10, columns.get(0).getPrecision());
        } finally {
            // Runs even when an assertion fails, so no test database is left behind.
            dropDatabase(db);
        }
    }
}
