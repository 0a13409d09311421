/*
 * Row count and size figures for a table, each starting at zero.
 */
package com.veldevel.tools.migrator.common.dto;

import lombok.Data;

@Data
public class TableSizeInfo {
    private Long tableRowCount = 0L;
    private Long dataSize = 0L;
    private Long requiredSize = 0L;
}
