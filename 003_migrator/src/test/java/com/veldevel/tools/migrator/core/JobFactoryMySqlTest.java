/*
 * Runs each job type end to end between MariaDB tables in one database, which is recreated before
 * the tests and dropped after them. Each test builds its source and target tables with the
 * MySqlTestSupport helpers and runs the job through run(), which creates the job with JobFactory
 * over a MemoryJobStore and then reads back the JobStatistic stored under the parameter's id.
 * Tests that run two jobs one after the other give them different ids, so each statistic is read
 * back separately from the shared store. The tests then compare row listings and counters. The
 * store is an instance field, so under JUnit's default per-method lifecycle each test starts with
 * an empty one.
 */
package com.veldevel.tools.migrator.core;

import static com.veldevel.tools.migrator.MySqlTestSupport.*;
import static com.veldevel.tools.migrator.common.util.ResourceIdUtils.SystemEnum.THIRTY_SIX;
import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.MySqlTestSupport.MemoryJobStore;
import com.veldevel.tools.migrator.common.configure.DirtyRowAction;
import com.veldevel.tools.migrator.common.dto.JobParameter;
import com.veldevel.tools.migrator.common.dto.JobStatistic;
import com.veldevel.tools.migrator.common.dto.TaskGenerator;
import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.enums.JobType;
import com.veldevel.tools.migrator.common.enums.ShardingStrategy;
import com.veldevel.tools.migrator.common.enums.TaskStatus;
import com.veldevel.tools.migrator.common.util.ResourceIdUtils;
import com.veldevel.tools.migrator.core.handler.genarator.GeneratorStatus;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every job as its users run it: new JobFactory(store).createJob(parameter).run() between tables of
 * MariaDB, one run per job or variant.
 */
class JobFactoryMySqlTest {

    /**
     * Every test in the class shares this database, so each test creates tables under its own
     * names.
     */
    private static final String DB = databaseName("migrator_jobs");
    /**
     * A template whose %s is the table name, so source and target tables get identical columns and
     * their row listings compare as equal strings.
     */
    private static final String ORDERS = "CREATE TABLE " + DB + ".%s (id INT PRIMARY KEY, name VARCHAR(64), "
        + "amount DECIMAL(12,2), created DATETIME, updated TIMESTAMP NULL, payload BLOB)";
    // 300 rows of every type; row 7 holds NULLs
    private static final String ORDERS_ROWS = "SELECT seq, IF(seq = 7, NULL, CONCAT('name-', seq)), seq * 1.25, "
        + "'2024-01-02 03:04:05' + INTERVAL seq MINUTE, IF(seq = 7, NULL, '2024-05-06 07:08:09' + INTERVAL seq SECOND), "
        + "IF(seq = 7, NULL, UNHEX(CONCAT('00FF', LPAD(HEX(seq), 4, '0')))) FROM " + DB + ".seq_1_to_300";

    /**
     * Holds the generators, tasks and statistics of every job run in one test, so the test can
     * read them after the run or seed them before it.
     */
    private final MemoryJobStore store = new MemoryJobStore();

    @BeforeAll
    static void createDatabase() throws Exception {
        recreateDatabase(DB);
    }

    @AfterAll
    static void dropTheDatabase() throws Exception {
        dropDatabase(DB);
    }

    /**
     * run() returns only after the job finishes, so the statistic read afterwards holds the job's
     * final counts.
     */
    private JobStatistic run(JobParameter parameter) throws Exception {
        new JobFactory(store).createJob(parameter).run();
        return store.getJobStatistic(parameter.getId());
    }

    /**
     * Sorting by the first two columns makes listings of two tables comparable whatever order the
     * job wrote them in; for orders the id alone already orders them.
     */
    private static List<String> orderedRows(String table) throws Exception {
        return rows("SELECT * FROM " + DB + "." + table + " ORDER BY 1, 2");
    }

    @Test
    void migrateCopiesEveryRowThenCheckReportsDirtyRows() throws Exception {
        execute(String.format(ORDERS, "orders"), String.format(ORDERS, "orders_bak"),
            "INSERT INTO " + DB + ".orders " + ORDERS_ROWS);
        JobParameter migrate = parameter("migrate-all", JobType.MIGRATE, DB, "orders", DB, "orders_bak");
        // With 300 ids and batches of 100, the generator hands out ranges of 100 keys, which is
        // what lets the later check place id 50 in the first task and id 150 in the second.
        migrate.setGeneratorBatchSize(100);

        JobStatistic statistic = run(migrate);

        assertEquals(orderedRows("orders"), orderedRows("orders_bak"));
        // The count includes row 7, whose NULL name, timestamp and blob must still copy as equal
        // values.
        assertEquals(300, statistic.getRowCount().get());
        assertTrue(statistic.getDataSize().get() > 0);

        // one changed row in the first task's range, one missing row in the second's
        execute("UPDATE " + DB + ".orders_bak SET amount = 0 WHERE id = 50",
            "DELETE FROM " + DB + ".orders_bak WHERE id = 150");
        JobParameter check = parameter("check-all", JobType.CHECK, DB, "orders", DB, "orders_bak");
        check.setGeneratorBatchSize(100);
        // SKIP with a limit of 5 lets the check finish with its two dirty rows and count both as
        // ignored rather than fail.
        check.setDirtyRowAction(DirtyRowAction.SKIP);
        check.setMaxAllowedDirtyRowCount(5L);

        statistic = run(check);

        // Two dirty rows: id 50 differs in amount, and id 150 is absent from the target.
        assertEquals(2, statistic.getDirtyRowCount().get());
        assertEquals(2, statistic.getIgnoredDirtyRowCount().get());
        // the generator's base-36 id reads back as the number it was made from
        String id = store.getTaskGenerator("migrate-all").getId().substring(2);
        assertEquals(id, ResourceIdUtils.toString(ResourceIdUtils.toLong(id, THIRTY_SIX), THIRTY_SIX));
    }

    @Test
    void migrateByRuleThenDeleteOnlyArchivedRows() throws Exception {
        String events = "CREATE TABLE " + DB + ".%s (tenant INT, seq INT, kind VARCHAR(8), note VARCHAR(32), "
            + "PRIMARY KEY (tenant, seq))";
        // 4 tenants times 100 seqs give 400 rows; seq % 3 = 0 holds for seq 3, 6 … 99, which is 33
        // per tenant, so 132 rows are 'old'.
        execute(String.format(events, "events"), String.format(events, "events_bak"),
            "INSERT INTO " + DB + ".events SELECT t.seq, s.seq, IF(s.seq % 3 = 0, 'old', 'new'), CONCAT('n', s.seq) "
                + "FROM " + DB + ".seq_1_to_4 t, " + DB + ".seq_1_to_100 s");
        // Taken before any job runs, so the end of the test can show that the deletes left every
        // 'new' row untouched.
        List<String> newRows = rows("SELECT * FROM " + DB + ".events WHERE kind = 'new' ORDER BY 1, 2");
        String rule = "kind = 'old'";
        JobParameter migrate = parameter("migrate-rule", JobType.MIGRATE, DB, "events", DB, "events_bak");
        migrate.setMigrateRule(rule);
        // The delete below uses the same rule and strategy, so it walks the same rows that this
        // job copied.
        migrate.setShardingStrategy(ShardingStrategy.MATCH);
        migrate.setGeneratorBatchSize(50);

        JobStatistic statistic = run(migrate);

        assertEquals(rows("SELECT * FROM " + DB + ".events WHERE kind = 'old' ORDER BY 1, 2"), orderedRows("events_bak"));
        // 132 = 4 tenants × 33 rows matching the rule.
        assertEquals(132, statistic.getRowCount().get());

        // the archive lost its last row and one in the middle: both must stay in the source
        execute("DELETE FROM " + DB + ".events_bak WHERE (tenant, seq) IN ((4, 99), (2, 48))");
        JobParameter delete = parameter("delete-rule", JobType.DELETE, DB, "events", DB, "events_bak");
        delete.setMigrateRule(rule);
        delete.setShardingStrategy(ShardingStrategy.MATCH);
        delete.setGeneratorBatchSize(50);
        // SKIP with a limit of 10 lets the job finish; the two rows missing from the archive count
        // as dirty and stay in the source.
        delete.setDirtyRowAction(DirtyRowAction.SKIP);
        delete.setMaxAllowedDirtyRowCount(10L);

        statistic = run(delete);

        // Of the 132 'old' rows only the two missing from the archive remain.
        assertEquals(List.of("2|48|old|n48", "4|99|old|n99"), rows("SELECT * FROM " + DB + ".events WHERE kind = 'old' ORDER BY 1, 2"));
        assertEquals(newRows, rows("SELECT * FROM " + DB + ".events WHERE kind = 'new' ORDER BY 1, 2"));
        assertEquals(2, statistic.getDirtyRowCount().get());

        // under RAISE_ERROR the dirty rows fail the job and are kept
        JobParameter raise = parameter("delete-raise", JobType.DELETE, DB, "events", DB, "events_bak");
        // No dirty row action or limit is set here, unlike in the delete above.
        raise.setMigrateRule(rule);

        assertThrows(Exception.class, () -> run(raise));
        // The failed run left both remaining 'old' rows in place.
        assertEquals(2, count("SELECT COUNT(*) FROM " + DB + ".events WHERE kind = 'old'"));
    }

    /**
     * Three range partitions on day, each split into two hash subpartitions on id; day = seq % 30
     * puts 10 rows on each day value from 0 to 29, so each range partition holds 100 rows.
     */
    private void createPartitionedLogs(String table) throws Exception {
        execute("CREATE TABLE " + DB + "." + table + " (id INT, day INT, msg VARCHAR(16), PRIMARY KEY (id, day)) "
                + "PARTITION BY RANGE (day) SUBPARTITION BY HASH (id) SUBPARTITIONS 2 "
                + "(PARTITION p0 VALUES LESS THAN (10), PARTITION p1 VALUES LESS THAN (20), "
                + "PARTITION p2 VALUES LESS THAN MAXVALUE)",
            "INSERT INTO " + DB + "." + table + " SELECT seq, seq % 30, CONCAT('m', seq) FROM " + DB + ".seq_1_to_300");
    }

    /**
     * Deletes by the rule on each partition of the source; the target only has to exist.
     */
    private void assertDeletesByRuleOnPartitions(String table, JobType type) throws Exception {
        createPartitionedLogs(table);
        // Since 30 is even, id and day have the same parity, so the rule holds on even days 0 to
        // 14: 8 days × 10 rows = 80 rows to delete, leaving 220.
        String rule = "day < 15 AND id % 2 = 0";
        List<String> kept = rows("SELECT * FROM " + DB + "." + table + " WHERE NOT (" + rule + ") ORDER BY 1, 2");
        // Source and target are the same table; the id carries the job type and table name, so the
        // two variants get separate statistics.
        JobParameter parameter = parameter(type + "-" + table, type, DB, table, DB, table);
        parameter.setMigrateRule(rule);
        parameter.setJoinConditions(new ArrayList<>());
        parameter.setDeleteBatchSize(20);

        JobStatistic statistic = run(parameter);

        assertEquals(kept, orderedRows(table));
        // 300 − 220 = 80 deleted rows.
        assertEquals(300 - kept.size(), statistic.getRowCount().get());
        // The job writes the partitions it worked on back into the parameter; p2 is listed too,
        // though none of its days 20 to 29 satisfies the rule.
        assertEquals(List.of("p0", "p1", "p2"), parameter.getMigratePartitions());
    }

    @Test
    void quickDeleteRemovesRowsMatchingTheRulePartitionByPartition() throws Exception {
        assertDeletesByRuleOnPartitions("logs_quick", JobType.QUICK_DELETE);
    }

    @Test
    void directDeleteRemovesRowsMatchingTheRulePartitionByPartition() throws Exception {
        // The constant's name is used as it stands in JobType.
        assertDeletesByRuleOnPartitions("logs_direct", JobType.DEIRECT_DELETE);
    }

    @Test
    void rollbackReinsertsArchivedRowsAndCountsDuplicates() throws Exception {
        // The archive holds ids 1 to 100, and the live table already holds copies of ids 1 to 20.
        execute(String.format(ORDERS, "orders_arch"), String.format(ORDERS, "orders_live"),
            "INSERT INTO " + DB + ".orders_arch " + ORDERS_ROWS + " WHERE seq <= 100",
            "INSERT INTO " + DB + ".orders_live SELECT * FROM " + DB + ".orders_arch WHERE id <= 20");

        JobStatistic statistic = run(parameter("rollback", JobType.ROLLBACK, DB, "orders_arch", DB, "orders_live"));

        assertEquals(orderedRows("orders_arch"), orderedRows("orders_live"));
        // The 20 unmatched rows are ids 1 to 20, which already exist in orders_live.
        assertEquals(20, statistic.getUnmatchedRowCount().get());
        // Every archived row counts, the 20 duplicates included.
        assertEquals(100, statistic.getRowCount().get());
    }

    /**
     * The store holds the state of a run that stopped after handing out two tasks of 100 keys, the
     * first done and the second not: the job resumes with the second task and the keys after the
     * save point, and counts on from the first task's rows.
     */
    @Test
    void jobWithTheSameIdResumesFromTheStoredGenerator() throws Exception {
        execute(String.format(ORDERS, "orders_src"), String.format(ORDERS, "orders_dst"),
            "INSERT INTO " + DB + ".orders_src " + ORDERS_ROWS);
        // Stands for a run that had handed out two tasks and finished 100 rows before stopping.
        TaskGenerator generator = new TaskGenerator();
        generator.setId("g_resume");
        generator.setJobId("resume");
        generator.setGeneratorStatus(GeneratorStatus.RUNNING);
        generator.setTaskCount(2);
        generator.setProcessedRowCount(100L);
        generator.setPrimaryKeySavePoint(PrimaryKey.valuesOf("[NUMBER@\"200\"]"));
        generator.setPartitionSavePoint("");
        store.storeTaskGenerator(generator);
        // Task index 1 is the second task handed out, covering the keys between the first task's
        // range and the generator's save point.
        TaskMeta unfinished = new TaskMeta();
        unfinished.setGeneratorId("g_resume");
        unfinished.setTaskIndex(1);
        unfinished.setMinPrimaryKey(PrimaryKey.valuesOf("(NUMBER@\"100\")"));
        unfinished.setMaxPrimaryKey(PrimaryKey.valuesOf("[NUMBER@\"200\"]"));
        // RUNNING marks the task as unfinished, so the job picks it up again from the store.
        unfinished.setTaskStatus(TaskStatus.RUNNING);
        store.storeTaskMeta(unfinished);
        JobParameter parameter = parameter("resume", JobType.MIGRATE, DB, "orders_src", DB, "orders_dst");
        parameter.setGeneratorBatchSize(100);

        JobStatistic statistic = run(parameter);

        // The target starts empty and ends with ids 101 to 300 only, so the first task's range is
        // not copied again.
        assertEquals(rows("SELECT * FROM " + DB + ".orders_src WHERE id > 100 ORDER BY id"), orderedRows("orders_dst"));
        // 300 = the 100 rows carried from the stored generator + 200 copied in this run.
        assertEquals(300, statistic.getRowCount().get());
        // The two stored tasks plus one new task for the keys after 200, which fit in one batch of
        // 100.
        assertEquals(3, store.getTaskGenerator("resume").getTaskCount());
    }

    /**
     * A store that cannot load the unfinished tasks, or fails once to keep a new one, fails the
     * job rather than leave a range that a restart would skip.
     */
    @Test
    void jobFailsWhenTheStoreFailsOnTasks() throws Exception {
        execute(String.format(ORDERS, "orders_st"), String.format(ORDERS, "orders_st_bak"),
            "INSERT INTO " + DB + ".orders_st " + ORDERS_ROWS);
        // Fails the job's first step of loading the unfinished tasks of a generator.
        MemoryJobStore noLoad = new MemoryJobStore() {
            @Override
            public List<TaskMeta> loadUnfinishedTask(String generatorId) {
                throw new IllegalStateException("store down");
            }
        };
        // The flag belongs to this anonymous store, so only its first storeTaskMeta call throws
        // and later calls store normally.
        MemoryJobStore storeFailsOnce = new MemoryJobStore() {
            private boolean failed;

            @Override
            public void storeTaskMeta(TaskMeta taskMeta) {
                if (!failed) {
                    failed = true;
                    throw new IllegalStateException("store down");
                }
                super.storeTaskMeta(taskMeta);
            }
        };
        // Both stores are tried with the same job id, each on its own fresh store, and any
        // exception from run() passes.
        for (MemoryJobStore failing : List.of(noLoad, storeFailsOnce)) {
            JobParameter parameter = parameter("store-fails", JobType.MIGRATE, DB, "orders_st", DB, "orders_st_bak");
            assertThrows(Exception.class, () -> new JobFactory(failing).createJob(parameter).run());
        }
    }

    /**
     * A lower bound given as a plain list, whose string value holds an '@'.
     */
    @Test
    void migrateFromAnUntypedLowerBound() throws Exception {
        // The string key holds an '@' in each value.
        String users = "CREATE TABLE " + DB + ".%s (email VARCHAR(32) PRIMARY KEY, name VARCHAR(8))";
        execute(String.format(users, "users"), String.format(users, "users_bak"),
            "INSERT INTO " + DB + ".users VALUES ('a@x.org', 'a'), ('b@x.org', 'b'), ('c@x.org', 'c')");
        JobParameter parameter = parameter("migrate-from", JobType.MIGRATE, DB, "users", DB, "users_bak");
        // The lower bound is written as a list holding only the string, with no type tag before
        // it.
        parameter.getPartName2MinKey().put("", "['b@x.org']");

        run(parameter);

        assertEquals(List.of("b@x.org|b", "c@x.org|c"), orderedRows("users_bak"));
    }
}
