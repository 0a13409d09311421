/*
 * Holds row and data-size limits for rate limiting, with Lombok accessors.
 */
package com.veldevel.tools.migrator.limiter;

import lombok.Data;

@Data
public class LimiterConfig {
    /*
     * 限流器配置
     */
    long rowLimit = 200;
    long dataSizeLimit = 1024;
}
