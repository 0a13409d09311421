/*
 * Checks that WriteDataFromRecordRunner and DeleteDataFromRecordRunner, given one TransRows in
 * their read tunnel, each put that same object into their write tunnel during one synchronous
 * call.
 */
package com.veldevel.tools.migrator.core.runner;

import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.core.meta.JobMeta;
import com.veldevel.tools.migrator.core.tunnel.BufferTunnel;
import com.veldevel.tools.migrator.core.writer.IDataWriter;

import java.util.List;

import org.junit.jupiter.api.Test;

class RecordRunnerTest {

    /**
     * A writer whose methods all do nothing, so the write runner can run without a database.
     */
    private static final IDataWriter NO_WRITE = new IDataWriter() {
        @Override
        public void write(TransRows rows) {
        }

        @Override
        public void close() {
        }

        @Override
        public void init(String tableName) {
        }
    };

    @Test
    void writeAndDeleteRunnersHandTheBatchToTheNextStage() throws Exception {
        JobMeta jobMeta = new JobMeta();
        for (CommonRunner<TransRows, TransRows> runner : List.of(new WriteDataFromRecordRunner(NO_WRITE),
            new DeleteDataFromRecordRunner())) {
            // Fresh tunnels for each runner, so the second runner cannot see what the first one
            // passed on.
            BufferTunnel<TransRows> in = new BufferTunnel<>(jobMeta);
            BufferTunnel<TransRows> next = new BufferTunnel<>(jobMeta);
            TransRows rows = new TransRows();
            // Queued before call, which runs on this thread and returns before the assertion.
            in.put(rows);
            runner.setReadTunnel(in);
            runner.setWriteTunnel(next);

            runner.call();

            // assertSame proves that the batch handed on is the same instance, not a rebuilt one.
            assertSame(rows, next.take());
        }
    }
}
