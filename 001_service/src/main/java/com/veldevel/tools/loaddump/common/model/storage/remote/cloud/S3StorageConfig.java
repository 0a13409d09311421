package com.veldevel.tools.loaddump.common.model.storage.remote.cloud;

import com.veldevel.tools.loaddump.common.model.storage.BaseStorageConfig;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A file in an S3 bucket of a region.
 */
@Getter
@SuperBuilder
public class S3StorageConfig extends BaseStorageConfig {
    private final String region;
}
