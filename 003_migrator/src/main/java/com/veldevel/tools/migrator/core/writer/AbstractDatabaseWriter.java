/*
 * Writes migrated rows into a JDBC target through prepared statements whose SQL text subclasses
 * build, along with the set of error codes that mean a duplicate key. write runs the loop over all
 * batches through HandlerUtils.runWithRetry, opening one connection per batch. writeBatchRows
 * picks a path from the job's insert action: an upsert statement, or a plain batched insert that
 * falls back to row-by-row inserts when a batch hits a duplicate key. In that fallback, duplicates
 * are skipped and counted only under INSERT_IGNORE, and the writer closes the data source it was
 * given.
 */
package com.veldevel.tools.migrator.core.writer;

import com.veldevel.tools.migrator.common.enums.MigrationInsertAction;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.core.data.BatchRows;
import com.veldevel.tools.migrator.core.data.Row;
import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.handler.HandlerUtils;
import com.veldevel.tools.migrator.core.meta.TaskMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 基于 JDBC 的数据写入
 */
public abstract class AbstractDatabaseWriter extends AbstractDataWriter {

    private static final Logger log = LoggerFactory.getLogger(AbstractDatabaseWriter.class);
    private DataSourceAdapter datasource;

    public AbstractDatabaseWriter(DataSourceAdapter datasource) {
        this.datasource = datasource;
    }

    @Override
    public void write(TransRows rows) throws SQLException {
        // An empty TransRows returns before any connection is opened.
        if (rows.getRowCount() == 0) {
            return;
        }
        HandlerUtils.runWithRetry(() -> {
            // Batches are walked from the last index down to zero. Each batch gets its own
            // connection, which try-with-resources closes before the next batch starts.
            for (int i = rows.getBatchRowsCount() - 1; i >= 0; i--) {
                try (Connection conn = datasource.getConnectionForWrite()) {
                    writeBatchRows(conn, rows.getOwnerTaskMeta(), rows.getBatchRows(i));
                }
            }
            return null;
        });
    }

    protected void writeBatchRows(Connection conn, TaskMeta taskMeta, BatchRows batchRows) throws SQLException {
        // The insert action and batch size come from the job meta reached through the batch's
        // owner, not from the taskMeta argument.
        MigrationInsertAction insertStrategy = batchRows.getOwnerTransRows().getOwnerTaskMeta().getJobMeta().getJobParameter().getMigrationInsertAction();
        int writeBatchSize = batchRows.getOwnerTransRows().getOwnerTaskMeta().getJobMeta().getWriterBatchSize();
        // The upsert path has no fallback, so any SQLException it raises propagates to write.
        if (insertStrategy == MigrationInsertAction.INSERT_DUPLICATE_UPDATE) {
            writeBatchRowsByDuplicateUpdate(conn, taskMeta, batchRows, writeBatchSize);
        } else {
            //1. 首先使用【批量insert】
            try {
                writeBatchRows(conn, taskMeta, batchRows, writeBatchSize);
            } catch (SQLException e) {
                // Only the subclass's duplicate-key codes trigger the fallback, which reruns every
                // row of this batch from the start, one at a time.
                if (getDuplicateErrorCodes().contains(e.getErrorCode())) {
                    //2. 如果是唯一键冲突，降级为 【单条insert】
                    writeBatchRowsBySingleInsert(conn, taskMeta, batchRows, insertStrategy);
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Sends the rows in chunks of writeBatchSize. For example, 2500 rows with a size of 1000
     * execute after rows 1000 and 2000, and then at the last row. writeBatchSize must be positive,
     * because zero makes the modulo throw ArithmeticException, and an empty row list executes
     * nothing.
     */
    protected void writeBatchRows(Connection conn, TaskMeta taskMeta, BatchRows batchRows, long writeBatchSize) throws SQLException {
        List<Row> rows = batchRows.getRows();
        final TableMeta tgtTableMeta = taskMeta.getJobMeta().getTargetTableMeta();
        // The table name and schema come from the job's target table meta, while the column list
        // comes from the batch's own table meta.
        String writeSql = generateWriteStmt(tgtTableMeta.getSchema(), tgtTableMeta.getName(), batchRows.getTableMeta().getColumnMetas());
        try (PreparedStatement preparedStatement = conn.prepareStatement(writeSql)) {
            for (int i = 0; i < rows.size(); i++) {
                SqlUtils.setPreparedStatement(preparedStatement, rows.get(i));
                preparedStatement.addBatch();
                if ((i + 1) % writeBatchSize == 0 || i == rows.size() - 1) {
                    preparedStatement.executeBatch();
                    preparedStatement.clearBatch();
                }
            }

        }
    }

    /**
     * Executes each row on its own. Under INSERT_IGNORE a duplicate is logged, counted and added
     * to the job's unmatched row count. Any other error, or a duplicate under another action, is
     * rethrown and leaves the remaining rows unwritten.
     */
    protected void writeBatchRowsBySingleInsert(Connection conn, TaskMeta taskMeta, BatchRows batchRows, MigrationInsertAction insertStrategy) throws SQLException {
        List<Row> rows = batchRows.getRows();
        TableMeta tgtTableMeta = taskMeta.getJobMeta().getTargetTableMeta();
        String writeSql = generateWriteStmt(tgtTableMeta.getSchema(), tgtTableMeta.getName(), batchRows.getTableMeta().getColumnMetas());
        int duplicatedCount = 0;
        try (PreparedStatement preparedStatement = conn.prepareStatement(writeSql);) {
            int singleInsertTotal = rows.size();
            for (Row row : rows) {
                SqlUtils.setPreparedStatement(preparedStatement, row);
                try {
                    preparedStatement.execute();
                } catch (SQLException e) {
                    if (getDuplicateErrorCodes().contains(e.getErrorCode()) && insertStrategy == MigrationInsertAction.INSERT_IGNORE) {
                        log.info("Duplicate key found,table={},primaryKey={}", taskMeta.getJobMeta().getTargetTableMeta().getName(), row.getPrimaryKey());
                        duplicatedCount++;
                        taskMeta.getJobMeta().getJobStatistic().addUnMatchedRowCount(1);
                    } else {
                        throw e;
                    }
                }
                // This logs after every row: count is the batch size and duplicatedCount is the
                // running total so far.
                log.info("Try single insert lines,count={},duplicatedCount={}]", singleInsertTotal, duplicatedCount);
            }
        }
    }

    /**
     * Uses the same chunking as the plain batch path, but with the upsert statement, and logs the
     * SQL when the job asks for SQL tracing.
     */
    protected void writeBatchRowsByDuplicateUpdate(Connection conn, TaskMeta taskMeta, BatchRows batchRows, long writeBatchSize) throws SQLException {
        List<Row> rows = batchRows.getRows();
        final TableMeta tgtTableMeta = taskMeta.getJobMeta().getTargetTableMeta();
        String writeSql = generateInsertOnDuplicatedUpdateStmt(tgtTableMeta.getSchema(),
                tgtTableMeta.getName(), batchRows.getTableMeta().getColumnMetas());
        if (taskMeta.getJobMeta().getNeedPrintSqlTrace()) {
            log.info("getBatchWriteSqlByUpdate = " + writeSql);
        }

        try (PreparedStatement preparedStatement = conn.prepareStatement(writeSql)) {
            for (int i = 0; i < rows.size(); i++) {
                SqlUtils.setPreparedStatement(preparedStatement, rows.get(i));
                preparedStatement.addBatch();
                if ((i + 1) % writeBatchSize == 0 || i == rows.size() - 1) {
                    preparedStatement.executeBatch();
                    preparedStatement.clearBatch();
                }
            }
        }
    }

    @Override
    public void close() {
        if (datasource != null) {
            datasource.closeDataSource();
        }
    }

    /**
     * These codes are used twice: to decide on the single-insert fallback, and to decide which
     * rows INSERT_IGNORE may skip.
     */
    protected abstract Set<Integer> getDuplicateErrorCodes();

    protected abstract String generateWriteStmt(String schemaName, String tableName, List<ColumnMeta> columns);

    protected abstract String generateInsertOnDuplicatedUpdateStmt(String schemaName, String tableName, List<ColumnMeta> columns);

}
