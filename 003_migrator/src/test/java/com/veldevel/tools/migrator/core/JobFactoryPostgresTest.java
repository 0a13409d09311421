/*
 * Runs each job type between tables in one PostgreSQL database, which is dropped and recreated
 * before the tests and dropped after them. Setup and row listing go through plain JDBC connections
 * as user postgres, and MySqlTestSupport.rows formats the listings; the jobs reach the same
 * database through the data sources built by postgres(). The tests mirror the MariaDB ones and add
 * cases for quoted column names, a partition whose primary key index is named differently, a table
 * keyed by a unique column, and time columns with a zone. Each test uses its own table names,
 * since the database is shared by all of them.
 */
package com.veldevel.tools.migrator.core;

import static com.veldevel.tools.migrator.MySqlTestSupport.databaseName;
import static com.veldevel.tools.migrator.MySqlTestSupport.parameter;
import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.MySqlTestSupport;
import com.veldevel.tools.migrator.MySqlTestSupport.MemoryJobStore;
import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.configure.DirtyRowAction;
import com.veldevel.tools.migrator.common.dto.JobParameter;
import com.veldevel.tools.migrator.common.dto.JobStatistic;
import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.enums.JobType;
import com.veldevel.tools.migrator.common.enums.MigrationInsertAction;
import com.veldevel.tools.migrator.common.enums.ShardingStrategy;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.job.AbstractJob;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every job between tables of one PostgreSQL database (host and port from
 * -Dmigrator.postgres.host/port, default this machine), one run per job or variant.
 */
class JobFactoryPostgresTest {

    /**
     * Read once at class load, so they must be set on the JVM command line.
     */
    private static final String HOST = System.getProperty("migrator.postgres.host", "127.0.0.1");
    private static final int PORT = Integer.getInteger("migrator.postgres.port", 5432);
    private static final String DB = databaseName("migrator_pg");
    /**
     * Beside the MariaDB columns this adds DATE, BOOLEAN and BYTEA, which the job must copy and
     * compare as well.
     */
    private static final String ORDERS = "CREATE TABLE %s (id INT PRIMARY KEY, name VARCHAR(64), amount NUMERIC(12,2), "
        + "created TIMESTAMP, day DATE, flag BOOLEAN, payload BYTEA)";
    // 300 rows of every type; row 7 holds NULLs
    private static final String ORDERS_ROWS = "SELECT s, CASE WHEN s = 7 THEN NULL ELSE 'name-' || s END, s * 1.25, "
        + "TIMESTAMP '2024-01-02 03:04:05' + s * INTERVAL '1 minute', CASE WHEN s = 7 THEN NULL ELSE DATE '2024-01-01' + s END, "
        + "s % 2 = 0, CASE WHEN s = 7 THEN NULL ELSE decode(lpad(to_hex(s), 6, '0'), 'hex') END FROM generate_series(1, 300) s";

    private final MemoryJobStore store = new MemoryJobStore();

    /**
     * Opens a new connection per call; callers close it with try-with-resources.
     */
    private static Connection connect(String database) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + database, "postgres", "");
    }

    /**
     * Runs the statements in order on one connection; the first failure throws and skips the rest.
     */
    private static void execute(String database, String... sqls) throws SQLException {
        try (Connection conn = connect(database); Statement st = conn.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    private static List<String> rows(String sql) throws SQLException {
        try (Connection conn = connect(DB)) {
            return MySqlTestSupport.rows(conn, sql);
        }
    }

    @BeforeAll
    static void createDatabase() throws Exception {
        // Run against the postgres database because PostgreSQL cannot drop the database a session
        // is connected to; FORCE ends other sessions still open on it.
        execute("postgres", "DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)", "CREATE DATABASE " + DB);
    }

    @AfterAll
    static void dropTheDatabase() throws Exception {
        // the jobs leave their source pools open
        execute("postgres", "DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
    }

    /**
     * DATE and BOOLEAN values are bound as text, so the URL lets the server infer their types.
     */
    private static DataSourceInfo postgres() {
        DataSourceInfo info = new DataSourceInfo();
        info.setType(DatasourceType.POSTGRESQL);
        // stringtype=unspecified makes the driver send string parameters untyped, so the server
        // infers DATE and BOOLEAN from the target column.
        info.setUrl("jdbc:postgresql://" + HOST + ":" + PORT + "/" + DB + "?stringtype=unspecified");
        info.setSchema("public");
        info.setUsername("postgres");
        info.setPassword("");
        return info;
    }

    private static JobParameter postgresParameter(String id, JobType type, String sourceTable, String targetTable) {
        JobParameter parameter = parameter(id, type, DB, sourceTable, DB, targetTable);
        parameter.setSourceDs(postgres());
        parameter.setTargetDs(postgres());
        return parameter;
    }

    private JobStatistic run(JobParameter parameter) throws Exception {
        new JobFactory(store).createJob(parameter).run();
        return store.getJobStatistic(parameter.getId());
    }

    private static List<String> orderedRows(String table) throws Exception {
        return rows("SELECT * FROM " + table + " ORDER BY 1, 2");
    }

    @Test
    void migrateCopiesEveryRowThenCheckReportsDirtyRows() throws Exception {
        // Same 300 rows as the MariaDB test, row 7 holding NULLs in name, day and payload.
        execute(DB, String.format(ORDERS, "orders"), String.format(ORDERS, "orders_bak"), "INSERT INTO orders " + ORDERS_ROWS);
        JobParameter migrate = postgresParameter("pg-migrate", JobType.MIGRATE, "orders", "orders_bak");
        migrate.setGeneratorBatchSize(100);

        JobStatistic statistic = run(migrate);

        assertEquals(orderedRows("orders"), orderedRows("orders_bak"));
        assertEquals(300, statistic.getRowCount().get());

        // one changed row in the first task's range, one missing row in the second's
        execute(DB, "UPDATE orders_bak SET amount = 0 WHERE id = 50", "DELETE FROM orders_bak WHERE id = 150");
        JobParameter check = postgresParameter("pg-check", JobType.CHECK, "orders", "orders_bak");
        check.setGeneratorBatchSize(100);
        check.setDirtyRowAction(DirtyRowAction.SKIP);
        check.setMaxAllowedDirtyRowCount(5L);

        statistic = run(check);

        // Dirty rows are id 50, with its changed amount, and id 150, missing from the target.
        assertEquals(2, statistic.getDirtyRowCount().get());
        assertEquals(2, statistic.getIgnoredDirtyRowCount().get());
    }

    @Test
    void migrateByRuleThenDeleteOnlyArchivedRowsWithACompositeKey() throws Exception {
        String events = "CREATE TABLE %s (tenant INT, seq INT, kind VARCHAR(8), note VARCHAR(32), PRIMARY KEY (tenant, seq))";
        // 4 tenants × 100 seqs = 400 rows, of which seq 3, 6 … 99 give 33 'old' rows per tenant.
        execute(DB, String.format(events, "events"), String.format(events, "events_bak"),
            "INSERT INTO events SELECT t, s, CASE WHEN s % 3 = 0 THEN 'old' ELSE 'new' END, 'n' || s "
                + "FROM generate_series(1, 4) t, generate_series(1, 100) s");
        List<String> newRows = rows("SELECT * FROM events WHERE kind = 'new' ORDER BY 1, 2");
        String rule = "kind = 'old'";
        JobParameter migrate = postgresParameter("pg-migrate-rule", JobType.MIGRATE, "events", "events_bak");
        migrate.setMigrateRule(rule);
        migrate.setShardingStrategy(ShardingStrategy.MATCH);
        migrate.setGeneratorBatchSize(50);

        JobStatistic statistic = run(migrate);

        assertEquals(rows("SELECT * FROM events WHERE kind = 'old' ORDER BY 1, 2"), orderedRows("events_bak"));
        // 132 = 4 × 33 rows matching the rule.
        assertEquals(132, statistic.getRowCount().get());

        // the archive lost its last row and one in the middle: both must stay in the source
        execute(DB, "DELETE FROM events_bak WHERE (tenant, seq) IN ((4, 99), (2, 48))");
        JobParameter delete = postgresParameter("pg-delete-rule", JobType.DELETE, "events", "events_bak");
        delete.setMigrateRule(rule);
        delete.setShardingStrategy(ShardingStrategy.MATCH);
        delete.setGeneratorBatchSize(50);
        delete.setDirtyRowAction(DirtyRowAction.SKIP);
        delete.setMaxAllowedDirtyRowCount(10L);

        statistic = run(delete);

        assertEquals(List.of("2|48|old|n48", "4|99|old|n99"), rows("SELECT * FROM events WHERE kind = 'old' ORDER BY 1, 2"));
        assertEquals(newRows, rows("SELECT * FROM events WHERE kind = 'new' ORDER BY 1, 2"));
        // Only the two rows missing from the archive are dirty; the other 130 'old' rows were
        // deleted.
        assertEquals(2, statistic.getDirtyRowCount().get());
    }

    /**
     * Deletes by the rule on each partition the plan reads. The rule holds on part of each
     * tenant's days, so a delete by the first key column alone would take the tenants' other days
     * too.
     */
    private void assertDeletesByRuleOnPartitions(String table, JobType type) throws Exception {
        // 10 tenants × 30 days = 300 rows, with days 0 to 9 in _p0, 10 to 19 in _p1 and 20 to 29
        // in _p2.
        execute(DB, "CREATE TABLE " + table + " (tenant INT, day INT, msg VARCHAR(16), PRIMARY KEY (tenant, day)) "
                + "PARTITION BY RANGE (day)",
            "CREATE TABLE " + table + "_p0 PARTITION OF " + table + " FOR VALUES FROM (MINVALUE) TO (10)",
            "CREATE TABLE " + table + "_p1 PARTITION OF " + table + " FOR VALUES FROM (10) TO (20)",
            "CREATE TABLE " + table + "_p2 PARTITION OF " + table + " FOR VALUES FROM (20) TO (MAXVALUE)",
            "INSERT INTO " + table + " SELECT t, d, 'm' || d FROM generate_series(1, 10) t, generate_series(0, 29) d");
        // The rule matches days 0 to 14 of the even tenants 2, 4, 6, 8 and 10: 15 days × 5 tenants
        // = 75 rows.
        String rule = "day < 15 AND tenant % 2 = 0";
        List<String> kept = rows("SELECT * FROM " + table + " WHERE NOT (" + rule + ") ORDER BY 1, 2");
        // Source and target are the same table, and unlike the MariaDB test no join conditions are
        // set.
        JobParameter parameter = postgresParameter(type + "-" + table, type, table, table);
        parameter.setMigrateRule(rule);
        parameter.setDeleteBatchSize(20);

        JobStatistic statistic = run(parameter);

        assertEquals(kept, orderedRows(table));
        assertEquals(75, statistic.getRowCount().get());
        // the plan leaves out the partition past the rule
        assertEquals(List.of(table + "_p0", table + "_p1"), parameter.getMigratePartitions());
    }

    @Test
    void quickDeleteRemovesRowsMatchingTheRulePartitionByPartition() throws Exception {
        assertDeletesByRuleOnPartitions("logs_quick", JobType.QUICK_DELETE);
    }

    @Test
    void directDeleteRemovesRowsMatchingTheRulePartitionByPartition() throws Exception {
        assertDeletesByRuleOnPartitions("logs_direct", JobType.DEIRECT_DELETE);
    }

    @Test
    void rollbackReinsertsArchivedRowsAndCountsDuplicates() throws Exception {
        execute(DB, String.format(ORDERS, "orders_arch"), String.format(ORDERS, "orders_live"),
            "INSERT INTO orders_arch " + ORDERS_ROWS + " WHERE s <= 100",
            "INSERT INTO orders_live SELECT * FROM orders_arch WHERE id <= 20");

        JobStatistic statistic = run(postgresParameter("pg-rollback", JobType.ROLLBACK, "orders_arch", "orders_live"));

        assertEquals(orderedRows("orders_arch"), orderedRows("orders_live"));
        assertEquals(20, statistic.getUnmatchedRowCount().get());
        assertEquals(100, statistic.getRowCount().get());
    }

    /**
     * Mixed-case and reserved column names are quoted in the ranges, order, insert and on conflict.
     */
    @Test
    void migrateQuotesMixedCaseAndReservedColumnNames() throws Exception {
        String items = "CREATE TABLE %s (\"Id\" INT PRIMARY KEY, \"order\" INT, \"Note\" VARCHAR(8))";
        execute(DB, String.format(items, "items"), String.format(items, "items_bak"),
            "INSERT INTO items SELECT s, s * 2, 'n' || s FROM generate_series(1, 30) s", "INSERT INTO items_bak VALUES (5, 0, 'old')");
        JobParameter migrate = postgresParameter("pg-quoted", JobType.MIGRATE, "items", "items_bak");
        // 30 rows in batches of 10 give three key ranges, each bounded by the quoted "Id" column.
        migrate.setGeneratorBatchSize(10);
        migrate.setMigrationInsertAction(MigrationInsertAction.INSERT_DUPLICATE_UPDATE);

        run(migrate);

        assertEquals(orderedRows("items"), orderedRows("items_bak"));
    }

    /**
     * The plan reads the partition through its primary key index, whose name is not the
     * partition's.
     */
    @Test
    void quickDeleteOnThePartitionAnIndexScanReads() throws Exception {
        // days_p0 is made as its own table with a primary key named old_days_pkey and then
        // attached, so its index name differs from the partition name; 10 tenants × 20 days = 200
        // rows.
        execute(DB, "CREATE TABLE days (tenant INT, day INT, msg TEXT, PRIMARY KEY (tenant, day)) PARTITION BY RANGE (day)",
            "CREATE TABLE days_p0 (tenant INT, day INT, msg TEXT, CONSTRAINT old_days_pkey PRIMARY KEY (tenant, day))",
            "ALTER TABLE days ATTACH PARTITION days_p0 FOR VALUES FROM (MINVALUE) TO (10)",
            "CREATE TABLE days_p1 PARTITION OF days FOR VALUES FROM (10) TO (MAXVALUE)",
            "INSERT INTO days SELECT t, d, 'm' FROM generate_series(1, 10) t, generate_series(0, 19) d");
        JobParameter parameter = postgresParameter("pg-index-scan", JobType.QUICK_DELETE, "days", "days");
        parameter.setMigrateRule("tenant = 2 AND day = 3");

        run(parameter);

        // The rule's day = 3 falls in days_p0 only.
        assertEquals(List.of("days_p0"), parameter.getMigratePartitions());
        // The rule matches the single row of tenant 2 on day 3, leaving 199 of 200 rows.
        assertEquals(List.of("199"), rows("SELECT COUNT(*) FROM days"));
    }

    /**
     * A table keyed by a unique column only, whose foreign key sorts first and may be NULL; its
     * time columns carry a zone.
     */
    @Test
    void migrateKeysOnTheUniqueColumnNotTheForeignKey() throws Exception {
        String lines = "CREATE TABLE %1$s (a_parent INT REFERENCES %1$s (id), id INT NOT NULL UNIQUE, "
            + "at TIMESTAMPTZ, clock TIMETZ)";
        // NULLIF(s / 10, 0) leaves a_parent NULL for s 1 to 9, where integer division gives 0, and
        // points later rows at id 1 to 30.
        execute(DB, String.format(lines, "lines"), String.format(lines, "lines_bak"),
            "INSERT INTO lines SELECT NULLIF(s / 10, 0), s, TIMESTAMPTZ '2024-01-02 03:04:05+02' + s * INTERVAL '1 hour', "
                + "TIMETZ '03:04:05+02' FROM generate_series(1, 300) s");
        JobParameter parameter = postgresParameter("pg-unique", JobType.MIGRATE, "lines", "lines_bak");
        // Cast to AbstractJob so the test can read the source table meta the job built while
        // running.
        AbstractJob job = (AbstractJob) new JobFactory(store).createJob(parameter);

        job.run();

        // Ordered by id, the second column, since a_parent, the first, is NULL on several rows.
        assertEquals(rows("SELECT * FROM lines ORDER BY 2"), rows("SELECT * FROM lines_bak ORDER BY 2"));
        TableMeta meta = job.getJobMeta().getSourceTableMeta();
        // The shard key is id, the unique column, not a_parent, though a_parent comes first among
        // the columns.
        assertEquals("id", meta.getShardKeyColumns().get(0).getName());
        assertEquals(DataType.TIMESTAMP_WITH_TIME_ZONE, meta.getColumnMetaMap().get("at").getType());
        assertEquals(DataType.TIME_WITH_TIME_ZONE, meta.getColumnMetaMap().get("clock").getType());
    }
}
