package com.veldevel.odc.service.objectstorage.cloud.client;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.SdkClientException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.veldevel.odc.service.objectstorage.cloud.CloudObjectStorage;
import com.veldevel.odc.service.objectstorage.cloud.model.StorageObject;

import java.util.function.Supplier;

/**
 * Object storage reached through the S3 API.
 */
public class CloudClient implements CloudObjectStorage {

    private final AmazonS3 s3;

    public CloudClient(AmazonS3 s3) {
        this.s3 = s3;
    }

    @Override
    public ObjectMetadata getObjectMetadata(String bucketName, String key) {
        return call(() -> s3.getObjectMetadata(bucketName, key));
    }

    @Override
    public StorageObject getObject(String bucketName, String key) {
        // The content stream stays open; whoever receives the StorageObject must close it.
        return call(() -> new StorageObject(s3.getObject(bucketName, key).getObjectContent()));
    }

    /**
     * A refusal from the service (e.g. no such key) passes as it is; a request that got no answer
     * becomes a CloudException.
     */
    private <T> T call(Supplier<T> request) {
        try {
            return request.get();
        } catch (AmazonServiceException e) {
            // AmazonServiceException extends SdkClientException, so this catch must come first or
            // service refusals would be wrapped too.
            throw e;
        } catch (SdkClientException e) {
            // Covers failures where no usable answer arrived, such as network errors. The message
            // keeps the SDK's text.
            throw new CloudException("Failed to reach object storage: " + e.getMessage(), e);
        }
    }
}
