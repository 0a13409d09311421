/*
 * Works out which OceanBase MySQL-mode partitions a filtered, optionally joined, scan touches. It
 * runs EXPLAIN PARTITIONS, pulls partition indexes out of every "partitions(...)" group in the
 * plan text, and maps those indexes to names through the __all_part catalog. Both overloads read
 * the full name list first and return it when the plan yields no indexes or cannot be read. The
 * index-to-name lookup runs only when indexes were found. getPartitionNames logs its own errors
 * and returns a single empty string when it finds nothing.
 */
package com.veldevel.tools.migrator.partition;

import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OBMySQLPartitionService implements IPartitionService {

    private static final Logger log = LoggerFactory.getLogger(OBMySQLPartitionService.class);
    /**
     * Resolves the table id from the table name and database name through nested subqueries;
     * parameter 1 is the table name and parameter 2 the database name.
     */
    private static final String GET_PARTITION_IDX_TO_NAME = "select part_idx,part_name from "
        + "oceanbase.__all_part where table_id  = "
        + "(select table_id from oceanbase.__all_table where table_name  = ? and "
        + "database_id = "
        + "(select database_id  from oceanbase.__all_database where database_name = ?))";
    /**
     * Matches a range token such as p[2-4], whose bounds are both included.
     */
    private static final Pattern rangePattern = Pattern.compile("p\\[(\\d+)-(\\d+)]");
    /**
     * Matches a single token such as p5; it is only tried after the range pattern fails.
     */
    private static final Pattern singlePattern = Pattern.compile("p(\\d+)");


    @Override
    public List<String> getAffectedPartitions(DataSourceAdapter datasource, TableMeta tableMeta, String condition)
        throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("EXPLAIN PARTITIONS SELECT * FROM ");
        // The table name is not schema-qualified, so it is resolved in the connection's current
        // database.
        sb.append("`").append(tableMeta.getName()).append("`");
        if (StringUtils.isNotEmpty(condition)) {
            sb.append(" WHERE ");
            sb.append(condition);
        }
        List<String> allPartitionNames = getPartitionNames(datasource, tableMeta);
        // A TreeSet drops repeated indexes and keeps them ascending, so the result follows index
        // order rather than plan order.
        Set<Integer> affectedPartitionIndexes = new TreeSet<>();
        try (Connection conn = datasource.getConnectionReadOnly();
            PreparedStatement ps = conn.prepareStatement(sb.toString())) {
            ResultSet resultSet = ps.executeQuery();
            // The non-greedy group captures each "partitions(...)" separately; "partitions(p0,
            // p[2-3])" gives the group "p0, p[2-3]".
            Pattern pattern = Pattern.compile("partitions\\((.*?)\\)");
            while (resultSet.next()) {
                // Every plan row is scanned, and each row may hold several partition groups.
                Matcher matcher = pattern.matcher(resultSet.getString(1));
                while (matcher.find()) {
                    // A malformed number in a token throws here inside the try, so it ends in the
                    // all-partitions fallback.
                    affectedPartitionIndexes.addAll(extractPartitionIndex(matcher.group(1)));
                }
            }
        } catch (Exception e) {
            log.warn("Failed to parse the execution plan, defaulting to processing all partitions.", e);
            // Discards any indexes gathered before the failure so that the fallback below applies.
            affectedPartitionIndexes = Collections.emptySet();
        }
        List<String> affectedPartitions = new LinkedList<>();
        if (affectedPartitionIndexes.isEmpty()) {
            affectedPartitions = allPartitionNames;
        } else {
            // The catalog query runs only when the plan produced indexes.
            Map<Long, String> partIdx2Name = getPartIdx2Name(datasource, tableMeta);
            for (Integer i : affectedPartitionIndexes) {
                // Indexes are widened to long to match the map keys; indexes without a catalog
                // entry are skipped, so if none match the result is an empty list rather than the
                // fallback.
                if (partIdx2Name.containsKey(i.longValue())) {
                    affectedPartitions.add(partIdx2Name.get(i.longValue()));
                }
            }
        }
        return affectedPartitions;
    }

    @Override
    public List<String> getAffectedPartitions(DataSourceAdapter datasource, TableMeta tableMeta, String condition,
        List<JoinCondition> joinConditions) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("EXPLAIN PARTITIONS SELECT * FROM ");
        sb.append("`").append(tableMeta.getName()).append("`");
        // Joins are appended as INNER JOIN name ON condition, with names and conditions used as
        // given.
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
        // From here on this matches the single-table overload, and indexes from every plan row
        // count, including rows for joined tables.
        List<String> allPartitionNames = getPartitionNames(datasource, tableMeta);
        Set<Integer> affectedPartitionIndexes = new TreeSet<>();
        try (Connection conn = datasource.getConnectionReadOnly();
            PreparedStatement ps = conn.prepareStatement(sb.toString())) {
            ResultSet resultSet = ps.executeQuery();
            Pattern pattern = Pattern.compile("partitions\\((.*?)\\)");
            while (resultSet.next()) {
                Matcher matcher = pattern.matcher(resultSet.getString(1));
                while (matcher.find()) {
                    affectedPartitionIndexes.addAll(extractPartitionIndex(matcher.group(1)));
                }
            }
        } catch (Exception e) {
            log.warn("Failed to parse the execution plan, defaulting to processing all partitions.", e);
            affectedPartitionIndexes = Collections.emptySet();
        }
        List<String> affectedPartitions = new LinkedList<>();
        if (affectedPartitionIndexes.isEmpty()) {
            affectedPartitions = allPartitionNames;
        } else {
            Map<Long, String> partIdx2Name = getPartIdx2Name(datasource, tableMeta);
            for (Integer i : affectedPartitionIndexes) {
                if (partIdx2Name.containsKey(i.longValue())) {
                    affectedPartitions.add(partIdx2Name.get(i.longValue()));
                }
            }
        }
        return affectedPartitions;
    }


    /**
     * Example: "p0, p[2-4],p7" splits into three tokens and yields {0, 2, 3, 4, 7}; the leading
     * space is harmless because find() searches within the token, and tokens matching neither
     * pattern are ignored.
     */
    private static Set<Integer> extractPartitionIndex(String partExpression) {
        Set<Integer> indexes = new TreeSet<>();
        String[] parts = partExpression.split(",");
        for (String part : parts) {
            Matcher rangeMatcher = rangePattern.matcher(part);
            Matcher singleMatcher = singlePattern.matcher(part);
            if (rangeMatcher.find()) {
                int start = Integer.parseInt(rangeMatcher.group(1));
                int end = Integer.parseInt(rangeMatcher.group(2));
                // When start is greater than end, the loop adds nothing.
                for (int i = start; i <= end; i++) {
                    indexes.add(i);
                }
            } else if (singleMatcher.find()) {
                indexes.add(Integer.parseInt(singleMatcher.group(1)));
            }
        }
        return indexes;
    }

    /**
     * The database name comes from tableMeta's schema; if part_idx repeats, the later row's name
     * replaces the earlier one.
     */
    private Map<Long, String> getPartIdx2Name(DataSourceAdapter datasource, TableMeta tableMeta) throws SQLException {
        Map<Long, String> idx2Name = new HashMap<>();
        try (Connection conn = datasource.getConnectionReadOnly();
            PreparedStatement ps = conn.prepareStatement(GET_PARTITION_IDX_TO_NAME)) {
            ps.setString(1, tableMeta.getName());
            ps.setString(2, tableMeta.getSchema());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                idx2Name.put(rs.getLong(1), rs.getString(2));
            }
        }
        return idx2Name;
    }

    @Override
    public List<String> getPartitionNames(DataSourceAdapter datasource, TableMeta tableMeta) throws SQLException {
        List<String> partitionNames = new LinkedList<>();
        // Errors in this block are caught and logged below, so despite the throws clause a failed
        // lookup returns the single empty string.
        try (Connection conn = datasource.getConnectionReadOnly()) {
            String sql = "SELECT PARTITION_NAME FROM information_schema.PARTITIONS "
                + "WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY PARTITION_ORDINAL_POSITION";
            PreparedStatement ps = conn.prepareStatement(sql);
            // The schema is taken from the data source, while the table name comes from tableMeta.
            ps.setString(1, datasource.getSchema());
            ps.setString(2, tableMeta.getName());
            ResultSet resultSet = ps.executeQuery();
            while (resultSet.next()) {
                String partName = resultSet.getString(1);
                // A subpartitioned table has a row per subpartition, so a name may come again.
                if (StringUtils.isNotEmpty(partName) && !partitionNames.contains(partName)) {
                    partitionNames.add(partName);
                }
            }
        } catch (Exception ex) {
            log.warn("Get partition names failed, tableName={}", tableMeta.getName(), ex);
        }
        // Reached on failure or when no non-empty name exists, keeping the list non-empty for
        // callers.
        if (partitionNames.isEmpty()) {
            partitionNames.add("");
        }
        return partitionNames;
    }
}
