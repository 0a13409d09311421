/*
 * Migrates data in two stages. Reader runners take shard tasks from the TaskTunnel and pass
 * records into a WriteTunnel. Writer runners drain that tunnel through the JobMeta's data writer.
 * When that writer is an AbstractFileSystemDataWriter, only one writer runner starts, whatever the
 * writer task count. Each timer round reports on the WriteTunnel and updates its rate limit.
 */
package com.veldevel.tools.migrator.job;

import com.veldevel.tools.migrator.core.runner.ReadDataFromTaskRunner;
import com.veldevel.tools.migrator.core.runner.WriteDataFromRecordRunner;
import com.veldevel.tools.migrator.core.tunnel.WriteTunnel;
import com.veldevel.tools.migrator.core.writer.AbstractFileSystemDataWriter;

public class MigrateJob extends AbstractJob {

    // data write 的所有 shard info 队列
    private WriteTunnel writeTunnel = null;

    @Override
    void processJobInternal() {
        // Created before the readers are submitted, because they write into it and doTimerTask
        // reads it.
        writeTunnel = new WriteTunnel(jobMeta);

        // Read by shard.
        for (int i = 0; i < jobMeta.getReaderTaskCount(); ++i) {
            ReadDataFromTaskRunner readDataFromTaskRunner = new ReadDataFromTaskRunner();
            readDataFromTaskRunner.setReadTunnel(taskTunnel);
            readDataFromTaskRunner.setWriteTunnel(writeTunnel);
            readDataFromTaskRunner.setName("Job-" + jobMeta.getJobId() + "-MigrateReader-" + i);
            childRunners.add(getExecutorService().submit(readDataFromTaskRunner));
        }

        for (int i = 0; i < jobMeta.getWriterTaskCount(); ++i) {
            // With a writer count of 4 and a file-system writer, i=0 submits a runner and i=1
            // breaks, so exactly one writer runs.
            if (jobMeta.getDataWriter() instanceof AbstractFileSystemDataWriter) {
                // 文件系统只使用单线程写数据
                if (i > 0) {
                    break;
                }
            }
            // Each writer runner gets the writer returned by getDataWriter and reads from the same
            // WriteTunnel.
            WriteDataFromRecordRunner writeDataFromRecordRunner = new WriteDataFromRecordRunner(jobMeta.getDataWriter());
            writeDataFromRecordRunner.setReadTunnel(writeTunnel);
            writeDataFromRecordRunner.setName("Job-" + jobMeta.getJobId() + "-MigrateWriter-" + i);
            childRunners.add(getExecutorService().submit(writeDataFromRecordRunner));
        }
    }

    @Override
    void doTimerTask() {
        // Report here for displaying different job status.
        writeTunnel.report();

        writeTunnel.updateRateLimit();
    }
}
