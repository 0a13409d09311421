/*
 * Lists the choices for how a migration treats dirty data rows.
 */
package com.veldevel.tools.migrator.common.configure;

/**
 * 脏数据处理
 */
public enum DirtyRowAction {

    RAISE_ERROR,

    SKIP,

    // 重新迁移
    REMIGRATE

}
