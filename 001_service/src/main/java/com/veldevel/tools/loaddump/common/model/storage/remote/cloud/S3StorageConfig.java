package com.veldevel.tools.loaddump.common.model.storage.remote.cloud;

import com.veldevel.tools.loaddump.common.model.storage.BaseStorageConfig;

import lombok.Getter;
import lombok.experimental.SuperBuilder;
import lombok.extern.jackson.Jacksonized;

/**
 * A file in an S3 bucket: at the endpoint of an S3-compatible store when one is given, else in
 * the bucket's region.
 */
@Getter
@Jacksonized
@SuperBuilder
public class S3StorageConfig extends BaseStorageConfig {
    private final String endpoint;
    /**
     * Set on the client configuration only for S3, alongside the endpoint.
     */
    private final String region;
}
