/*
 * Finds which PostgreSQL partitions a filtered read of a table would touch by running EXPLAIN
 * ANALYZE on a SELECT with the given condition and pulling table names out of the scan lines of
 * the plan. If the plan yields no names, or running or parsing it throws, getAffectedPartitions
 * falls back to getPartitionNames, which lists every child of the table in the pg_inherits
 * catalog. The join-condition overload ignores its join list and delegates to the plain one, so
 * both give the same result.
 */
package com.veldevel.tools.migrator.partition;

import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgresPartitionService implements IPartitionService {

    private static final Logger log = LoggerFactory.getLogger(PostgresPartitionService.class);

    // Regular expression to match PostgreSQL table scan partition names
    private static final Pattern seqScanPattern = Pattern.compile("Seq Scan on (\\w+)");
    /**
     * Group 2 is the scanned table after "on"; group 1, the index name before "_pkey", need not be
     * the partition's name.
     */
    private static final Pattern indexScanPattern = Pattern.compile("Index Scan using (\\w+)_pkey on (\\w+)");

    /**
     * Lists the child tables inherited from the parent whose relname equals the bound name; the
     * regclass cast returns each child as a name string, schema-qualified when it is not on the
     * search path.
     */
    private static final String GET_PARTITION_NAME_SQL = "select inhrelid::regclass AS partition_name from pg_class c "
        + "join pg_inherits i on i.inhrelid = c. oid join pg_class d on d.oid = i.inhparent where d.relname = ?";

    @Override
    public List<String> getAffectedPartitions(DataSourceAdapter datasource, TableMeta tableMeta, String condition)
        throws SQLException {
        StringBuilder sb = new StringBuilder();
        // EXPLAIN ANALYZE executes the query as well as planning it, and returns the plan as text
        // rows with one plan line in column 1.
        sb.append("EXPLAIN ANALYZE SELECT * FROM ");
        sb.append(tableMeta.getName());
        // With an empty or null condition no WHERE clause is added and the whole table is
        // explained.
        if (StringUtils.isNotEmpty(condition)) {
            sb.append(" WHERE ");
            sb.append(condition);
        }
        List<String> affectedPartitions = new ArrayList<>();
        try (Connection conn = datasource.getConnectionReadOnly();
            PreparedStatement ps = conn.prepareStatement(sb.toString())) {
            // Run the execution plan and collect the scanned partitions
            ResultSet resultSet = ps.executeQuery();
            while (resultSet.next()) {
                // Both patterns are tried on every plan line, so a line such as 'Seq Scan on
                // orders_p1  (cost=...)' adds orders_p1. Names are not deduplicated, so a table
                // scanned in two plan nodes is listed twice.
                Matcher seqScanMatcher = seqScanPattern.matcher(resultSet.getString(1));
                Matcher indexScanMatcher = indexScanPattern.matcher(resultSet.getString(1));
                while (seqScanMatcher.find()) {
                    String partitionName = seqScanMatcher.group(1);
                    affectedPartitions.add(partitionName);
                }
                while (indexScanMatcher.find()) {
                    String partitionName = indexScanMatcher.group(2);
                    affectedPartitions.add(partitionName);
                }
            }
        } catch (Exception e) {
            log.warn("Failed to parse the execution plan, defaulting to processing all partitions.", e);
        }
        // Reached when the plan named no scanned table or an exception left nothing collected.
        if (affectedPartitions.isEmpty()) {
            return getPartitionNames(datasource, tableMeta);
        }
        return affectedPartitions;
    }

    @Override
    public List<String> getAffectedPartitions(DataSourceAdapter datasource, TableMeta tableMeta, String condition,
        List<JoinCondition> joinConditions) throws SQLException {
        return getAffectedPartitions(datasource, tableMeta, condition);
    }

    @Override
    public List<String> getPartitionNames(DataSourceAdapter datasource, TableMeta tableMeta) throws SQLException {
        LinkedList<String> partitionNames = new LinkedList<>();
        try (Connection conn = datasource.getConnectionReadOnly();
            PreparedStatement preparedStatement = conn.prepareStatement(GET_PARTITION_NAME_SQL)) {
            preparedStatement.setString(1, tableMeta.getName());
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                String pName = resultSet.getString(1);
                if (StringUtils.isNotEmpty(pName)) {
                    partitionNames.add(pName);
                }
            }
        }
        // When no child tables are found, a single empty-string entry is returned, so callers
        // always get a non-empty list.
        if (partitionNames.isEmpty()) {
            partitionNames.add("");
        }
        return partitionNames;
    }
}
