package com.veldevel.tools.loaddump.common.model.storage.remote.cloud;

import com.veldevel.tools.loaddump.common.model.storage.BaseStorageConfig;

import lombok.Getter;
import lombok.experimental.SuperBuilder;
import lombok.extern.jackson.Jacksonized;

/**
 * A file in an OSS bucket, reached at its endpoint.
 */
@Getter
@Jacksonized
@SuperBuilder
public class OssStorageConfig extends BaseStorageConfig {
    /**
     * The only location given to the client; no region is set for OSS.
     */
    private final String endpoint;
}
