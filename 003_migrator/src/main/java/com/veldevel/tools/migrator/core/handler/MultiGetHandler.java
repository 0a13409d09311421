/*
 * Looks up, in the target database, the rows whose key values match rows already read from the
 * source, one batch at a time. multiGetTargetTransRows runs inside one retried handler. For each
 * source BatchRows it splits the rows into chunks, builds a keyed select sized to each chunk,
 * binds each row's key values and collects the result rows into a new BatchRows. The key columns
 * are the target table's shard-key columns, found by name in the source metadata and read from
 * each source row by column index. getBatchRowsWithMultiget serves callers that bring their own
 * prepared SQL and pad every execution to a fixed tuple count.
 */
package com.veldevel.tools.migrator.core.handler;

import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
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
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiGetHandler {
    private static final Logger log = LoggerFactory.getLogger(MultiGetHandler.class);

    /**
     * @param sourceTransRows
     * 根据源端主键查询目标端库中数据，
     * @return 返回目标端数据， BatchRows与源端隶属关系不变，Row顺序保证与源端一致
     * @throws SQLException
     */
    public static TransRows multiGetTargetTransRows(TransRows sourceTransRows) throws SQLException {
        TaskMeta taskMeta = sourceTransRows.getOwnerTaskMeta();
        DataSourceAdapter targetAdapter = sourceTransRows.getOwnerTaskMeta().getJobMeta().getTargetAdapter();
        // The loop over all source batches forms one handler. A failure on any batch reruns the
        // whole loop, from the first batch with a new result TransRows, under the default
        // ten-attempt retry settings.
        return (TransRows) HandlerUtils.runWithRetry(new AbstractReadHandler(targetAdapter) {
            @Override
            public Object run(Connection connection) throws SQLException {
                TransRows retTransRows = new TransRows();
                retTransRows.setOwnerTaskMeta(taskMeta);
                int batchSize = taskMeta.getJobMeta().getCheckMultigetBatchSize();
                for (int i = 0; i < sourceTransRows.getBatchRowsCount(); ++i) {
                    BatchRows sourceBatchRows = sourceTransRows.getBatchRows(i);
                    // Each source batch yields exactly one target BatchRows, added even when
                    // empty, so result batch i corresponds to source batch i.
                    BatchRows targetBatchRows = multiGetTargetBatchRows(connection, sourceBatchRows, batchSize);
                    // The range log is skipped for empty batches, whose min and max keys are then
                    // never read.
                    if(sourceBatchRows.getRowCount() > 0) {
                        log.debug("{} MultiGet {} Rows.[{} - {}]",
                                sourceBatchRows.getTableMeta().getName(),
                                targetBatchRows.getRowCount(),
                                sourceBatchRows.getMinPrimaryKey().toSqlString(),
                                sourceBatchRows.getMaxPrimaryKey().toSqlString());
                    }
                    retTransRows.addBatchRows(targetBatchRows);
                }
                return retTransRows;
            }
        });
    }

    private static BatchRows multiGetTargetBatchRows(Connection connection, BatchRows srcBatchRows, int batchSize) throws SQLException {
        BatchRows batchRows = new BatchRows();
        TableMeta srcRowTableMeta = srcBatchRows.getTableMeta();
        JobMeta jobMeta = srcBatchRows.getOwnerTransRows().getOwnerTaskMeta().getJobMeta();
        TableMeta targetTableMeta = jobMeta.getTargetTableMeta();
        // Resolved before the empty check, so a target shard-key column missing from the source
        // fails even for an empty batch.
        List<ColumnMeta> multiGetKeyColumnMetas = getMultiGetKeyColumnMetas(srcRowTableMeta, targetTableMeta);
        if (srcBatchRows.getRowCount() > 0) {
            List<List<Row>> chunks = splitBatchRows(srcBatchRows, batchSize);
            try {
                for(List<Row> rows : chunks){
                    if(rows.isEmpty()){
                        continue;
                    }
                    // SQL is built per chunk with rows.size() tuples, so a shorter last chunk gets
                    // its own smaller statement instead of padding.
                    String preparedSql = getPreparedMultiGetTargetSql(srcRowTableMeta, targetTableMeta, multiGetKeyColumnMetas, rows.size());
                    int index = 0;
                    try (PreparedStatement ps = connection.prepareStatement(preparedSql);) {
                        for (Row row : rows) {
                            for (ColumnMeta multiGetKeyColumnMeta : multiGetKeyColumnMetas) {
                                // index runs across all rows and keys in row-major order. With two
                                // key columns, row 0 binds parameters 1 and 2 and row 1 binds 3
                                // and 4.
                                index++;
                                SqlUtils.setPsParam(ps, index, row.getColumnList().get(multiGetKeyColumnMeta.getColIdx()));
                            }
                        }
                        // Result rows are decoded with the source database type, even though the
                        // query runs on the target.
                        DatasourceType dbType = getBatchRowsDbType(srcBatchRows);
                        if (jobMeta.getNeedPrintSqlTrace()) {
                            log.info(String.format("multiGetTargetBatchRowsSql = %s", ps.toString()));
                        }
                        // Rows from every chunk are appended to the same batchRows in query order.
                        // Keys absent from the target simply produce no row.
                        addResultSetToBatchRows(ps.executeQuery(), batchRows, dbType);
                        ps.clearParameters();
                    }
                }
            } catch (SQLException e){
                log.warn("failed to get batch rows with multiget", e);
                throw e;
            }

        }
        return batchRows;
    }

    /**
     * batchSize here is the tuple count of this one statement. The select list is the source
     * table's column list, so result columns come back in source order, and results are sorted
     * ascending by the source shard-key columns.
     */
    private static String getPreparedMultiGetTargetSql(TableMeta srcRowTableMeta, TableMeta targetTableMeta, List<ColumnMeta> multiGetKeyColumnMetas, int batchSize) {
        AbstractSqlBuilder builder = SqlBuilderFactory.getSqlBuilder(targetTableMeta.getDatasourceType());
        builder.setTableOwner(targetTableMeta.getSchema());
        builder.setSelectColumns(srcRowTableMeta.getColumnListStr());
        builder.setTableName(targetTableMeta.getName());
        builder.addPrimaryKeyCondition(SqlUtils.getMultiGetCondition(multiGetKeyColumnMetas, batchSize, targetTableMeta.getDatasourceType()));
        builder.setOrderByColumns(srcRowTableMeta.getShardKeyColumns());
        builder.setOrderByMethod(OrderByMethod.ASC);
        builder.setShardKeyName(srcRowTableMeta.getShardKeyName());
        builder.setBatchSize(batchSize);
        return builder.getReadDataSql();
    }

    private static List<ColumnMeta> getMultiGetKeyColumnMetas(TableMeta srcTableMeta, TableMeta targetTableMeta) {
        // Entries follow the order of the target's shard-key columns. Each entry is the source
        // ColumnMeta, whose getColIdx locates the value in a source row.
        List<ColumnMeta> multiGetKeyColumnMetas = new ArrayList<>(targetTableMeta.getShardKeyColumns().size());
        for (int i = 0; i < targetTableMeta.getShardKeyColumns().size(); ++i) {
            String columnName = targetTableMeta.getShardKeyColumns().get(i).getName();
            ColumnMeta columnMeta = srcTableMeta.getColumnMeta(columnName);
            if (columnMeta == null) {
                throw new UnExpectedException("column not found in source table, columnName = " + columnName);
            }
            multiGetKeyColumnMetas.add(columnMeta);
        }
        return multiGetKeyColumnMetas;
    }

    /**
     * Same as the next overload with no additional key, so each source row binds one tuple.
     */
    public static BatchRows getBatchRowsWithMultiget(Connection connection, String preparedSql, BatchRows srcBatchRows, List<ColumnMeta> multiGetKeyColumnMetas, int batchSize) throws SQLException {
        return getBatchRowsWithMultiget(connection, preparedSql, srcBatchRows, multiGetKeyColumnMetas, batchSize, null);
    }
    /**
     * preparedSql must hold batchSize key tuples of multiGetKeyColumnMetas.size() parameters each,
     * since every execution binds exactly that many.
     */
    public static BatchRows getBatchRowsWithMultiget(Connection connection, String preparedSql, BatchRows srcBatchRows, List<ColumnMeta> multiGetKeyColumnMetas, int batchSize, String additionKeyValue) throws SQLException {
        BatchRows batchRows = new BatchRows();
        boolean hasAdditionKey = additionKeyValue != null && additionKeyValue.length()>0;
        // With an additional key each real row adds two tuples, so an odd batchSize could let the
        // tuple count step over the multiple that triggers execution. An even size keeps the count
        // landing on it.
        if(hasAdditionKey && batchSize % 2 != 0) {
            throw new DefinedException(ErrorCode.SUB_TABLE_INVALID_BATCH_SIZE, "batch size should mod 2 if has sub table");
        }
        if (srcBatchRows.getRowCount() > 0) {
            // Rounds the tuple count up to a multiple of batchSize, one NULL tuple per added loop.
            // For example, 7 rows with batchSize 5 give loopCnt 10, so three NULL tuples pad the
            // second query; with an additional key, 3 rows bind 6 tuples and batchSize 4 adds 2.
            long loopCnt = srcBatchRows.getRowCount();
            long tupleCnt = hasAdditionKey ? loopCnt * 2 : loopCnt;
            if (tupleCnt % batchSize != 0) {
                loopCnt += batchSize - tupleCnt % batchSize;
            }
            int pkColumnCnt = multiGetKeyColumnMetas.size();
            int paramIndex = 0;
            try(PreparedStatement preparedStatement = connection.prepareStatement(preparedSql);) {
                int addedRowCount = 0;
                for (int i = 0; i < loopCnt; ++i) {
                    // Loop indexes past the real rows are padding. Each binds a NULL, typed
                    // VARCHAR, for every key column and counts as one tuple.
                    if (i >= srcBatchRows.getRowCount()) {
                        for (int keyIdx = 0; keyIdx < pkColumnCnt; ++keyIdx) {
                            ++paramIndex;
                            preparedStatement.setNull(paramIndex, Types.VARCHAR);
                        }
                        addedRowCount += 1;
                    } else {
                        Row row = srcBatchRows.getRow(i);
                        for (int keyIdx = 0; keyIdx < pkColumnCnt; ++keyIdx) {
                            ++paramIndex;
                            SqlUtils.setPsParam(preparedStatement, paramIndex, row.getColumnList().get(multiGetKeyColumnMetas.get(keyIdx).getColIdx()));
                        }
                        addedRowCount += 1;
                        // The second tuple repeats the row's keys but appends additionKeyValue to
                        // the last key column's string value, bound as a string. For example, key
                        // value abc with suffix s binds abc and then abcs.
                        if(hasAdditionKey){
                            for (int keyIdx = 0; keyIdx < pkColumnCnt; ++keyIdx) {
                                if(keyIdx == pkColumnCnt - 1){
                                    ++paramIndex;
                                    preparedStatement.setString(paramIndex, row.getColumnList().get(multiGetKeyColumnMetas.get(keyIdx).getColIdx()).getString() + additionKeyValue);
                                }else{
                                    ++paramIndex;
                                    SqlUtils.setPsParam(preparedStatement, paramIndex, row.getColumnList().get(multiGetKeyColumnMetas.get(keyIdx).getColIdx()));
                                }
                            }
                            addedRowCount += 1;
                        }
                    }
                    // addedRowCount counts tuples bound since the last execution. When it reaches
                    // batchSize the statement runs and both counters reset, so the same statement
                    // is reused for the next group.
                    if (addedRowCount % batchSize == 0) {
                        DatasourceType dbType = getBatchRowsDbType(srcBatchRows);
                        addResultSetToBatchRows(preparedStatement.executeQuery(), batchRows, dbType);
                        paramIndex = 0;
                        addedRowCount = 0;
                        preparedStatement.clearParameters();
                    }
                }
            } catch (SQLException e){
                log.warn("failed to get batch rows with multiget", e);
                throw e;
            }
        }
        return batchRows;
    }



    /**
     * @param batchRows
     * @param batchSize
     * BatchRows rows list 根据batchSize分割成一个List<List<rows>>
     * @return
     */
    private static List<List<Row>> splitBatchRows(BatchRows batchRows, int batchSize) {
        // Chunks are subList views of the batch's row list, not copies. For example, 7 rows with
        // batchSize 3 give [0,3), [3,6) and [6,7), while 6 rows give exactly two chunks of 3.
        List<Row> rows = batchRows.getRows();
        List<List<Row>> splitRows = new LinkedList<>();
        int index = 0;
        int count = rows.size();
        while (index < count) {
            if (index + batchSize < count) {
                splitRows.add(rows.subList(index, index + batchSize));
                index += batchSize;
            } else {
                splitRows.add(rows.subList(index, count));
                index = count;
            }

        }
        return splitRows;
    }

    private static void addResultSetToBatchRows(ResultSet resultSet, BatchRows batchRows, DatasourceType dbType) throws SQLException {
        // The result set is closed in finally even when decoding fails. Rows for which RowUtils
        // returns null are dropped.
        try {
            while (resultSet.next()) {
                Row row = RowUtils.getRow(resultSet, dbType);
                if (row != null) {
                    batchRows.addRow(row);
                }
            }
        } finally {
            resultSet.close();
        }
    }


    /**
     * Always the source adapter's type, whichever connection produced the rows being decoded.
     */
    private static DatasourceType getBatchRowsDbType(BatchRows batchRows){
        return batchRows.getOwnerTransRows().getOwnerTaskMeta().getJobMeta().getSourceAdapter().getDataBaseType();
    }



}
