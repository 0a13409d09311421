/*
 * Compares a batch of migrated source rows with what the target holds and, on a mismatch, applies
 * the job's dirty-row action. check() reads the matching target rows through MultiGetHandler and
 * compares them with TransRowChecker. REMIGRATE rewrites the rows with the job's data writer and
 * rechecks, falling back to skip(). SKIP removes dirty rows while a job-wide budget allows, and
 * otherwise a DefinedException is thrown. The ignored-dirty-row counter in the job statistics is
 * the state shared between tasks, which skip() reads and updates under the class lock.
 */
package com.veldevel.tools.migrator.core.handler;

import com.veldevel.tools.migrator.common.configure.DirtyRowAction;
import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.core.checker.TransRowChecker;
import com.veldevel.tools.migrator.core.data.BatchRows;
import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.meta.TaskMeta;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据核对处理器
 */
public class DataCheckHandler {

    private static final Logger log = LoggerFactory.getLogger(DataCheckHandler.class);

    /**
     * check数据是否一致
     *
     * @param sourceTransRows
     */
    public static boolean check(TransRows sourceTransRows) throws SQLException {
        // 源端没有记录时直接返回true
        if (sourceTransRows.getRowCount() == 0) {
            return true;
        }

        // Target rows are fetched only when the source batch has rows; a match returns true
        // without consulting the dirty-row action.
        TransRows targetTransRows = MultiGetHandler.multiGetTargetTransRows(sourceTransRows);
        if (TransRowChecker.check(sourceTransRows, targetTransRows)) {
            return true;
        }

        TaskMeta ownerTaskMeta = sourceTransRows.getOwnerTaskMeta();
        DirtyRowAction dirtyRowAction = ownerTaskMeta.getJobMeta().getJobParameter().getDirtyRowAction();
        // REMIGRATE never raises: if both remigration and skipping fail, the result is false. SKIP
        // has no break, so a skip over budget falls into RAISE_ERROR and throws.
        switch (dirtyRowAction) {
            case REMIGRATE:
                if (remigrate(sourceTransRows)) {
                    return true;
                }
                return skip(sourceTransRows);
            case SKIP:
                if (skip(sourceTransRows)) {
                    return true;
                }
            case RAISE_ERROR:
                throwError();
        }
        // Reached only for an action that none of the cases name, since throwError() always
        // throws.
        throw new UnExpectedException();
    }

    private static void throwError() {
        throw new DefinedException(ErrorCode.DATA_CHECK_NOT_PASS);
    }

    // Synchronized so that tasks skipping at once cannot both pass the budget check.
    private static synchronized boolean skip(TransRows transRows) {
        // Dirty rows are removed from every batch before the budget test, so they are gone even
        // when false is returned. The budget is the allowed maximum minus rows already ignored:
        // with a maximum of 100, 90 already ignored and 8 dirty here, 8 <= 10 passes and the
        // ignored count becomes 98.
        long dirtyRowCount = 0L;

        PrimaryKey min = transRows.getMinPrimaryKey();
        PrimaryKey max = transRows.getMaxPrimaryKey();

        for (BatchRows batchRows : transRows.getBatchRowsList()) {
            dirtyRowCount += batchRows.removeDirtyRow();
        }
        JobMeta jobMeta = transRows.getOwnerTaskMeta().getJobMeta();
        if (dirtyRowCount <= jobMeta.getJobParameter().getMaxAllowedDirtyRowCount()
            - jobMeta.getJobStatistic().getIgnoredDirtyRowCount().get()) {
            log.warn("Skip {} dirty rows from {} to {},current dirty row count = {}", dirtyRowCount, min, max,
                jobMeta.getJobStatistic().getDirtyRowCount().get());
            jobMeta.getJobStatistic().addIgnoredDirtyRowCount(dirtyRowCount);
            return true;
        } else {
            log.warn("Skip {} dirty rows from {} to {},exceed max allowed dirty row count, {}/{}", dirtyRowCount, min,
                max,
                jobMeta.getJobStatistic().getDirtyRowCount().get(),
                jobMeta.getJobParameter().getMaxAllowedDirtyRowCount());
            return false;
        }
    }

    /**
     * Rewrites the whole batch to the target, then runs at most two re-read-and-compare rounds,
     * sleeping one second between them only while a batch is still dirty. An error in the last
     * round is rethrown into the outer catch, so every failure path ends in false rather than an
     * exception.
     */
    private static boolean remigrate(TransRows srcTransRows) {
        try {
            srcTransRows.getOwnerTaskMeta().getJobMeta().getDataWriter().write(srcTransRows);
            // 重新校验两次，查看数据是否一致
            int retryTimes = 2;
            for (int retryCount = 0; retryCount < retryTimes; retryCount++) {
                try {
                    TransRows tgtTransRows = MultiGetHandler.multiGetTargetTransRows(srcTransRows);
                    if (TransRowChecker.check(srcTransRows, tgtTransRows)) {
                        log.info("Remigration succeeded and consistency check passed,primary key from {} to {}.",
                                srcTransRows.getMinPrimaryKey(), srcTransRows.getMaxPrimaryKey());
                        return true;
                    } else {
                        log.warn("Remigration succeeded but data is not match,will retry after 1 seconds");
                    }
                } catch (Exception e) {
                    if (retryCount >= retryTimes - 1) {
                        log.warn("Some error occurs when remigrate unmatched rows and this is the last round.", e);
                        throw e;
                    } else {
                        log.warn("Some error occurs when remigrate unmatched rows.", e);
                    }
                }
                if (srcTransRows.hasDirtyBatch() && retryCount + 1 < retryTimes) {
                    log.warn("Data is still not match,will retry after 1 seconds.");
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        log.info("Task is interrupted,remigrate will exit.");
                        // The flag is restored so the task's runner stops after this batch.
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            // 重新迁移异常时直接忽略
            log.warn("Remigrate rows failed and ignore it now,errorMsg={}", e.getMessage());
            return false;
        }
    }

}
