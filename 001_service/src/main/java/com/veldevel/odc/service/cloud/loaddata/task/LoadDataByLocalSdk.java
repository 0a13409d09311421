package com.veldevel.odc.service.cloud.loaddata.task;

import com.veldevel.odc.service.cloud.loaddata.accessor.SimpleDBSchemaAccessor;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataConfiguration;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Loads the CSV in this process with the loaddump loader.
 */
public class LoadDataByLocalSdk implements RecordLoadTask {

    private final Long id;
    private final LoadDataConfiguration config;
    private final String logPath;
    private final SimpleDBSchemaAccessor accessor;
    private final int threads;
    private final int maxLoadBufferSize;

    public LoadDataByLocalSdk(long id) {
        this(id, null, null, null, 0, 0);
    }

    public LoadDataByLocalSdk(long id, LoadDataConfiguration config, String logPath, SimpleDBSchemaAccessor accessor,
            int threads, int maxLoadBufferSize) {
        this.id = id;
        this.config = config;
        this.logPath = logPath;
        this.accessor = accessor;
        this.threads = threads;
        this.maxLoadBufferSize = maxLoadBufferSize;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Context submit(ThreadPoolTaskExecutor taskExecutor) {
        // the loaddump loader that runs the load is not part of this build yet
        throw new UnsupportedOperationException("Local CSV loading is not available yet");
    }
}
