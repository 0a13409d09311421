/*
 * Reads a primary-key range of the job's source table. scan() checks the bounds, then runs inside
 * HandlerUtils.runWithRetry on a read-only connection. There it builds the query with getReadSql()
 * and loads the result with getBatchRows() into a single BatchRows, wrapped in a new TransRows
 * owned by the task. getReadSql() picks bound conditions per source type and always orders by the
 * shard key columns ascending.
 */
package com.veldevel.tools.migrator.core.handler;

import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.core.builder.AbstractSqlBuilder;
import com.veldevel.tools.migrator.core.builder.OrderByMethod;
import com.veldevel.tools.migrator.core.builder.SqlBuilderFactory;
import com.veldevel.tools.migrator.core.data.BatchRows;
import com.veldevel.tools.migrator.core.data.Row;
import com.veldevel.tools.migrator.core.data.RowUtils;
import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.meta.TaskMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;
import com.veldevel.tools.migrator.sql.MySqlUtils;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据读取处理器
 */
public class DataReadHandler {
    private static final Logger log = LoggerFactory.getLogger(DataReadHandler.class);

    /**
     * scan数据
     *
     * @param taskMeta 任务信息
     * @param lowerBound 起始位置
     * @param upperBound 结束位置
     * @return 读取的数据
     * @throws SQLException
     */
    public static TransRows scan(final TaskMeta taskMeta, final String tableName,
                                 final DataSourceAdapter dataSourceAdapter,
                                 final PrimaryKey lowerBound, final PrimaryKey upperBound, final int scanRowCount,
                                 final String hint) throws SQLException {
        // Missing bounds are rejected before any connection is opened or any retry begins.
        if (lowerBound == null || upperBound == null) {
            throw new UnExpectedException("invalid bound" + lowerBound + upperBound);
        }

        final TableMeta tableMeta = taskMeta.getJobMeta().getSourceTableMeta();

        return (TransRows) HandlerUtils.runWithRetry(new AbstractReadHandler(dataSourceAdapter) {

            @Override
            public Object run(Connection connection) throws SQLException {
                // A fresh TransRows is built on every attempt, so a retried read does not keep
                // rows from a failed one.
                TransRows retTransRows = new TransRows();
                retTransRows.setOwnerTaskMeta(taskMeta);

                DatasourceType dbType = dataSourceAdapter.getDataBaseType();

                // 根据上下界构造查询SQL
                String readDataSql = getReadSql(tableMeta, taskMeta.getJobMeta(), taskMeta,
                    lowerBound, upperBound, hint);

                BatchRows mainBatchRows = getBatchRows(connection, readDataSql, dbType);
                mainBatchRows.setTableMeta(tableMeta);
                // scanRowCount is stored on the batch as given; it is not checked against the rows
                // actually read.
                mainBatchRows.setScanRowCount(scanRowCount);

                retTransRows.addBatchRows(mainBatchRows);

                if (retTransRows.getRowCount() > 0) {
                    log.debug("{} ScanRead {} Rows. [{} - {}]",
                            tableName, retTransRows.getRowCount(),
                            retTransRows.getMinPrimaryKey().toSqlString(),
                            retTransRows.getMaxPrimaryKey().toSqlString());
                }

                return retTransRows;
            }
        });
    }

    /**
     * The builder comes from the source adapter's database type, while the branch below uses the
     * table metadata's type. Oracle adds the reader batch size, the hint and separate lower and
     * upper key conditions. MySQL uses one combined range condition from MySqlUtils plus the shard
     * key name, and other types get only the separate conditions. hint is therefore used only for
     * Oracle.
     */
    public static String getReadSql(TableMeta tableMeta, JobMeta jobMeta, TaskMeta taskMeta,
                                    PrimaryKey lowerBound,
                                    PrimaryKey upperBound, String hint) {
        // source is data source, get sql for Source
        AbstractSqlBuilder builder =
            SqlBuilderFactory.getSqlBuilder(jobMeta.getSourceAdapter().getDataBaseType());
        builder.setSelectColumns(tableMeta.getColumnListStr());
        builder.setTableName(tableMeta.getName());
        builder.setTableOwner(tableMeta.getSchema());
        builder.addUserDefinedCondition(jobMeta.getMigrateRule());
        builder.setPartitionName(taskMeta.getPartitionName());
        builder.addJoinConditions(jobMeta.getJobParameter().getJoinConditions());

        if (tableMeta.getDatasourceType().isOracle()) {
            builder.setBatchSize(jobMeta.getJobParameter().getReaderBatchSize());
            builder.setHint(hint);
            builder.addPrimaryKeyCondition(SqlUtils.getMinkeyCondition(tableMeta, lowerBound));
            builder.addPrimaryKeyCondition(SqlUtils.getMaxkeyCondition(tableMeta, upperBound));
        } else if (tableMeta.getDatasourceType().isMySQL()) {
            builder.addPrimaryKeyCondition(
                MySqlUtils.getQueryCondition(tableMeta, lowerBound, upperBound));
            builder.setShardKeyName(tableMeta.getShardKeyName());
        } else {
            builder.addPrimaryKeyCondition(SqlUtils.getMinkeyCondition(tableMeta, lowerBound));
            builder.addPrimaryKeyCondition(SqlUtils.getMaxkeyCondition(tableMeta, upperBound));
        }

        // Ascending order by the shard key columns applies to every source type.
        builder.setOrderByColumns(tableMeta.getShardKeyColumns());
        builder.setOrderByMethod(OrderByMethod.ASC);

        // With SQL tracing on, the SQL is built twice, once for the log and once for the return
        // value.
        if (jobMeta.getNeedPrintSqlTrace()) {
            log.info("getReadSql = " + builder.getReadDataSql());
        }
        return builder.getReadDataSql();
    }

    /**
     * Runs sql once and adds each row that RowUtils builds for dbType; rows for which it returns
     * null are dropped, so the batch can hold fewer rows than the result set. On failure the SQL
     * is logged and the exception rethrown unchanged, leaving retries to the caller.
     */
    public static BatchRows getBatchRows(Connection connection, String sql, DatasourceType dbType)
        throws SQLException {
        if (log.isDebugEnabled()) {
            log.debug(String.format("execute sql, %s", sql));
        }

        BatchRows batchRows = new BatchRows();
        // Statement and result set close together when the loop ends or throws.
        try (PreparedStatement ps = connection.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // 由DatabaseType决定如何读取
                Row row = RowUtils.getRow(rs, dbType);
                if (row != null) {
                    batchRows.addRow(row);
                }
            }
        } catch (Exception e) {
            log.warn("GetBatchRows failed, sql = {}", sql);
            throw e;
        }
        return batchRows;
    }
}
