package com.veldevel.tools.loaddump.common.model.storage;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.veldevel.tools.loaddump.common.model.storage.remote.cloud.OssStorageConfig;
import com.veldevel.tools.loaddump.common.model.storage.remote.cloud.S3StorageConfig;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Where a load reads its file: keys, bucket and the object's path. Its JSON names its kind, so a
 * load sent as JSON (to the CBS service) reads back with the same storage.
 */
@Getter
@SuperBuilder
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({@JsonSubTypes.Type(value = S3StorageConfig.class, name = "S3"),
        @JsonSubTypes.Type(value = OssStorageConfig.class, name = "OSS")})
public abstract class BaseStorageConfig {
    // A new subtype must be listed in JsonSubTypes to read back from JSON; LoadClient treats any
    // kind that is not OSS as S3.
    private final String accessKey;
    private final String secretKey;
    private final String bucket;
    // The object's key within the bucket, passed to the client as is.
    private final String path;
}
