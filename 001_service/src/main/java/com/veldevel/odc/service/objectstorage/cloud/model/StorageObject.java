package com.veldevel.odc.service.objectstorage.cloud.model;

import java.io.InputStream;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An object being read from object storage.
 */
@Getter
@AllArgsConstructor
public class StorageObject {
    /**
     * Closing it before its end aborts the download rather than reading the rest.
     */
    private final InputStream abortableContent;
}
