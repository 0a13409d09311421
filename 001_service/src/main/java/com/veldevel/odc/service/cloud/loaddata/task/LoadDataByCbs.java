package com.veldevel.odc.service.cloud.loaddata.task;

import com.veldevel.odc.service.cloud.loaddata.accessor.SimpleDBSchemaAccessor;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataConfiguration;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Submits the load to the CBS service under the configured cbs key.
 */
public class LoadDataByCbs implements RecordLoadTask {

    private final Long id;
    private final LoadDataConfiguration config;
    private final String logPath;
    private final SimpleDBSchemaAccessor accessor;
    private final String cbsKey;

    public LoadDataByCbs(long id, LoadDataConfiguration config, String logPath, SimpleDBSchemaAccessor accessor,
            String cbsKey) {
        this.id = id;
        this.config = config;
        this.logPath = logPath;
        this.accessor = accessor;
        this.cbsKey = cbsKey;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Context submit(ThreadPoolTaskExecutor taskExecutor) {
        // submitting to the CBS service is not part of this build yet
        throw new UnsupportedOperationException("Loading through CBS is not available yet");
    }
}
