/*
 * Describes where load data comes from: a source kind plus either an uploaded object's name or an
 * object-storage credential, with optional CSV settings.
 */
package com.veldevel.odc.service.cloud.loaddata.model;

import lombok.Data;

@Data
public class LoadDataResource {
    private SimpleCsvConfig csvConfig;
    private Source source;
    private String objectName;
    private ObjectStorageCredential credential;

    /**
     * Only objectName and source are set; credential and csvConfig stay null.
     */
    public static LoadDataResource ofUpload(String objectName) {
        LoadDataResource resource = new LoadDataResource();
        resource.setObjectName(objectName);
        resource.setSource(Source.UPLOAD);
        return resource;
    }

    /**
     * Only credential and source are set; objectName and csvConfig stay null.
     */
    public static LoadDataResource ofCloud(ObjectStorageCredential credential) {
        LoadDataResource resource = new LoadDataResource();
        resource.setCredential(credential);
        resource.setSource(Source.CLOUD_OBJECT_STORAGE);
        return resource;
    }

    /**
     * LOCAL has no factory method here.
     */
    public enum Source {
        LOCAL,
        UPLOAD,
        CLOUD_OBJECT_STORAGE
    }

}
