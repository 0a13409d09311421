package com.veldevel.tools.loaddump.common.model.storage;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Where a load reads its file: keys, bucket and the object's path.
 */
@Getter
@SuperBuilder
public abstract class BaseStorageConfig {
    private final String accessKey;
    private final String secretKey;
    private final String bucket;
    private final String path;
}
