package com.veldevel.tools.loaddump.common.model.storage.remote.cloud;

import com.veldevel.tools.loaddump.common.model.storage.BaseStorageConfig;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A file in an OSS bucket, reached at its endpoint.
 */
@Getter
@SuperBuilder
public class OssStorageConfig extends BaseStorageConfig {
    private final String endpoint;
}
