/*
 * Drives the MySQL key-read iterator over a table with a composite primary key and records every
 * range it yields. The table and JobMeta are built once for the class and shared by both tests.
 * ranges configures a fresh iterator before init, drains getNext until it returns null, checks
 * that isEnd is then true, and renders each bound through toSqlString. Each test compares the cut
 * points of one sharding strategy with positions worked out from the key order.
 */
package com.veldevel.tools.migrator.core.handler.keyReadIterator;

import static com.veldevel.tools.migrator.MySqlTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.common.element.CursorRange;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.enums.JobType;
import com.veldevel.tools.migrator.common.enums.ShardingStrategy;
import com.veldevel.tools.migrator.core.meta.JobMeta;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Key ranges over a composite key (a, b) with a in 1..3 and b in 1..40, 120 rows.
 */
class KeyReadIteratorTest {

    private static final String DB = databaseName("migrator_keys");
    private static JobMeta jobMeta;

    @BeforeAll
    static void createTable() throws Exception {
        recreateDatabase(DB);
        // The cross join yields 3 × 40 = 120 rows. In key order, row n has a = (n - 1) / 40 + 1
        // and b = (n - 1) % 40 + 1.
        execute("CREATE TABLE " + DB + ".k (a INT, b INT, PRIMARY KEY (a, b))",
            "INSERT INTO " + DB + ".k SELECT x.seq, y.seq FROM " + DB + ".seq_1_to_3 x, " + DB + ".seq_1_to_40 y");
        jobMeta = jobMeta(parameter("keys", JobType.MIGRATE, DB, "k", DB, "k"));
    }

    @AfterAll
    static void close() throws Exception {
        jobMeta.close();
        dropDatabase(DB);
    }

    /**
     * Every range as "lower-upper" in the bounds' own notation, ( ) excluded and [ ] included.
     */
    private static List<String> ranges(ShardingStrategy strategy, String condition, int batchSize) throws Exception {
        // Every setting is made before init, which receives an empty string here.
        KeyReadIterator iterator = KeyReadIteratorFactory.getKeyReadIterator(DatasourceType.MYSQL);
        iterator.setDatasource(jobMeta.getSourceAdapter());
        iterator.setTableMeta(jobMeta.getSourceTableMeta());
        iterator.setStrategy(strategy);
        iterator.setUserDefinedCondition(condition);
        iterator.setBatchSize(batchSize);
        iterator.init("");
        List<String> ranges = new ArrayList<>();
        for (CursorRange range = iterator.getNext(); range != null; range = iterator.getNext()) {
            // Round brackets mark an excluded bound and square brackets an included one, so
            // consecutive ranges share a key without overlapping.
            ranges.add(range.getLowerBound().toSqlString() + "-" + range.getUpperBound().toSqlString());
        }
        assertTrue(iterator.isEnd());
        return ranges;
    }

    private static String key(int a, int b) {
        return "NUMBER@\"" + a + "\" , NUMBER@\"" + b + "\"";
    }

    @Test
    void fixedLengthCutsEveryBatchSizeKeys() throws Exception {
        // The 50th key is (2, 10), since 40 + 10 = 50, and the 100th is (3, 20), since 80 + 20 =
        // 100. The first range starts inclusively at the first key (1, 1), and the last ends at
        // (3, 40) holding the remaining 20 keys.
        assertEquals(List.of(
            "[" + key(1, 1) + "]-[" + key(2, 10) + "]",
            "(" + key(2, 10) + ")-[" + key(3, 20) + "]",
            "(" + key(3, 20) + ")-[" + key(3, 40) + "]"), ranges(ShardingStrategy.FIXED_LENGTH, null, 50));
    }

    @Test
    void matchCutsEveryBatchSizeMatchingKeys() throws Exception {
        // Only even b matches, which gives 20 keys per a and 60 in all. The 25th match is the
        // fifth even b of a = 2, which is (2, 10), and the 50th is (3, 20). The first range starts
        // inclusively at the first match (1, 2), and the last holds 10 matches.
        assertEquals(List.of(
            "[" + key(1, 2) + "]-[" + key(2, 10) + "]",
            "(" + key(2, 10) + ")-[" + key(3, 20) + "]",
            "(" + key(3, 20) + ")-[" + key(3, 40) + "]"), ranges(ShardingStrategy.MATCH, "b % 2 = 0", 25));
    }
}
