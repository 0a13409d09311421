/*
 * Serves UPLOAD resources from the environment's configured bucket through the shared injected
 * CloudClient. The resource only supplies the object name, and any credential it carries is
 * ignored. The bean exists only when odc.iam.auth.type is obcloud, so otherwise the router in
 * LoadDataFileManager has no UPLOAD entry.
 */
package com.veldevel.odc.service.cloud.loaddata.file;

import com.veldevel.odc.service.cloud.loaddata.model.LoadDataResource;
import com.veldevel.odc.service.objectstorage.cloud.client.CloudClient;
import com.veldevel.odc.service.objectstorage.cloud.model.CloudEnvConfigurations;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * {@link UploadObjectResourceFinder}
 * <p>
 * read UPLOAD data source with upload {@link CloudClient}
 */
@Component(value = "UPLOAD")
@ConditionalOnProperty(value = "odc.iam.auth.type", havingValue = "obcloud")
public class UploadObjectResourceFinder implements ResourceFinder {

    @Autowired
    private CloudEnvConfigurations cloudEnvConfigurations;

    @Autowired
    private CloudClient cloudClient;

    @Override
    public long getResourceSizeInByte(LoadDataResource resource) throws IOException {
        // The bucket name is read from the environment configuration on every call, not captured
        // once at startup.
        String bucket = cloudEnvConfigurations.getObjectStorageConfiguration().getBucketName();
        return cloudClient
                .getObjectMetadata(bucket, resource.getObjectName())
                .getContentLength();
    }

    @Override
    public InputStream openResourceStream(LoadDataResource resource) throws IOException {
        String bucket = cloudEnvConfigurations.getObjectStorageConfiguration().getBucketName();
        // The caller receives the abortable content stream and is responsible for closing it.
        return cloudClient
                .getObject(bucket, resource.getObjectName())
                .getAbortableContent();
    }
}
