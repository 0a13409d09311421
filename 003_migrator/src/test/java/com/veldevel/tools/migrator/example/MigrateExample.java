/*
 * Runnable program that fills an orders table with 1000 rows and archives those matching a rule
 * through a MIGRATE job created by JobFactory. It then reads the job's statistics back from an
 * in-memory job store and prints them. Each row's created time is seq hours after the start of the
 * month, and 31 days are 744 hours, so ids 1 to 743 match the rule.
 */
package com.veldevel.tools.migrator.example;

import static com.veldevel.tools.migrator.MySqlTestSupport.*;

import com.veldevel.tools.migrator.MySqlTestSupport.MemoryJobStore;
import com.veldevel.tools.migrator.common.dto.JobParameter;
import com.veldevel.tools.migrator.common.dto.JobStatistic;
import com.veldevel.tools.migrator.common.enums.JobType;
import com.veldevel.tools.migrator.core.JobFactory;
import com.veldevel.tools.migrator.job.AbstractJob;

/**
 * The README example: archives the orders of January from migrator_example.orders to
 * migrator_example.orders_archive on MariaDB and prints the job's statistics.
 */
public class MigrateExample {

    public static void main(String[] args) throws Exception {
        String db = "migrator_example";
        recreateDatabase(db);
        // The customer is seq % 50, so there are 50 distinct customers; the amount is seq × 0.75.
        execute("CREATE TABLE " + db + ".orders (id INT PRIMARY KEY, customer VARCHAR(32), amount DECIMAL(10,2), created DATETIME)",
            "CREATE TABLE " + db + ".orders_archive LIKE " + db + ".orders",
            "INSERT INTO " + db + ".orders SELECT seq, CONCAT('customer-', seq % 50), seq * 0.75, "
                + "'2024-01-01' + INTERVAL seq HOUR FROM " + db + ".seq_1_to_1000");

        JobParameter parameter = parameter("example", JobType.MIGRATE, db, "orders", db, "orders_archive");
        parameter.setMigrateRule("created < '2024-02-01'");
        MemoryJobStore store = new MemoryJobStore();
        // JobFactory saves the job's state into the given store, and the cast to AbstractJob
        // exposes getJobMeta.
        AbstractJob job = (AbstractJob) new JobFactory(store).createJob(parameter);
        job.run();
        // the job closes only the target's pool
        job.getJobMeta().getSourceAdapter().closeDataSource();

        // Statistics are read back from the store by the job name passed to parameter.
        JobStatistic statistic = store.getJobStatistic("example");
        System.out.printf("Migrated %d rows (%d bytes) from %s.orders to %s.orders_archive%n",
            statistic.getRowCount().get(), statistic.getDataSize().get(), db, db);
        // Counts the archive directly, so the printout can be checked against the job's own row
        // count.
        System.out.printf("Archive now holds %d rows, unmatched %d, dirty %d%n",
            count("SELECT COUNT(*) FROM " + db + ".orders_archive"), statistic.getUnmatchedRowCount().get(),
            statistic.getDirtyRowCount().get());
    }
}
