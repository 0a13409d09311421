/*
 * Compares a whole transfer's source and target data batch by batch, pairing batches by their list
 * position. BatchRowChecker runs on each pair and marks the dirty rows on the source batches. The
 * dirty counts of the failing batches are summed and added to the job statistics, which are
 * reached through the source's task meta. The result is true only when no row in any batch was
 * dirty.
 */
package com.veldevel.tools.migrator.core.checker;

import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.core.data.BatchRows;
import com.veldevel.tools.migrator.core.data.TransRows;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransRowChecker {
  private static final Logger log = LoggerFactory.getLogger(TransRowChecker.class);
    public static boolean check(TransRows source, TransRows target) {
        List<BatchRows> srcBatchRowsList = source.getBatchRowsList();
        List<BatchRows> targetBatchRowsList = target.getBatchRowsList();
        // 源端和目标端的批次数必须一致
        if (srcBatchRowsList.size() != targetBatchRowsList.size()) {
            throw new UnExpectedException("Source batch count is not match");
        }
        long dirtyRowCount = 0;
        for (int i = 0; i < srcBatchRowsList.size(); i++) {
            BatchRows srcBatchRows = srcBatchRowsList.get(i);
            BatchRows tgtBatchRows = targetBatchRowsList.get(i);
            // A batch that passes has set its dirty count to zero, so only failing batches add to
            // the sum.
            if (!BatchRowChecker.check(srcBatchRows, tgtBatchRows)) {
                dirtyRowCount += srcBatchRows.getDirtyRowCount();
            }
        }
        source.getOwnerTaskMeta().getJobMeta().getJobStatistic().addDirtyRowCount(dirtyRowCount);
        return dirtyRowCount == 0;
    }
}
