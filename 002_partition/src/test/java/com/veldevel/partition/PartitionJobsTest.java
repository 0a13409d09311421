/*
 * These tests run the whole path against the MariaDB tables StandIn loads.
 * TableEntryHelper.queryTableEntry reads a table's partition metadata for a TableEntryKey, and
 * ObPartIdCalculator maps row values to partition ids. The entry's id-to-names map then turns
 * those ids back into names for the assertions. One pool is opened before all tests and closed
 * after them, so every test shares it and none may close it. The server mode picks the tenant, the
 * schema and the flag passed for versions from 4.0 on; the leader-location test also depends on
 * the order of its calls.
 */
package com.veldevel.partition;

import com.alibaba.druid.pool.DruidDataSource;
import com.veldevel.partition.calculator.ObPartIdCalculator;
import com.veldevel.partition.calculator.enums.ObServerMode;
import com.veldevel.partition.calculator.helper.TableEntryHelper;
import com.veldevel.partition.calculator.model.TableEntry;
import com.veldevel.partition.calculator.model.TableEntryKey;
import com.veldevel.partition.metadata.desc.ObListPartDesc;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.MurmurHash2;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each job from the stand-in's rows: queryTableEntry, then calculatePartId, with the ids checked
 * against the partition names the stand-in gives them.
 */
class PartitionJobsTest {

    /**
     * MySQL mode at 3.2.4, which is below 4.0, so entry passes false as the helper's third
     * argument.
     */
    private static final ObServerMode MYSQL = ObServerMode.fromMySql("3.2.4");

    /**
     * Before 2.2, partitions and subpartition counts missing from the proxy views are read from
     * __all_part and __all_table.
     */
    private static final ObServerMode MYSQL_21 = ObServerMode.fromMySql("2.1.0");

    /**
     * Oracle mode: entry looks tables up under tenant_one and schema PART_ORA, using upper-case
     * table names.
     */
    private static final ObServerMode ORACLE = ObServerMode.fromOracle("3.2.4");

    /**
     * Version 4.2.1 passes the 4.0 check in entry; the tests pair it with the three-argument
     * calculator, which returns tablet ids.
     */
    private static final ObServerMode MYSQL_V4 = ObServerMode.fromMySql("4.2.1");

    /**
     * Set once in loadStandIn before any test runs and closed once in close after all tests
     * finish.
     */
    private static DruidDataSource dataSource;

    @BeforeAll
    static void loadStandIn() throws Exception {
        // Reruns the whole script and then builds the pool, so a failing script fails every test
        // in the class.
        dataSource = StandIn.load();
    }

    @AfterAll
    static void close() {
        dataSource.close();
    }

    /**
     * Builds the key the tables are stored under. For example, entry("t_hash", MYSQL) reads
     * cluster/tenant_multi/part_db/t_hash with the flag false, while Oracle mode reads
     * tenant_one/PART_ORA.
     */
    private static TableEntry entry(String table, ObServerMode mode) throws Exception {
        boolean oracle = mode.isOracleMode();
        TableEntryKey key = new TableEntryKey("cluster", oracle ? "tenant_one" : "tenant_multi", oracle ? "PART_ORA" : "part_db", table, mode);
        return TableEntryHelper.queryTableEntry(dataSource, key, mode.isSubsequentFrom("4.0"));
    }

    /**
     * The name of the partition each row goes to.
     */
    private static List<String> names(TableEntry entry, ObPartIdCalculator calculator, Object[]... rows) {
        // Each row goes through the calculator, and the names of the resulting id are joined with
        // commas. An id missing from the map makes String.join throw, which fails the test.
        Map<Long, Set<String>> names = entry.getTablePart().getPartIdNameMap();
        return Arrays.stream(rows).map(row -> String.join(",", names.get(calculator.calculatePartId(row)))).toList();
    }

    /**
     * Uses a fresh calculator, which fits tables that need no referred columns and no tablet ids.
     */
    private static List<String> names(TableEntry entry, Object[]... rows) {
        return names(entry, new ObPartIdCalculator(entry), rows);
    }

    @Test
    void hashPartitionsByTheValueModuloTheCount() throws Exception {
        TableEntry entry = entry("t_hash", MYSQL);
        assertEquals(500001L, entry.getTableId());
        // There are four partitions. 5 % 4 = 1 gives p1. -7 gives p3, so the sign is dropped
        // before the modulo (|-7| % 4 = 3). 0 gives p0, and the text "6" is converted to 6, giving
        // p2.
        assertEquals(List.of("p1", "p3", "p0", "p2"), names(entry, new Object[] {5L}, new Object[] {-7}, new Object[] {0L}, new Object[] {"6"}));
    }

    @Test
    void keyPartitionsByTheCollationHashAndFallsBackToAllPart() throws Exception {
        // Version 2.1.0 makes the helper read partitions from the older tables named on MYSQL_21.
        TableEntry entry = entry("t_key", MYSQL_21);
        ObPartIdCalculator calculator = new ObPartIdCalculator(entry);
        // Only the second value is the key: rows whose first value differs but whose text is equal
        // under the collation land in the same partition.
        Long id = calculator.calculatePartId(new Object[] {1L, "abc"});
        // utf8mb4_general_ci: case and trailing spaces do not count
        assertEquals(id, calculator.calculatePartId(new Object[] {2L, "ABC  "}));
        // The expected id is rebuilt by hand: the upper-cased text, hashed with 64-bit MurmurHash2
        // and seed 0, then the absolute value modulo 3 partitions.
        byte[] bytes = "ABC".getBytes(StandardCharsets.UTF_8);
        assertEquals(Math.abs(MurmurHash2.hash64(bytes, bytes.length, 0)) % 3, id);
        // Partition names are "p" followed by the id, so id 2 maps to {"p2"}.
        assertEquals(Set.of("p" + id), entry.getTablePart().getPartIdNameMap().get(id));
    }

    @Test
    void rangeFindsTheFirstGreaterBound() throws Exception {
        // The bounds are 100, 200 and MAXVALUE. 5 goes to p0; 100 is not below 100, so it goes to
        // p1; 1000 goes to MAXVALUE p2; null goes to p0.
        TableEntry entry = entry("t_range", MYSQL);
        // below the first bound, on a bound, in MAXVALUE, NULL
        assertEquals(List.of("p0", "p1", "p2", "p0"), names(entry, new Object[] {5L}, new Object[] {100}, new Object[] {1000L}, new Object[] {null}));
    }

    @Test
    void rangeColumnsCompareColumnByColumn() throws Exception {
        TableEntry entry = entry("t_range_cols", MYSQL);
        // The second column counts only when the first ties: (10,'a') and (10,'z') differ only in
        // the text and split between p0 and p1, while 20 and 30 both reach p2.
        assertEquals(List.of("p0", "p1", "p2", "p2"),
            names(entry, new Object[] {10L, "a"}, new Object[] {10L, "z"}, new Object[] {20L, "a"}, new Object[] {30L, "a"}));
    }

    @Test
    void listFindsTheValueElseDefault() throws Exception {
        TableEntry entry = entry("t_list", MYSQL);
        // Only the third value varies. 2 is listed in p0 and 5, passed as an int, in p1; 99, 0, 6
        // and -1 match no list and fall to p2.
        assertEquals(List.of("p0", "p1", "p2", "p2", "p2", "p2"), names(entry, new Object[] {1L, "x", 2L}, new Object[] {1L, "x", 5},
            new Object[] {1L, "x", 99L}, new Object[] {1L, "x", 0L}, new Object[] {1L, "x", 6L}, new Object[] {1L, "x", -1L}));
        // p1 lists (3,'z') and then DEFAULT in the same row
        TableEntry cols = entry("t_list_cols", MYSQL);
        assertEquals(List.of("p0", "p0", "p1"), names(cols, new Object[] {1L, "x"}, new Object[] {2L, "y"}, new Object[] {3L, "z"}));
        // Skips the calculator and asks the desc directly with a list of column values. (9,'q') is
        // listed nowhere, so it takes id 1, the partition whose row also holds DEFAULT.
        assertEquals(1L, ((ObListPartDesc) cols.getTablePart().getPartDesc()).getPartId(List.of(9L, "q")));
    }

    @Test
    void subpartitionsWithoutTemplateHashWithinTheirPartition() throws Exception {
        TableEntry entry = entry("t_sub", MYSQL);
        // Subpartition counts differ per partition here, so the value 3 lands in sp1 under p0 but
        // in sp0 under p1, and 5 lands in sp2 under p1.
        assertEquals(List.of("p0sp1", "p1sp2", "p1sp0"), names(entry, new Object[] {50L, 3L}, new Object[] {150L, 5L}, new Object[] {150L, 3L}));
        // generatePartId packs partition index 1 and subpartition index 2 into the single long
        // returned for (150, 5), which is p1sp2.
        assertEquals(ObPartIdCalculator.generatePartId(1L, 2L), new ObPartIdCalculator(entry).calculatePartId(new Object[] {150L, 5L}));
    }

    @Test
    void templatedSubpartitionsCountedInAllTable() throws Exception {
        TableEntry entry = entry("t_tpl", MYSQL_21);
        assertTrue(entry.isUseTemplate());
        // With the template every partition shares one subpartition list, whose count under 2.1.0
        // comes from __all_table.
        assertEquals(List.of("p0sp1", "p1sp0"), names(entry, new Object[] {50L, 3L}, new Object[] {150L, 4L}));
    }

    @Test
    void expressionsWithFunctions() throws Exception {
        TableEntry years = entry("t_year", MYSQL);
        // YEAR accepts a Date, text and a Timestamp alike: 2019 goes to p0, 2020 to p1 and 2023 to
        // p2.
        assertEquals(List.of("p0", "p1", "p2"),
            names(years, new Object[] {Date.valueOf("2019-05-01")}, new Object[] {"2020-06-30"}, new Object[] {Timestamp.valueOf("2023-01-01 10:00:00")}));
        TableEntry days = entry("t_todays", MYSQL);
        // The last second of 2023 and the first second of 2024 fall on either side of a bound, so
        // the day boundary decides.
        assertEquals(List.of("p0", "p1"),
            names(days, new Object[] {Timestamp.valueOf("2023-12-31 23:59:59")}, new Object[] {Timestamp.valueOf("2024-01-01 00:00:00")}));
        TableEntry mods = entry("t_mod", MYSQL);
        assertEquals(List.of("p3", "p0"), names(mods, new Object[] {27L}, new Object[] {14L}));
    }

    @Test
    void generatedKeyColumnsTakeReferredValues() throws Exception {
        TableEntry entry = entry("t_gen", MYSQL);
        ObPartIdCalculator calculator = new ObPartIdCalculator(entry);
        // Supplies a = 3 as the referred value; the row leaves the generated second column null
        // and the calculator derives it from a.
        calculator.addRefColumn("a", 3L);
        assertEquals(List.of("p2"), names(entry, calculator, new Object[] {9L, null}));

        // Oracle mode spells columns upper-case; G = A * 2 hashes as the plain NUMBER A * 2
        ObPartIdCalculator generated = new ObPartIdCalculator(entry("T_ORA_GEN", ORACLE));
        ObPartIdCalculator plain = new ObPartIdCalculator(entry("T_ORA_HASH", ORACLE));
        for (long a = 1; a <= 6; a++) {
            // The same calculator is fed a new A on each turn, so every call must use the latest
            // value. Each result is checked against the plain table's partition for A * 2, for A
            // from 1 to 6.
            generated.addRefColumn("A", a);
            assertEquals(plain.calculatePartId(new Object[] {a * 2}), generated.calculatePartId(new Object[] {9L, null}));
        }
    }

    @Test
    void oracleHashOfNumbers() throws Exception {
        TableEntry entry = entry("T_ORA_HASH", ORACLE);
        // 6 as a long, as text and as BigDecimal 6.0 must all land in the same partition; 7 only
        // needs a valid name, P0 to P3.
        List<String> names = names(entry, new Object[] {6L}, new Object[] {"6"}, new Object[] {new BigDecimal("6.0")}, new Object[] {7L});
        assertEquals(names.get(0), names.get(1));
        assertEquals(names.get(0), names.get(2));
        assertTrue(names.get(3).matches("P[0-3]"));
    }

    @Test
    void nonPartitionedTableGivesZero() throws Exception {
        TableEntry entry = entry("t_plain", MYSQL);
        assertTrue(entry.isNonPartitionTable());
        // A non-partitioned table maps every row to id 0.
        assertEquals(0L, new ObPartIdCalculator(entry).calculatePartId(new Object[] {1L}));
    }

    @Test
    void fromV4OnTabletIdsAreReturned() throws Exception {
        TableEntry hash = entry("t4_hash", MYSQL_V4);
        // The third argument, true, makes the calculator return tablet ids: row 4 gives 200002,
        // which the map names p1.
        ObPartIdCalculator calculator = new ObPartIdCalculator(false, hash, true);
        assertEquals(200002L, calculator.calculatePartId(new Object[] {4L}));
        assertEquals(List.of("p1", "p0"), names(hash, calculator, new Object[] {4L}, new Object[] {3L}));

        TableEntry sub = entry("t4_sub", MYSQL_V4);
        ObPartIdCalculator subCalculator = new ObPartIdCalculator(false, sub, true);
        // A composite row gives the tablet id of its subpartition: (50, 3) gives 200012, named
        // p0sp1.
        assertEquals(200012L, subCalculator.calculatePartId(new Object[] {50L, 3L}));
        assertEquals(List.of("p0sp1", "p1sp2"), names(sub, subCalculator, new Object[] {50L, 3L}, new Object[] {500L, 5L}));
    }

    /**
     * One method, in this order: once a one-unit tenant is found, its leader is cached for that
     * tenant's later calls, and only for them.
     */
    @Test
    void leaderLocations() throws Exception {
        try (Connection conn = dataSource.getConnection()) {
            // The multi-unit tenant has a separate leader for each partition.
            Map<Long, String> multiUnit = Map.of(1L, "127.0.0.2:2881", 2L, "127.0.0.3:2881", 3L, "127.0.0.1:2881");
            assertEquals(multiUnit, TableEntryHelper.queryLeaderLocationMap(conn, entry("t_hash", MYSQL), List.of(1L, 2L, 3L)));
            // From 4.0 the ids passed are tablet ids, and the extra true argument marks them as
            // such.
            assertEquals(Map.of(200001L, "127.0.0.1:2881", 200002L, "127.0.0.2:2881"),
                TableEntryHelper.queryLeaderLocationMap(conn, entry("t4_hash", MYSQL_V4), List.of(200001L, 200002L), true));
            // The one-unit Oracle tenant gets a single leader address shared by all four
            // partitions.
            Map<Long, String> oneUnit = TableEntryHelper.queryLeaderLocationMap(conn, entry("T_ORA_HASH", ORACLE), List.of(0L, 1L, 2L, 3L));
            assertEquals(Set.of(0L, 1L, 2L, 3L), oneUnit.keySet());
            assertEquals(Set.of("127.0.0.3:2881"), Set.copyOf(oneUnit.values()));
            // Duplicate ids collapse into one key, and this second Oracle call is answered from
            // that tenant's cached leader.
            assertEquals(Map.of(1L, "127.0.0.3:2881"), TableEntryHelper.queryLeaderLocationMap(conn, entry("T_ORA_HASH", ORACLE), List.of(1L, 1L)));
            // Asking again for the MySQL tenant still returns its per-partition leaders, so the
            // Oracle tenant's cache has not spilled over.
            assertEquals(multiUnit, TableEntryHelper.queryLeaderLocationMap(conn, entry("t_hash", MYSQL), List.of(1L, 2L, 3L)));
        }
    }

    /**
     * A lookup that finds no replica, or whose query keeps failing, stops retrying when its backoff
     * is interrupted, and the caller still sees the interrupt.
     */
    @Test
    void interruptedLeaderLookupStops() throws Exception {
        TableEntry entry = entry("t_hash", MYSQL);
        try (Connection conn = dataSource.getConnection()) {
            // The dynamic proxy forwards every call to the real connection except prepareStatement
            // of SQL containing "partition_id in", which throws so that the leader query fails on
            // every try.
            Connection broken = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                if (method.getName().equals("prepareStatement") && ((String) args[0]).contains("partition_id in")) {
                    throw new SQLException("connection broken");
                }
                return method.invoke(conn, args);
            });
            // The real connection covers the case where partition 9 finds no replica; the broken
            // one covers the case where the query fails.
            for (Connection c : List.of(conn, broken)) {
                // The five-second limit catches a lookup that keeps retrying instead of stopping.
                assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
                    // The thread is interrupted before the call, so the first backoff is
                    // interrupted at once and the lookup must end with IllegalStateException.
                    Thread.currentThread().interrupt();
                    assertThrows(IllegalStateException.class, () -> TableEntryHelper.queryLeaderLocationMap(c, entry, List.of(9L)));
                    // Thread.interrupted both checks and clears the flag, so it shows that the
                    // helper restored the interrupt and leaves the worker thread clean for the
                    // next turn.
                    assertTrue(Thread.interrupted());
                });
            }
        }
    }
}
