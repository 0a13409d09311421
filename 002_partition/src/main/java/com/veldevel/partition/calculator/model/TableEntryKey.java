package com.veldevel.partition.calculator.model;

import com.veldevel.partition.calculator.enums.ObServerMode;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Names one table: cluster, tenant, schema (database) and table, plus the server's mode.
 */
@Data
@AllArgsConstructor
public class TableEntryKey {
    private String clusterName;
    private String tenantName;
    private String schemaName;
    private String tableName;
    private ObServerMode serverMode;
}
