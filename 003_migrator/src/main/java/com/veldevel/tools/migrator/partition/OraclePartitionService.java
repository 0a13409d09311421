/*
 * Handles Oracle with the OceanBase Oracle-mode partition lookup, unchanged.
 */
package com.veldevel.tools.migrator.partition;

public class OraclePartitionService extends OBOraclePartitionService {
}
