/*
 * Reads one task's share of the source table in key-range steps. A KeyReadIterator, chosen for the
 * source database type and seeded with the task's partition and its min, max and cursor keys,
 * yields cursor ranges. DataReadHandler scans each range into a TransRows batch. Callers build the
 * object through buildDataReadIterator, since the constructor is private, then call getNext until
 * isEnd is true. Each batch that holds rows also updates the generator's min and max keys for the
 * partition.
 */
package com.veldevel.tools.migrator.core.handler;

import com.veldevel.tools.migrator.common.element.CursorRange;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.core.data.Row;
import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.handler.keyReadIterator.KeyReadIterator;
import com.veldevel.tools.migrator.core.handler.keyReadIterator.KeyReadIteratorFactory;
import com.veldevel.tools.migrator.core.meta.BoundPrimaryKey;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataReadIterator {

    private static final Logger log = LoggerFactory.getLogger(DataReadIterator.class);
    private KeyReadIterator keyReadIterator = null;
    private TaskMeta taskMeta = null;

    private DataReadIterator() {
    }

    /**
     * Every setter runs before init, so the iterator is fully configured when init reads the
     * task's partition name and its min, max and cursor primary keys. taskMeta is kept because
     * getNext needs it for each scan.
     */
    public static DataReadIterator buildDataReadIterator(TaskMeta taskMeta) throws SQLException {
        DataReadIterator dataReadIterator = new DataReadIterator();
        dataReadIterator.keyReadIterator = KeyReadIteratorFactory.getKeyReadIterator(taskMeta.getJobMeta().getSourceAdapter().getDataBaseType());
        dataReadIterator.keyReadIterator.setTableMeta(taskMeta.getJobMeta().getSourceTableMeta());
        dataReadIterator.keyReadIterator.setDatasource(taskMeta.getJobMeta().getSourceAdapter());
        dataReadIterator.keyReadIterator.setBatchSize(taskMeta.getJobMeta().getReaderBatchSize());
        dataReadIterator.keyReadIterator.setPrintSqlTrace(taskMeta.getJobMeta().getNeedPrintSqlTrace());
        dataReadIterator.keyReadIterator.setHint(getHint(taskMeta.getJobMeta().getSourceAdapter().getDataBaseType()));
        dataReadIterator.keyReadIterator.setJoinConditions(taskMeta.getJobMeta().getJobParameter().getJoinConditions());
        dataReadIterator.taskMeta = taskMeta;
        dataReadIterator.keyReadIterator.init(
                taskMeta.getPartitionName(),
                taskMeta.getMinPrimaryKey(),
                taskMeta.getMaxPrimaryKey(),
                taskMeta.getCursorPrimaryKey());
        return dataReadIterator;
    }

    /*
    读取下一批
     */
    public TransRows getNext() throws SQLException {
        TransRows transRows = null;
        // Keeps pulling ranges until one scan returns a batch or the key iterator ends. A null
        // return therefore means the end was reached with no further batch. A null range is only
        // logged, and the loop moves on to the next range.
        while (!keyReadIterator.isEnd() && transRows == null) {
            CursorRange cursorRange = keyReadIterator.getNext();
            if (cursorRange != null) {
                transRows = DataReadHandler.scan(taskMeta,
                        taskMeta.getJobMeta().getSourceTableMeta().getName(),
                        taskMeta.getJobMeta().getSourceAdapter(),
                        cursorRange.getLowerBound(),
                        cursorRange.getUpperBound(),
                        keyReadIterator.getBatchSize(),
                        getHint(taskMeta.getJobMeta().getSourceAdapter().getDataBaseType()));
                if (transRows != null) {
                    // The batch carries the upper bound of the range just scanned as its cursor
                    // key.
                    transRows.setCursorKey(keyReadIterator.getLastUpperBound());
                    //设置游标
                    List<Row> rows = transRows.getBatchRows(0).getRows();
                    // The first and last rows of the first batch give this task index's min and
                    // max keys for the partition. An empty scan leaves the generator unchanged.
                    if(transRows.getRowCount() > 0) {
                        taskMeta.getJobMeta().getGenerator().setPartitionMinKey(
                                keyReadIterator.getPartitionName(),
                                new BoundPrimaryKey(taskMeta.getTaskIndex(), rows.get(0).getPrimaryKey()));
                        taskMeta.getJobMeta().getGenerator().setPartitionMaxKey(
                                keyReadIterator.getPartitionName(),
                                new BoundPrimaryKey(taskMeta.getTaskIndex(), rows.get(rows.size()-1).getPrimaryKey()));
                    }
                }
            } else {
                log.info(String.format("cursor range is empty, taskMeta = %s", taskMeta.getTaskIndex()));
            }
        }
        return transRows;
    }

    public boolean isEnd(){
        return keyReadIterator.isEnd();
    }

    /**
     * The same hint goes to the iterator at build time and to every scan. OB_ORACLE and OB_MYSQL
     * get the hint text; every other type falls through to the final return with no hint text.
     */
    private static String getHint(DatasourceType dbType) {
        switch (dbType) {
            case OB_ORACLE:
            case OB_MYSQL:
                return "/*+ READ_CLUSTER(SLAVE), READ_CONSISTENCY(WEAK), NO_REWRITE */";
            default:
                break;
        }
        return "";
    }


}
