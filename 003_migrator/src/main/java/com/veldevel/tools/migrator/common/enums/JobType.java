/*
 * Kinds of job: migrate, check, several delete variants and rollback.
 */
package com.veldevel.tools.migrator.common.enums;

public enum JobType {
    MIGRATE,
    CHECK,
    DELETE,
    QUICK_DELETE,
    DEIRECT_DELETE,
    ROLLBACK
}
