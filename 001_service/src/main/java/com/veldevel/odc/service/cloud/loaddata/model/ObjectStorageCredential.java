package com.veldevel.odc.service.cloud.loaddata.model;

import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration;

import lombok.Data;

/**
 * A user's object storage account and the object (bucket and key) to read.
 */
@Data
public class ObjectStorageCredential {
    private ObjectStorageConfiguration.CloudProvider provider;
    private String endpoint;
    private String region;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucket;
    /**
     * Together with bucket, names the single object that is read.
     */
    private String key;
}
