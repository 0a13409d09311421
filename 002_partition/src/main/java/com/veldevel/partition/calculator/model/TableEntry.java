package com.veldevel.partition.calculator.model;

import com.veldevel.partition.calculator.enums.ObServerMode;
import com.veldevel.partition.metadata.desc.ObTablePart;

import lombok.Data;

/**
 * A table's routing entry: its ids and counts, the replicas of its first partition and its
 * partitioning.
 */
@Data
public class TableEntry {
    private String clusterName;
    private String tenantName;
    private String databaseName;
    private String tableName;
    private ObServerMode serverMode;
    private long tableId;
    private long replicaNum;
    private long partitionNum;
    private long schemaVersion;
    private ObTableTypeEnum tableType;
    /**
     * Set when the table has rows but no usable replica address (0.0.0.0:0).
     */
    private boolean virtualTableEntry;
    /**
     * Subpartitions follow one template for every partition.
     */
    private boolean useTemplate;
    private PartitionLocation partitionLocation;
    private ObTablePart tablePart;

    /**
     * A real table id and partition count, and a replica location unless the entry is virtual.
     */
    public boolean isValid() {
        // A virtual entry passes without a partition location, because it has no usable address to
        // route to.
        return tableId > 0 && partitionNum > 0 && (virtualTableEntry || partitionLocation != null);
    }

    /**
     * Only more than one partition counts as partitioned. A count of 0 reads as non-partitioned,
     * though isValid rejects it.
     */
    public boolean isPartitionTable() {
        return partitionNum > 1;
    }

    public boolean isNonPartitionTable() {
        return !isPartitionTable();
    }
}
