/*
 * Deletes rows from the source side of a migration job. delete(TransRows) walks a batch's
 * BatchRows and, for each one, drops rows marked dirty and splits the rest into chunks of the
 * job's delete batch size. Each chunk is removed either with one multi-key statement or with a
 * JDBC batch of single-key deletes. The second delete() removes rows matched by a caller's
 * condition through the source SQL builder. Both run inside HandlerUtils.runWithRetry on the
 * adapter's delete connection.
 */
package com.veldevel.tools.migrator.core.handler;

import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.common.util.VersionUtil;
import com.veldevel.tools.migrator.core.builder.AbstractSqlBuilder;
import com.veldevel.tools.migrator.core.builder.SqlBuilderFactory;
import com.veldevel.tools.migrator.core.data.BatchRows;
import com.veldevel.tools.migrator.core.data.Row;
import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.meta.TaskMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据删除处理器
 */
public class DataDeleteHandler {

    private static final Logger log = LoggerFactory.getLogger(DataDeleteHandler.class);

    /**
     * 删除批处理记录
     *
     * @param transRows 数据批处理对象
     */
    public static void delete(final TransRows transRows) throws SQLException {
        // An empty batch returns before any connection is taken.
        if (transRows.getRowCount() == 0) {
            return;
        }

        final TaskMeta taskMeta = transRows.getOwnerTaskMeta();
        DataSourceAdapter dataSourceAdapter = taskMeta.getJobMeta().getSourceAdapter();
        HandlerUtils.runWithRetry(new AbstractDeleteHandler(dataSourceAdapter) {

            @Override
            public Object run(Connection connection) throws SQLException {
                // Multi-key deletes are used for non-MySQL sources and for MySQL 5.7.0 or later;
                // if the type or version lookup throws, the flag stays false and rows are deleted
                // one key at a time.
                boolean batchDeleteByIn = false;
                try {
                    batchDeleteByIn =
                        dataSourceAdapter.getDataBaseType() != DatasourceType.MYSQL
                        // mysql 5.7.0 以下不使用 batch delete sql
                        || VersionUtil.compareVersions(dataSourceAdapter.getDbVersion(), "5.7.0") >= 0;
                } catch (Exception ignore) {
                    // ignore
                }
                // 从后往前删除 BatchRows
                for (int i = transRows.getBatchRowsCount() - 1; i >= 0; i--) {
                    deleteBatchRows(connection, transRows.getBatchRows(i), taskMeta, batchDeleteByIn);
                    if (transRows.getBatchRows(i).getRowCount() > 0) {
                        // The logged count is the batch's row count, which includes rows left in
                        // place because they were marked dirty.
                        log.debug("{} Delete {} Rows.[{} - {}]",
                                transRows.getBatchRows(i).getTableMeta().getName(),
                                transRows.getBatchRows(i).getRowCount(),
                                transRows.getBatchRows(i).getMinPrimaryKey().toSqlString(),
                                transRows.getBatchRows(i).getMaxPrimaryKey().toSqlString());
                    }
                }
                return null;
            }

        });
    }

    /**
     * Builds a delete from tableMeta, part, condition and batchSize with the builder for the
     * table's datasource type and returns the affected row count; the SQL is built inside run, so
     * each retry rebuilds it.
     */
    public static int delete(DataSourceAdapter dataSourceAdapter, TableMeta tableMeta, String part, String condition,
                             int batchSize) throws SQLException {
        // source is data source, get sql for Source
        AbstractSqlBuilder sqlBuilder =
            SqlBuilderFactory.getSqlBuilder(tableMeta.getDatasourceType());
        return (Integer) HandlerUtils.runWithRetry(new AbstractDeleteHandler(dataSourceAdapter) {
            @Override
            public Object run(Connection connection) throws SQLException {
                String deleteSql =
                        sqlBuilder.getDeleteSql(tableMeta, part, condition, batchSize);
                try (PreparedStatement ps = connection.prepareStatement(deleteSql)) {
                    return ps.executeUpdate();
                }
            }
        });
    }

    /**
     * Delete statement for a single key, reused for every row in deleteBatchRowsByEqual.
     */
    private static String getDeleteSql(TableMeta phyTableMeta) {
        // source is data source, get sql for Source
        AbstractSqlBuilder sqlBuilder =
                SqlBuilderFactory.getSqlBuilder(phyTableMeta.getDatasourceType());
        return sqlBuilder.getDeleteSql(phyTableMeta);
    }

    /**
     * Delete statement sized for deleteBatchSize keys; callers pass the actual chunk size, so the
     * final shorter chunk gets a statement with matching placeholders.
     */
    private static String getDeleteSql(TableMeta phyTableMeta, String partName, int deleteBatchSize) {
        // source is data source, get sql for Source
        AbstractSqlBuilder sqlBuilder =
            SqlBuilderFactory.getSqlBuilder(phyTableMeta.getDatasourceType());
        sqlBuilder.setPartitionName(partName);
        return sqlBuilder.getBatchDeleteSql(phyTableMeta, deleteBatchSize);
    }

    private static void deleteBatchRows(Connection connection, BatchRows batchRows, TaskMeta taskMeta,
                                        boolean deleteByIn)
        throws SQLException {
        if (batchRows.getRowCount() > 0) {
            // Keys are bound using the job's source table metadata, not the batch's own table
            // metadata.
            int deleteBatchSize = taskMeta.getJobMeta().getJobParameter().getDeleteBatchSize();
            TableMeta phyTableMeta = taskMeta.getJobMeta().getSourceTableMeta();
            List<List<Row>> toDeleteBatchRow = splitBatchRows(batchRows, deleteBatchSize);

            try {
                for (List<Row> rows : toDeleteBatchRow) {
                    if (rows.isEmpty()) {
                        continue;
                    }
                    if (deleteByIn) {
                        deleteBatchRowsByIn(connection, phyTableMeta,
                            batchRows.getOwnerTransRows().getOwnerTaskMeta().getPartitionName(), rows);
                    } else {
                        deleteBatchRowsByEqual(connection, phyTableMeta, rows);
                    }
                }
            } catch (SQLException e) {
                // The exception is rethrown after logging so runWithRetry sees the failure.
                log.warn("failed to delete batch rows, taskMeta = " + taskMeta, e);
                throw e;
            }
        } else {
            if (taskMeta.getJobMeta().getNeedPrintSqlTrace()) {
                log.info(String.format("table[%s] getRowCount() = 0", batchRows.getTableMeta().getName()));
            }
        }
    }

    /**
     * Keeps only rows not marked dirty, then cuts them into consecutive subList views of at most
     * deleteBatchSize rows. With 7 clean rows and size 3, index 0 gives [0,3) and index 3 gives
     * [3,6); at index 6 the test 6+3<7 fails, so the tail [6,7) is taken. When no clean rows are
     * left, the result is an empty list.
     */
    private static List<List<Row>> splitBatchRows(BatchRows batchRows, int deleteBatchSize) {
        List<Row> toDeleteRows = batchRows.getRows().stream().filter(row -> !row.isDirty()).collect(Collectors.toList());
        List<List<Row>> splitRows = new LinkedList<>();
        for (int index = 0, count = toDeleteRows.size(); index < count; ) {
            if (index + deleteBatchSize < count) {
                splitRows.add(toDeleteRows.subList(index, index + deleteBatchSize));
                index += deleteBatchSize;
            } else {
                splitRows.add(toDeleteRows.subList(index, count));
                index = count;
            }
        }
        return splitRows;
    }

    /**
     * Fills the multi-key statement row by row, key column by key column, with one running
     * parameter index: with two key columns and three rows, row 0 binds 1 and 2, row 1 binds 3 and
     * 4, and row 2 binds 5 and 6. Each value is taken from the row's column list at the key
     * column's colIdx.
     */
    private static void deleteBatchRowsByIn(Connection connection, TableMeta tableMeta, String partName, List<Row> rows)
        throws SQLException {

        String deleteSql = getDeleteSql(tableMeta, partName, rows.size());

        List<ColumnMeta> keyColumnMetas = tableMeta.getShardKeyColumns();
        int pkColumnCount = tableMeta.getShardKeyColumns().size();
        int index = 0;
        try (PreparedStatement ps = connection.prepareStatement(deleteSql)) {
            // set sub where condition separately
            for (Row row : rows) {
                for (int keyIdx = 0; keyIdx < pkColumnCount; keyIdx++) {
                    index++;
                    SqlUtils.setPsParam(ps, index,
                            row.getColumnList().get(keyColumnMetas.get(keyIdx).getColIdx()));
                }
            }
            ps.executeUpdate();
            ps.clearParameters();
        }
    }

    /**
     * Binds parameters 1..keyCount for each row, queues it with addBatch and sends all rows in one
     * executeBatch; the parameters are overwritten for each row, not accumulated.
     */
    private static void deleteBatchRowsByEqual(Connection connection, TableMeta tableMeta, List<Row> rows)
        throws SQLException {

        String deleteSql = getDeleteSql(tableMeta);
        List<ColumnMeta> keyColumnMetas = tableMeta.getShardKeyColumns();
        int pkColumnCount = tableMeta.getShardKeyColumns().size();

        try (PreparedStatement ps = connection.prepareStatement(deleteSql)) {
            // set sub where condition separately
            for (Row row : rows) {
                for (int keyIdx = 0; keyIdx < pkColumnCount; keyIdx++) {
                    SqlUtils.setPsParam(ps, keyIdx + 1,
                            row.getColumnList().get(keyColumnMetas.get(keyIdx).getColIdx()));
                }
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

}
