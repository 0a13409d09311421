/*
 * Deletes data in three stages linked by tunnels. Reader runners take shard tasks from the
 * TaskTunnel and pass records to a CheckTunnel. Checker runners take them from the CheckTunnel and
 * forward them to a DeleteTunnel. Deleter runners then remove them. The reader and checker stages
 * both size themselves by getReaderTaskCount, and the deleter stage uses getWriterTaskCount. Each
 * timer round reports on and updates the rate limits of both tunnels.
 */
package com.veldevel.tools.migrator.job;

import com.veldevel.tools.migrator.core.runner.CheckDataFromRecordRunner;
import com.veldevel.tools.migrator.core.runner.DeleteDataFromRecordRunner;
import com.veldevel.tools.migrator.core.runner.ReadDataFromTaskRunner;
import com.veldevel.tools.migrator.core.tunnel.CheckTunnel;
import com.veldevel.tools.migrator.core.tunnel.DeleteTunnel;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteJob extends AbstractJob {
    private static final Logger log = LoggerFactory.getLogger(DeleteJob.class);
    private CheckTunnel checkTunnel = null;
    private DeleteTunnel deleteTunnel = null;

    @Override
    void processJobInternal() {
        // Both tunnels must exist before the runners below are wired to them, and before
        // doTimerTask first reads them.
        checkTunnel = new CheckTunnel(jobMeta);
        deleteTunnel = new DeleteTunnel(jobMeta);

        // Read by shard.
        for (int i = 0; i < jobMeta.getReaderTaskCount(); ++i) {
            ReadDataFromTaskRunner readDataFromTaskRunner = new ReadDataFromTaskRunner();
            readDataFromTaskRunner.setReadTunnel(taskTunnel);
            readDataFromTaskRunner.setWriteTunnel(checkTunnel);
            readDataFromTaskRunner.setName("Job-" + jobMeta.getJobId() + "-DeleteReader-" + i);
            childRunners.add(getExecutorService().submit(readDataFromTaskRunner));
        }

        // Check data and do check point.
        for (int i = 0; i < jobMeta.getReaderTaskCount(); ++i) {
            CheckDataFromRecordRunner checkDataFromRecordRunner = new CheckDataFromRecordRunner();
            checkDataFromRecordRunner.setReadTunnel(checkTunnel);
            // Unlike in CheckJob, checkers here forward records to the DeleteTunnel, so only
            // records that pass the check stage reach the deleters.
            checkDataFromRecordRunner.setWriteTunnel(deleteTunnel);
            checkDataFromRecordRunner.setName("Job-" + jobMeta.getJobId() + "-DeleteChecker-" + i);
            childRunners.add(getExecutorService().submit(checkDataFromRecordRunner));
        }

        // Delete data and record status.
        for (int i = 0; i < jobMeta.getWriterTaskCount(); ++i) {
            DeleteDataFromRecordRunner deleteDataFromRecordRunner = new DeleteDataFromRecordRunner();
            deleteDataFromRecordRunner.setReadTunnel(deleteTunnel);
            deleteDataFromRecordRunner.setName("Job-" + jobMeta.getJobId() + "-DeleteDeleter-" + i);
            childRunners.add(getExecutorService().submit(deleteDataFromRecordRunner));
        }
    }

    @Override
    public void processAfterJobFinished() {
        // The base method runs first, filling empty partitions with empty key bounds before the
        // temporary-table step below.
        super.processAfterJobFinished();
        // Attempts the drop only when the delete flag is on and the temporary table name is
        // non-empty and starts with "bak_odc".
        if (jobMeta.getJobParameter().isDeleteTempTableAfterDelete() && StringUtils.isNotEmpty(jobMeta.getJobParameter().getTempTableName())
                && jobMeta.getJobParameter().getTempTableName().startsWith("bak_odc")) {
            try (Connection conn = jobMeta.getSourceAdapter().getConnection(); PreparedStatement ps = conn.prepareStatement("DROP TABLE" +
                    SqlUtils.quoteIdentifier(jobMeta.getJobParameter().getTempTableName(), jobMeta.getSourceAdapter().getDataBaseType()))) {
                ps.execute();
                log.info("Delete temporary table success,tempTableName={}", jobMeta.getJobParameter().getTempTableName());
            } catch (Exception e) {
                // A failure here is logged as a warning and does not fail the job.
                log.warn("Delete temporary table failed,tempTableName={},errorMsg={}", jobMeta.getJobParameter().getTempTableName(), e.getMessage());
            }
        }
    }

    @Override
    void doTimerTask() {
        // Report here for displaying different job status.
        checkTunnel.report();
        // Reports both tunnels in each round so the status of each stage can be told apart.
        deleteTunnel.report();

        checkTunnel.updateRateLimit();
        deleteTunnel.updateRateLimit();
    }
}
