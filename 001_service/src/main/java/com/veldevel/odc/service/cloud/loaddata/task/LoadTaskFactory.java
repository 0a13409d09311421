/*
 * Chooses and builds the record-load task for one load job, giving each task it builds the same
 * id, configuration, log path and schema accessor. generate runs the load locally, with the thread
 * count and buffer limit from the properties, when the CBS key is the placeholder. For any other
 * key it builds a CBS-backed task. A static method builds a task from the id alone.
 */
package com.veldevel.odc.service.cloud.loaddata.task;

import com.veldevel.odc.service.cloud.loaddata.accessor.SimpleDBSchemaAccessor;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataConfiguration;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataProperties;

public class LoadTaskFactory {

    private final long id;
    private final LoadDataConfiguration loadConfig;
    private final String logPath;
    private final SimpleDBSchemaAccessor accessor;

    public LoadTaskFactory(long id, LoadDataConfiguration loadConfig, String logPath,
            SimpleDBSchemaAccessor accessor) {
        this.id = id;
        this.loadConfig = loadConfig;
        this.logPath = logPath;
        this.accessor = accessor;
    }

    public static LoadDataByLocalSdk generateVoidTask(long id) {
        return new LoadDataByLocalSdk(id);
    }

    public RecordLoadTask generate(LoadDataProperties properties) {
        String cbsKey = properties.getCbsKey();
        // the placeholder key means no cbs is configured, so load locally
        if (cbsKey.equalsIgnoreCase("changeme")) {
            return generateSimpleLoadTask(properties.getLocalLoadThreads(), properties.getMaxLoadBufferSize());
        }
        return generateLoadTaskByCbs(cbsKey);
    }

    public LoadDataByLocalSdk generateSimpleLoadTask(int threads, int maxLoadBufferSize) {
        return new LoadDataByLocalSdk(id, loadConfig, logPath, accessor, threads, maxLoadBufferSize);
    }

    public LoadDataByCbs generateLoadTaskByCbs(String cbsKey) {
        return new LoadDataByCbs(id, loadConfig, logPath, accessor, cbsKey);
    }

}
