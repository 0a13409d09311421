package com.veldevel.tools.migrator.core;

import static com.veldevel.tools.migrator.MySqlTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.MySqlTestSupport;
import com.veldevel.tools.migrator.MySqlTestSupport.MemoryJobStore;
import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.dto.JobParameter;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.enums.JobType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MIGRATE from MariaDB to CSV files in a local directory, reached as an object storage target
 * whose location is a file:/// URI.
 */
class JobFactoryCsvTest {

    /**
     * Each test class works in its own database, so several classes can run against one server
     * without their tables meeting.
     */
    private static final String DB = databaseName("migrator_csv");
    private static final String ORDERS = "CREATE TABLE " + DB + ".%s (id INT PRIMARY KEY, name VARCHAR(64), "
        + "amount DECIMAL(12,2), updated TIMESTAMP NULL, payload BLOB, ref INT)";

    @TempDir
    Path directory;

    @BeforeAll
    static void createDatabase() throws Exception {
        recreateDatabase(DB);
    }

    @AfterAll
    static void dropTheDatabase() throws Exception {
        dropDatabase(DB);
    }

    private JobParameter parameter(String id) {
        DataSourceInfo files = new DataSourceInfo();
        files.setType(DatasourceType.S3A);
        files.setHost(directory.toUri().toString());
        // the file scheme ignores them, but the object storage settings must not be null
        files.setRegion("local");
        files.setAccessKey("none");
        files.setSecretKey("none");
        JobParameter parameter = MySqlTestSupport.parameter(id, JobType.MIGRATE, DB, "orders", DB, "orders");
        parameter.setTargetDs(files);
        // Batches of 100 cut the 300 rows into three tasks, and all three must land in the one
        // file.
        parameter.setGeneratorBatchSize(100);
        return parameter;
    }

    /**
     * The file's records in order of their text; records end with CRLF.
     */
    private List<String> records(String file) throws Exception {
        // Rows may reach the file in any task order, so both sides are sorted before they are
        // compared.
        String text = Files.readString(directory.resolve(file), StandardCharsets.UTF_8);
        // The last record must also end with CRLF, not only the ones before it; split then drops
        // the empty text after the final CRLF.
        assertTrue(text.endsWith("\r\n"));
        return Arrays.stream(text.split("\r\n")).sorted().collect(Collectors.toList());
    }

    /**
     * The last value of each row repeats its first, row 7 holds NULLs, and the TIMESTAMP and BLOB
     * values are read as bytes: the first run writes orders.csv, the second, which also fills
     * the temporary table in the source, the next free name.
     */
    @Test
    void migrateWritesEveryRowOnceToAFileAndToTheTemporaryTable() throws Exception {
        // bak_odc_orders is created here, empty and with the source's columns, for the second run
        // to fill.
        execute(String.format(ORDERS, "orders"), String.format(ORDERS, "bak_odc_orders"),
            "INSERT INTO " + DB + ".orders SELECT seq, IF(seq = 7, NULL, CONCAT('name-', seq)), seq * 1.25, "
                + "IF(seq = 7, NULL, '2024-05-06 07:08:09' + INTERVAL seq SECOND), IF(seq = 7, NULL, CONCAT('blob-', seq)), seq "
                + "FROM " + DB + ".seq_1_to_300");
        // CONCAT_WS skips NULL arguments, so each nullable column is mapped to \N to keep row 7 at
        // six fields. The Java literal '\\\\N' reaches SQL as '\\N', which is the text \N.
        List<String> expected = rows("SELECT CONCAT_WS(',', id, IFNULL(name, '\\\\N'), amount, IFNULL(updated, '\\\\N'), "
            + "IFNULL(payload, '\\\\N'), ref) FROM " + DB + ".orders").stream().sorted().collect(Collectors.toList());

        new JobFactory(new MemoryJobStore()).createJob(parameter("csv")).run();

        assertEquals(expected, records("orders.csv"));

        JobParameter withTempTable = parameter("csv-temp-table");
        withTempTable.setCreateTempTableInSource(true);
        withTempTable.setTempTableName("bak_odc_orders");

        // orders.csv from the first run is still in the directory, so this run must not overwrite
        // it.
        new JobFactory(new MemoryJobStore()).createJob(withTempTable).run();

        assertEquals(expected, records("orders_part1.csv"));
        assertEquals(rows("SELECT * FROM " + DB + ".orders ORDER BY id"), rows("SELECT * FROM " + DB + ".bak_odc_orders ORDER BY id"));
    }

    /**
     * A value holding the delimiter is quoted; one holding a quote, the escape or a line break is
     * escaped and quoted, so every row stays one record of six fields.
     */
    @Test
    void migrateEscapesAndQuotesValuesThatWouldSplitTheRecord() throws Exception {
        // Only id and name are set, so the other four fields come out as a bare \N. Row 5 holds
        // the text \N itself, which must come out quoted and with its backslash doubled so it
        // cannot read as NULL.
        execute(String.format(ORDERS, "notes"), "INSERT INTO " + DB + ".notes (id, name) VALUES (1, 'a,b'), "
            + "(2, 'say \"hi\"'), (3, 'one\\ntwo'), (4, 'C:\\\\tmp'), (5, '\\\\N')");
        JobParameter parameter = parameter("csv-notes");
        parameter.setSourceTableName("notes");
        parameter.setTargetTableName("notes");

        new JobFactory(new MemoryJobStore()).createJob(parameter).run();

        // Row 3 keeps its line feed after a backslash inside the quotes; records are split only on
        // CRLF.
        assertEquals(List.of("1,\"a,b\",\\N,\\N,\\N,\\N", "2,\"say \\\"hi\\\"\",\\N,\\N,\\N,\\N",
            "3,\"one\\\ntwo\",\\N,\\N,\\N,\\N", "4,\"C:\\\\tmp\",\\N,\\N,\\N,\\N", "5,\"\\\\N\",\\N,\\N,\\N,\\N"),
            records("notes.csv"));
    }
}
