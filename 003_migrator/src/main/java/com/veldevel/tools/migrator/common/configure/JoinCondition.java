package com.veldevel.tools.migrator.common.configure;

import lombok.Data;

/**
 * A table joined to the migrated one and the condition that links them, e.g. tableName "b" with
 * condition "t.id = b.tid"; rows are read only where a joined row exists.
 */
@Data
public class JoinCondition {
    private String tableName;
    private String condition;
}
