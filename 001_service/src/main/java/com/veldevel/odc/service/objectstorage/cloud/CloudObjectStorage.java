package com.veldevel.odc.service.objectstorage.cloud;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.veldevel.odc.service.objectstorage.cloud.model.StorageObject;

/**
 * Reads objects from a bucket of an object storage service.
 */
public interface CloudObjectStorage {

    /**
     * Reads the object's metadata, such as its size, without fetching its content.
     */
    ObjectMetadata getObjectMetadata(String bucketName, String key);

    /**
     * The caller closes the returned object's content.
     */
    StorageObject getObject(String bucketName, String key);
}
