/*
 * Lists partitions from ALL_TAB_PARTITIONS in partition position order, and both
 * getAffectedPartitions overloads ignore the condition and joins and return that full list.
 */
package com.veldevel.tools.migrator.partition;

import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class OBOraclePartitionService implements IPartitionService {

    private static final String GET_PARTITION_NAME_SQL =
        "SELECT PARTITION_NAME FROM ALL_TAB_PARTITIONS WHERE TABLE_OWNER = ? AND TABLE_NAME = ? ORDER BY PARTITION_POSITION";

    @Override
    public List<String> getAffectedPartitions(DataSourceAdapter datasource, TableMeta tableMeta, String condition)
        throws SQLException {
        // No pruning happens here: the condition is ignored and every partition is returned.
        return getPartitionNames(datasource, tableMeta);
    }

    @Override
    public List<String> getAffectedPartitions(DataSourceAdapter datasource, TableMeta tableMeta, String condition,
        List<JoinCondition> joinConditions) throws SQLException {
        // The joins are dropped as well, so this gives the same result as the single-table call.
        return getAffectedPartitions(datasource, tableMeta, condition);
    }

    @Override
    public List<String> getPartitionNames(DataSourceAdapter datasource, TableMeta tableMeta) throws SQLException {
        List<String> partitionNames = new LinkedList<>();
        try (Connection connection = datasource.getConnectionReadOnly();
            PreparedStatement ps = connection.prepareStatement(GET_PARTITION_NAME_SQL)) {
            // Owner and table name are upper-cased to match the form in which the dictionary
            // stores unquoted identifiers.
            ps.setString(1, tableMeta.getSchema().toUpperCase());
            ps.setString(2, tableMeta.getName().toUpperCase());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    partitionNames.add(rs.getString("PARTITION_NAME"));
                }
            }
            // With no rows, for example on a non-partitioned table, the list holds a single empty
            // string; SQL errors propagate to the caller.
            if (partitionNames.isEmpty()) {
                partitionNames.add("");
            }
        }
        return partitionNames;
    }
}
