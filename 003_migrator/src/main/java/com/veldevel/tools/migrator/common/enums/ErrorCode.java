/*
 * Failure categories carried by DefinedException and read back through its getErrorCode.
 */
package com.veldevel.tools.migrator.common.enums;

public enum ErrorCode {
    SQL_EXCEPTION,
    DATA_CHECK_NOT_PASS,
    DATA_SOURCE_INIT_FAILED,
    TABLE_META_INIT_FAILED,
    SUB_TABLE_INVALID_BATCH_SIZE,
    NOT_SUPPORT,
    INVALID_PK_VALUE,
    INVALID_DATABASE_TYPE,
    TASK_SHARD_EXECUTION_FAILED,

    UNKNOWN
}
