/*
 * Runs the system-view script through StandIn and reads the table entry of t_range in MySQL mode
 * 3.2.4 from the pool it returns. It then prints the entry's map from partition id to names. An
 * ObPartIdCalculator built on that entry maps each sample id to a partition id, which is printed
 * with its name. The pool is closed by try-with-resources when the loop ends.
 */
package com.veldevel.partition;

import com.alibaba.druid.pool.DruidDataSource;
import com.veldevel.partition.calculator.ObPartIdCalculator;
import com.veldevel.partition.calculator.enums.ObServerMode;
import com.veldevel.partition.calculator.helper.TableEntryHelper;
import com.veldevel.partition.calculator.model.TableEntry;
import com.veldevel.partition.calculator.model.TableEntryKey;

/**
 * The README example: loads the stand-in, reads the entry of t_range (RANGE(id): p0 < 100,
 * p1 < 200, p2 MAXVALUE) and prints the partition of a few rows.
 */
public class PartitionExample {

    public static void main(String[] args) throws Exception {
        try (DruidDataSource dataSource = StandIn.load()) {
            TableEntryKey key = new TableEntryKey("cluster", "tenant_multi", "part_db", "t_range", ObServerMode.fromMySql("3.2.4"));
            TableEntry entry = TableEntryHelper.queryTableEntry(dataSource, key);
            System.out.println("table " + entry.getTableName() + " (id " + entry.getTableId() + "), partitions " + entry.getTablePart().getPartIdNameMap());
            ObPartIdCalculator calculator = new ObPartIdCalculator(entry);
            // Each id is wrapped in a one-element row, one value per partition column. As the
            // range test confirms, 100 goes to p1 because a bound is exclusive, and null goes to
            // the first partition, p0.
            for (Object id : new Object[] {5L, 100L, 199L, 1000L, null}) {
                Long partId = calculator.calculatePartId(new Object[] {id});
                System.out.println("id " + id + " -> partition id " + partId + " " + entry.getTablePart().getPartIdNameMap().get(partId));
            }
        }
    }
}
