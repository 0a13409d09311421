/*
 * Produces MySQL read and count queries that differ from ObMysqlSqlBuilder's by a force index
 * clause after the table and optional partition. Conditions, ordering and LIMIT come from the
 * inherited buildCondition, and all other SQL is inherited unchanged.
 */
package com.veldevel.tools.migrator.core.builder;

import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.sql.SqlUtils;

import org.apache.commons.lang.StringUtils;

public class MysqlSqlBuilder extends ObMysqlSqlBuilder {

    @Override
    public String getReadDataSql() {
        if (selectColumns.length() > 0 && tableName.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT");
            builder.append(" ").append(hint);
            builder.append(" ").append(selectColumns);
            builder.append(" ").append("FROM");
            builder.append(SqlUtils.quoteMySQLIdentifier(tableName));
            if (!partitionName.isEmpty()) {
                builder.append(" PARTITION(");
                builder.append(SqlUtils.quoteMySQLIdentifier(partitionName));
                builder.append(") ");
            }
            // Uses shardKeyName when it is set; a null or empty name falls back to PRIMARY, the
            // same as the field's default.
            if (StringUtils.isNotEmpty(shardKeyName)) {
                builder.append(String.format(" force index(%s) ", shardKeyName));
            } else {
                builder.append(" force index(PRIMARY) ");
            }
            builder.append(buildCondition());
            return builder.toString();
        }
        // Thrown when either the select columns or the table name is empty.
        throw new UnExpectedException("columnList and tableName");
    }

    @Override
    public String getReadCountSql() {
        // The count query needs no select columns, so it has no column check; it applies the same
        // partition, index and condition rules as the read query.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT");
        builder.append(" ").append(hint);
        builder.append(" COUNT(*) ");
        builder.append(" ").append("FROM");
        builder.append(" `").append(tableName).append("`");
        if (!partitionName.isEmpty()) {
            builder.append(" PARTITION(");
            builder.append(SqlUtils.quoteMySQLIdentifier(partitionName));
            builder.append(") ");
        }
        if (StringUtils.isNotEmpty(shardKeyName)) {
            builder.append(String.format(" force index(%s) ", shardKeyName));
        } else {
            builder.append(" force index(PRIMARY) ");
        }
        builder.append(buildCondition());
        return builder.toString();
    }
}
