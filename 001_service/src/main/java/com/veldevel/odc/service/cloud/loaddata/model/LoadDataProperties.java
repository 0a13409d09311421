/*
 * Spring configuration bean with load-data limits read from cloud.load-data.* properties and
 * rebuilt on refresh under @RefreshScope. Each placeholder default equals its field initializer,
 * so a value is the same whether or not the property is set.
 */
package com.veldevel.odc.service.cloud.loaddata.model;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

import lombok.Data;

@RefreshScope
@Configuration
@Data
public class LoadDataProperties {

    /**
     * Used as-is when the property is absent.
     */
    @Value("${cloud.load-data.cbs-key:changeme}")
    private String cbsKey;

    @Value("${cloud.load-data.local-load-threads:1}")
    private int localLoadThreads = 1;

    /**
     * The 10240 default equals 10 * 1024 MB.
     */
    @Value("${cloud.load-data.max-file-size-from-object-storage-megabyte:10240}")
    private long maxFileSizeFromObjectStorageMegabyte = 10 * 1024L;

    @Value("${cloud.load-data.max-load-data-task-count:100}")
    private long maxLoadDataTaskCount = 100;

    @Value("${cloud.load-data.max-wait-task-count:200}")
    private long maxWaitTaskCount = 200;

    @Value("${cloud.load-data.max-load-buffer-size:100000}")
    private int maxLoadBufferSize = 100_000;
}
