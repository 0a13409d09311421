package com.veldevel.tools.migrator.partition;

import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import java.sql.SQLException;
import java.util.List;

/**
 * Maps a table and filter to the partition names a job should touch. An empty string in a returned
 * list stands for an unpartitioned table, so callers must accept a single "" entry.
 */
public interface IPartitionService {

    /**
     * Obtains a list of affected partitions based on a given SQL condition.
     *
     * @param datasource       data source
     * @param tableMeta        table meta
     * @param condition        filter condition without the WHERE keyword, such as 'a = 1'
     * @return                 List of affected partitions
     * @throws SQLException    Reports an error when fetching partitions
     */
    List<String> getAffectedPartitions(DataSourceAdapter datasource, TableMeta tableMeta, String condition) throws SQLException;

    /**
     * Obtains a list of affected partitions based on a given SQL condition.
     *
     * @param datasource       data source
     * @param tableMeta        table meta
     * @param condition        filter condition without the WHERE keyword, such as 'a = 1'
     * @param joinConditions   Joint table condition information
     * @return                 List of affected partitions
     * @throws SQLException    Reports an error when fetching partitions
     */
    List<String> getAffectedPartitions(DataSourceAdapter datasource, TableMeta tableMeta, String condition,
        List<JoinCondition> joinConditions) throws SQLException;

    /**
     * Get list of table partitions
     *
     * @param datasource       data source
     * @param tableMeta        table meta
     * @return List of partitions
     * @throws SQLException    Reports an error when fetching partitions
     */
    List<String> getPartitionNames(DataSourceAdapter datasource, TableMeta tableMeta) throws SQLException;

}
