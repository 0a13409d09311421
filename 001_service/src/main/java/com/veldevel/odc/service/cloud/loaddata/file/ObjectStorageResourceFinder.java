/*
 * Reads CLOUD_OBJECT_STORAGE resources using the credential carried by each resource. Every call
 * builds a new client from that credential's provider, key pair, endpoint and region. It then
 * either reads the object's metadata for its content length or opens the object's content,
 * addressing it by the credential's bucket and key. Cloud and S3 client failures from either call
 * are reported as a BadArgumentException with the same message.
 */
package com.veldevel.odc.service.cloud.loaddata.file;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.veldevel.odc.core.shared.constant.ErrorCodes;
import com.veldevel.odc.core.shared.exception.BadArgumentException;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataResource;
import com.veldevel.odc.service.cloud.loaddata.model.ObjectStorageCredential;
import com.veldevel.odc.service.objectstorage.cloud.CloudObjectStorage;
import com.veldevel.odc.service.objectstorage.cloud.CloudResourceConfigurations;
import com.veldevel.odc.service.objectstorage.cloud.client.CloudException;
import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.stereotype.Component;

/**
 * {@link ObjectStorageResourceFinder}
 * <p>
 * read CLOUD_OBJECT_STORAGE data source with a cloud object storage client built from the resource's
 * credential
 */
@Component(value = "CLOUD_OBJECT_STORAGE")
public class ObjectStorageResourceFinder implements ResourceFinder {

    @Override
    public long getResourceSizeInByte(LoadDataResource resource) throws IOException {
        ObjectStorageCredential credential = resource.getCredential();
        try {
            CloudObjectStorage client = client(credential);
            // Only the object metadata is fetched for the length, so the content is not
            // downloaded.
            return client.getObjectMetadata(credential.getBucket(), credential.getKey()).getContentLength();
        } catch (CloudException | AmazonS3Exception e) {
            // The caught exception is not attached, so callers see only this generic message.
            throw new BadArgumentException(ErrorCodes.BadArgument,
                    "Failed to get object, please check your url and access key.");
        }
    }

    @Override
    public InputStream openResourceStream(LoadDataResource resource) throws IOException {
        ObjectStorageCredential credential = resource.getCredential();
        try {
            CloudObjectStorage client = client(credential);
            // The returned stream is owned by the caller, which must close it, as
            // LoadDataFileManager does with try-with-resources.
            return client.getObject(credential.getBucket(), credential.getKey()).getAbortableContent();
        } catch (CloudException | AmazonS3Exception e) {
            throw new BadArgumentException(ErrorCodes.BadArgument,
                    "Failed to get object, please check your url and access key.");
        }
    }

    /**
     * No client is cached, so each size check or stream open builds one from scratch. The bucket
     * is not part of this configuration; it is passed separately on each call.
     */
    private CloudObjectStorage client(ObjectStorageCredential credential) {
        return new CloudResourceConfigurations().cloudClient(() -> {
            ObjectStorageConfiguration configuration = new ObjectStorageConfiguration();
            configuration.setCloudProvider(credential.getProvider());
            configuration.setAccessKeyId(credential.getAccessKeyId());
            configuration.setAccessKeySecret(credential.getAccessKeySecret());
            configuration.setEndpoint(credential.getEndpoint());
            configuration.setRegion(credential.getRegion());
            return configuration;
        });
    }
}
