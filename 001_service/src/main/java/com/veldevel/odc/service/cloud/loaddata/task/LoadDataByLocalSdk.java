/*
 * Runs a load inside this service. submit creates a new target table if asked and builds the load
 * parameters. It then hands a LoadClient's load to the executor, wrapped in a Context that reads
 * the client's per-object statuses while the load runs.
 */
package com.veldevel.odc.service.cloud.loaddata.task;

import com.veldevel.odc.service.cloud.loaddata.accessor.SimpleDBSchemaAccessor;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataConfiguration;
import com.veldevel.tools.loaddump.client.LoadClient;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Loads the CSV in this process with the loaddump loader, on the given executor.
 */
@AllArgsConstructor
public class LoadDataByLocalSdk implements RecordLoadTask {

    @Getter
    private final Long id;
    private final LoadDataConfiguration config;
    private final String logPath;
    private final SimpleDBSchemaAccessor accessor;
    private final int threads;
    private final int maxLoadBufferSize;

    /**
     * Void task: every collaborator is null and threads and buffer size are zero, so submit
     * returns before touching any of them.
     */
    public LoadDataByLocalSdk(long id) {
        this(id, null, null, null, 0, 0);
    }

    /**
     * Creates a new table first; the void task, which has no configuration, loads nothing.
     */
    @Override
    public Context submit(ThreadPoolTaskExecutor taskExecutor) {
        if (config == null) {
            // An empty result list with an already finished future makes Context.getStatus report
            // DONE.
            return new Context(CompletableFuture.completedFuture(null), Collections::emptyList);
        }
        accessor.prepareTable(config);
        LoadClient client =
                new LoadClient(new LoadParameterGenerator(config, logPath).generate(), threads, maxLoadBufferSize);
        return new Context(taskExecutor.submit(client::load), client::getObjectStatuses);
    }
}
