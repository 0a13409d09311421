package com.veldevel.odc.service.objectstorage.cloud.client;

/**
 * Thrown when object storage could not be reached or gave no usable answer.
 */
public class CloudException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; the cause keeps the failure the storage call
     * gave.
     */
    public CloudException(String message, Throwable cause) {
        super(message, cause);
    }
}
