/*
 * Convert-stage row tunnel with no limiters, so only the buffer bounds its flow.
 */
package com.veldevel.tools.migrator.core.tunnel;

import com.veldevel.tools.migrator.core.meta.JobMeta;

/**
 * 数据转换的隧道
 *
 */
public class ConvertTunnel extends TransRowsTunnel {
    public ConvertTunnel(JobMeta jobMeta) {
        super(jobMeta);
    }
}
