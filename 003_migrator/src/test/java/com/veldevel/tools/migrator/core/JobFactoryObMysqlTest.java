package com.veldevel.tools.migrator.core;

import static com.veldevel.tools.migrator.MySqlTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.MySqlTestSupport.MemoryJobStore;
import com.veldevel.tools.migrator.ObMysqlStandIn;
import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.dto.JobParameter;
import com.veldevel.tools.migrator.common.dto.JobStatistic;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.enums.JobType;
import com.veldevel.tools.migrator.common.enums.ShardingStrategy;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MIGRATE and DELETE between OB_MYSQL tables, on MariaDB with the system-view stand-in loaded and
 * the load gates on.
 */
class JobFactoryObMysqlTest {

    private static final String DB = databaseName("migrator_obmysql");

    private final MemoryJobStore store = new MemoryJobStore();

    /**
     * Loads the stand-in with this run's database named in its partition rows.
     */
    @BeforeAll
    static void loadStandIn() throws Exception {
        recreateDatabase(DB);
        ObMysqlStandIn.load(DB);
    }

    @AfterAll
    static void dropTheDatabase() throws Exception {
        dropDatabase(DB);
    }

    /**
     * Keeps the connection settings of the MariaDB data source and changes only the type and the
     * load gates.
     */
    private static DataSourceInfo obMysql() {
        DataSourceInfo info = mysql(DB);
        info.setType(DatasourceType.OB_MYSQL);
        info.setEnabledLimit(true);
        return info;
    }

    private JobStatistic run(JobType type, String target, String rule) throws Exception {
        // The id carries the job type, so the MIGRATE and DELETE runs keep separate statistics in
        // the store.
        JobParameter parameter = parameter("ob-" + type, type, DB, "logs", DB, target);
        parameter.setSourceDs(obMysql());
        parameter.setTargetDs(obMysql());
        parameter.setMigrateRule(rule);
        parameter.setShardingStrategy(ShardingStrategy.MATCH);
        parameter.setJoinConditions(new ArrayList<>());
        parameter.setGeneratorBatchSize(40);
        new JobFactory(store).createJob(parameter).run();
        assertEquals(List.of("p0", "p1", "p2"), parameter.getMigratePartitions());
        return store.getJobStatistic(parameter.getId());
    }

    @Test
    void migrateThenDeleteArchivedRowsPartitionByPartition() throws Exception {
        String logs = "CREATE TABLE " + DB + ".%s (id INT, day INT, msg VARCHAR(16), at TIMESTAMP NULL, "
            + "PRIMARY KEY (id, day))";
        // Only the source table is partitioned; the archive is a plain table with the same
        // columns.
        execute(String.format(logs, "logs") + " PARTITION BY RANGE (day) (PARTITION p0 VALUES LESS THAN (10), "
                + "PARTITION p1 VALUES LESS THAN (20), PARTITION p2 VALUES LESS THAN MAXVALUE)",
            String.format(logs, "logs_bak"),
            "INSERT INTO " + DB + ".logs SELECT seq, seq % 30, CONCAT('m', seq), '2024-01-02 03:04:05' + INTERVAL seq HOUR "
                + "FROM " + DB + ".seq_1_to_200");
        // With day = seq % 30 over 200 rows, ids 1 to 180 hold 6 blocks of 8 matches (even days 0
        // to 14) and ids 181 to 200 add 7 (days 2 to 14), so 55 rows match and 145 stay.
        String rule = "day < 15 AND id % 2 = 0";
        List<String> archived = rows("SELECT * FROM " + DB + ".logs WHERE " + rule + " ORDER BY 1, 2");
        List<String> kept = rows("SELECT * FROM " + DB + ".logs WHERE NOT (" + rule + ") ORDER BY 1, 2");

        JobStatistic statistic = run(JobType.MIGRATE, "logs_bak", rule);

        assertEquals(archived, rows("SELECT * FROM " + DB + ".logs_bak ORDER BY 1, 2"));
        assertEquals(archived.size(), statistic.getRowCount().get());

        // The delete checks the source rows against the archive just written, so with every
        // archived row present no row is dirty.
        statistic = run(JobType.DELETE, "logs_bak", rule);

        assertEquals(kept, rows("SELECT * FROM " + DB + ".logs ORDER BY 1, 2"));
        assertEquals(archived.size(), statistic.getRowCount().get());
        assertEquals(0, statistic.getDirtyRowCount().get());
    }
}
