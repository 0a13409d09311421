/*
 * Two strategies for splitting work into shards: fixed length or match.
 */
package com.veldevel.tools.migrator.common.enums;

public enum ShardingStrategy {
    FIXED_LENGTH,
    MATCH
}
