/*
 * Insert modes for migrated rows: plain, ignoring duplicates, or updating on duplicate key.
 */
package com.veldevel.tools.migrator.common.enums;

public enum MigrationInsertAction {
    INSERT_NORMAL,
    INSERT_IGNORE,
    INSERT_DUPLICATE_UPDATE
}
