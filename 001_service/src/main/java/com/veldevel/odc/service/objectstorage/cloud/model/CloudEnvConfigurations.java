package com.veldevel.odc.service.objectstorage.cloud.model;

/**
 * Gives the object storage that the cloud environment uses, e.g. for uploaded files.
 */
@FunctionalInterface
public interface CloudEnvConfigurations {

    /**
     * A single method, so a lambda can hand over a fixed configuration, as LoadClient does.
     */
    ObjectStorageConfiguration getObjectStorageConfiguration();
}
