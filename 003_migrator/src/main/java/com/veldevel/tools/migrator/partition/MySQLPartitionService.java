/*
 * Works out which MySQL partitions a filtered, optionally joined, scan of a table would touch, by
 * running EXPLAIN and reading the plan's partitions column. Both getAffectedPartitions overloads
 * first read the full partition list from information_schema through getPartitionNames, then run
 * EXPLAIN on a read-only connection. If the plan fails or names no partitions, they return the
 * full list; otherwise explainedPartitions narrows the full list to the explained names.
 * getPartitionNames returns a list holding one empty string when it finds no names, so callers
 * always get at least one entry.
 */
package com.veldevel.tools.migrator.partition;

import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySQLPartitionService implements IPartitionService {

    private static final Logger log = LoggerFactory.getLogger(MySQLPartitionService.class);

    @Override
    public List<String> getAffectedPartitions(DataSourceAdapter datasource, TableMeta tableMeta, String condition)
        throws SQLException {
        // Stays empty when EXPLAIN returns no row or a null or empty partitions value, which later
        // sends the method to the all-partitions fallback.
        List<String> affectedPartitions = new LinkedList<>();
        StringBuilder sb = new StringBuilder();
        // Schema and table are backtick-quoted, but the condition is appended verbatim, so it must
        // be valid SQL against this table.
        sb.append("EXPLAIN SELECT * FROM ");
        sb.append("`").append(tableMeta.getSchema()).append("`");
        sb.append(".`").append(tableMeta.getName()).append("`");
        if (StringUtils.isNotEmpty(condition)) {
            sb.append(" WHERE ");
            sb.append(condition);
        }
        // Read before the try block, so a failure here surfaces as SQLException instead of being
        // turned into the fallback by the catch below.
        List<String> allPartitionNames = getPartitionNames(datasource, tableMeta);
        try (Connection conn = datasource.getConnectionReadOnly();
            PreparedStatement ps = conn.prepareStatement(sb.toString())) {
            ResultSet resultSet = ps.executeQuery();
            // Only the first plan row is read, which for a plain single-table select is the
            // table's own row.
            if (resultSet.next()) {
                String partitions = resultSet.getString("partitions");
                log.info("Explain partitions:{}", partitions);
                if (StringUtils.isNotEmpty(partitions)) {
                    // A value such as "p0,p2" becomes [p0, p2]; any subpartition names are matched
                    // back to their partitions by explainedPartitions.
                    affectedPartitions = Arrays.asList(partitions.split(","));
                }
            }
        } catch (Exception e) {
            // Any exception from preparing, running or reading the plan is logged and reduced to
            // an empty list, so the call still returns a usable result.
            log.warn("Failed to parse the execution plan, defaulting to processing all partitions.", e);
            affectedPartitions = Collections.emptyList();
        }
        // An empty list here means the plan gave no pruning information, not that nothing is
        // touched, so every partition is processed.
        if (affectedPartitions.isEmpty()) {
            affectedPartitions = allPartitionNames;
        } else {
            // The result keeps the information_schema order of allPartitionNames, not the order
            // EXPLAIN listed them in.
            affectedPartitions = explainedPartitions(allPartitionNames, affectedPartitions);
        }
        return affectedPartitions;
    }

    @Override
    public List<String> getAffectedPartitions(DataSourceAdapter datasource, TableMeta tableMeta, String condition,
        List<JoinCondition> joinConditions) throws SQLException {
        List<String> affectedPartitions = new LinkedList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("EXPLAIN SELECT * FROM ");
        sb.append("`").append(tableMeta.getSchema()).append("`");
        sb.append(".`").append(tableMeta.getName()).append("`");
        // Each join is appended as INNER JOIN name ON condition; joined table names are not quoted
        // and conditions are used as given.
        if (!joinConditions.isEmpty()) {
            sb.append(" ");
            for (JoinCondition joinCondition : joinConditions) {
                sb.append(" INNER JOIN ");
                sb.append(joinCondition.getTableName());
                sb.append(" ON ");
                sb.append(joinCondition.getCondition());
                sb.append(" ");
            }
        }
        if (StringUtils.isNotEmpty(condition)) {
            sb.append(" WHERE ");
            sb.append(condition);
        }
        // The rest matches the single-table overload, on the main table's plan row, with a fallback
        // to all partitions.
        List<String> allPartitionNames = getPartitionNames(datasource, tableMeta);
        try (Connection conn = datasource.getConnectionReadOnly();
            PreparedStatement ps = conn.prepareStatement(sb.toString())) {
            ResultSet resultSet = ps.executeQuery();
            // A joined table may come first in the plan, so the main table's row is looked for.
            while (resultSet.next()) {
                // If no plan row has this table's name, the list stays empty and the fallback to
                // all partitions applies.
                if (!tableMeta.getName().equals(resultSet.getString("table"))) {
                    continue;
                }
                String partitions = resultSet.getString("partitions");
                log.info("Explain partitions:{}", partitions);
                if (StringUtils.isNotEmpty(partitions)) {
                    affectedPartitions = Arrays.asList(partitions.split(","));
                }
                break;
            }
        } catch (Exception e) {
            log.warn("Failed to parse the execution plan, defaulting to processing all partitions.", e);
            affectedPartitions = Collections.emptyList();
        }
        if (affectedPartitions.isEmpty()) {
            affectedPartitions = allPartitionNames;
        } else {
            affectedPartitions = explainedPartitions(allPartitionNames, affectedPartitions);
        }
        return affectedPartitions;
    }

    /**
     * Keeps the partitions the EXPLAIN names, alone or as the head of a subpartition name such as
     * p0_p0sp0, and drops names that are not in information_schema.
     */
    private static List<String> explainedPartitions(List<String> allPartitionNames, List<String> explained) {
        // Example: all = [p1, p10], explained = [p1_p1sp0, p10] keeps p1 through the "p1_" prefix
        // and p10 by equality; the underscore stops p10 from also matching p1.
        return allPartitionNames.stream()
            .filter(p -> explained.stream().anyMatch(e -> e.equals(p) || e.startsWith(p + "_")))
            .collect(Collectors.toList());
    }

    @Override
    public List<String> getPartitionNames(DataSourceAdapter datasource, TableMeta tableMeta) throws SQLException {
        LinkedList<String> partitionNames = new LinkedList<>();
        try (Connection conn = datasource.getConnectionReadOnly()) {
            // Ordering by PARTITION_ORDINAL_POSITION gives the list the table's declared partition
            // order.
            PreparedStatement preparedStatement = conn.prepareStatement(
                "select partition_name from `information_schema`.`PARTITIONS` where table_schema = ? and table_name = ? order by PARTITION_ORDINAL_POSITION");
            // The schema is taken from the data source, while the table name comes from tableMeta.
            preparedStatement.setString(1, datasource.getSchema());
            preparedStatement.setString(2, tableMeta.getName());
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                String pName = resultSet.getString(1);
                // A subpartitioned table has a row per subpartition, so a name may come again.
                if (StringUtils.isNotEmpty(pName) && !partitionNames.contains(pName)) {
                    partitionNames.add(pName);
                }
            }
        }
        // Reached when no row had a non-empty partition name; the single empty string keeps the
        // list non-empty for callers.
        if (partitionNames.isEmpty()) {
            partitionNames.add("");
        }
        return partitionNames;
    }
}
