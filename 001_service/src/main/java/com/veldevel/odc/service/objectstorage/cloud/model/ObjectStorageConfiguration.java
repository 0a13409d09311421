package com.veldevel.odc.service.objectstorage.cloud.model;

import lombok.Data;

/**
 * An object storage account: provider, address, keys and bucket.
 */
@Data
public class ObjectStorageConfiguration {
    private CloudProvider cloudProvider;
    private String endpoint;
    /**
     * LoadClient sets this only for AWS; an OSS account is located by its endpoint alone.
     */
    private String region;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucketName;

    public enum CloudProvider {
        ALIBABA_CLOUD,
        AWS
    }
}
