/*
 * Generates MySQL-style SQL: read and count queries from the fields of AbstractSqlBuilder, join
 * conditions as EXISTS subqueries, single-row, batch and conditional deletes, and SQL literals for
 * column values. buildCondition appends the WHERE clause, ORDER BY and LIMIT and is shared with
 * MysqlSqlBuilder. String literals are escaped only when isEscapeNeededForString finds a special
 * character, and then appendEscapeChar writes a backslash-escaped quoted string.
 */
package com.veldevel.tools.migrator.core.builder;

import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObMysqlSqlBuilder extends AbstractSqlBuilder {

    private static final Logger log = LoggerFactory.getLogger(ObMysqlSqlBuilder.class);

    @Override
    public String getJoinCondition(List<JoinCondition> joinConditions, List<String> userDefinedConditions) {
        String userConditionString = buildConditionString(userDefinedConditions);

        return joinConditions.stream()
            .map(o -> " EXISTS (SELECT 1 FROM " + SqlUtils.quoteMySQLIdentifier(o.getTableName())
                + " WHERE " + o.getCondition() +
                (userConditionString.trim().isEmpty() ? "" : " AND " + userConditionString) + ") ")
            .collect(Collectors.joining(" AND "));
    }

    @Override
    public String getReadDataSql() {
        // Both the select columns and the table name must be non-empty, otherwise
        // UnExpectedException is thrown.
        if (selectColumns.length() > 0 && tableName.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT");
            builder.append(" ").append(hint);
            builder.append(" ").append(selectColumns);
            builder.append(" ").append("FROM");
            builder.append(" `").append(tableName).append("`");
            // The PARTITION clause is added only for a non-empty partition name.
            if (partitionName.length() > 0) {
                builder.append(" PARTITION(");
                builder.append(SqlUtils.quoteMySQLIdentifier(partitionName));
                builder.append(") ");
            }
            builder.append(buildCondition());
            return builder.toString();
        }
        throw new UnExpectedException("columnList and tableName");
    }

    @Override
    public String getReadCountSql() {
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
        builder.append(buildCondition());
        return builder.toString();
    }

    /**
     * Builds the tail of a read or count query in a fixed order: an optional WHERE with the
     * getCondition body, then ORDER BY, then LIMIT.
     */
    protected String buildCondition() {
        StringBuilder builder = new StringBuilder();

        // WHERE is emitted when any condition list is non-empty; since empty conditions are never
        // added, getCondition then also returns a non-empty body.
        if (!userDefinedConditions.isEmpty() || !primaryKeyConditions.isEmpty() || !joinConditions.isEmpty()) {
            builder.append(" WHERE ");
        }

        String condition = getCondition();
        if (StringUtils.isNotEmpty(condition)) {
            builder.append(condition);
        }

        // Columns are separated by commas and each is followed by the text of orderByMethod;
        // orderByColumns must be non-null on this path.
        if (orderByMethod != OrderByMethod.NOT_ORDER_BY) {
            builder.append(" ").append("ORDER BY ");
            for (int i = 0; i < orderByColumns.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                // 直接拼接字段名称，不加``
                builder.append(orderByColumns.get(i).getName()).append(" ").append(orderByMethod);
            }
        }

        // With offset 10 and limit 100 this yields " LIMIT 10 , 100", which skips 10 rows and
        // returns 100; without an offset it yields " LIMIT 100".
        if (limit != null) {
            builder.append(" ").append("LIMIT");
            if (offset != null) {
                builder.append(" ").append(offset).append(" ,");
            }
            builder.append(" ").append(limit);
        }

        return builder.toString();
    }

    @Override
    public String getSqlString(Column column) {
        String sqlStr;
        switch (column.getType()) {
            case NUMBER:
            case DOUBLE:
            case BOOL:
                sqlStr = column.getString();
                break;
            case STRING:
                // Strings without special characters skip the escaping copy.
                if (!isEscapeNeededForString(column)) {
                    sqlStr = String.format("'%s'", column.getString());
                } else {
                    sqlStr = appendEscapeChar(column.getString());
                }
                break;
            case DATE:
            case TIME:
            case TIMESTAMP:
                sqlStr = String.format("'%s'", column.getString());
                break;
            case BYTES: {
                // printHexBinary gives uppercase hex, so the bytes 0x0A 0xFF become UNHEX('0AFF')
                // and the raw bytes never appear inside the quotes.
                sqlStr = String.format("UNHEX('%s')", DatatypeConverter.printHexBinary((byte[]) column.getValue()));
                break;
            }
            default:
                sqlStr = String.format("'%s'", column.getString());
                break;
        }
        return sqlStr;
    }

    /**
     * Quotes the value and escapes NUL as \0, newline as \n, carriage return as \r, backslash as
     * \\, single quote as \' and \032 as \Z. Example: it's becomes 'it\'s'. The buffer starts
     * about 10% larger than the input to leave room for escapes.
     */
    private String appendEscapeChar(String stringValue) {
        StringBuilder buffer = new StringBuilder( (int) (stringValue.length() * 1.1 ));
        buffer.append( "'" );
        for (char c : stringValue.toCharArray()) {
            switch (c) {
                case 0:
                    buffer.append( '\\' );
                    buffer.append( '0' );
                    break;
                case '\n':
                    buffer.append( '\\' );
                    buffer.append( 'n' );
                    break;
                case '\r':
                    buffer.append( '\\' );
                    buffer.append( 'r' );
                    break;
                case '\\':
                    buffer.append( '\\' );
                    buffer.append( '\\' );
                    break;
                case '\'':
                    buffer.append( '\\' );
                    buffer.append( '\'' );
                    break;
                case '\032':
                    buffer.append( '\\' );
                    buffer.append( 'Z' );
                    break;
                default:
                    buffer.append( c );
            }
        }
        buffer.append( "'" );
        return buffer.toString();
    }

    /**
     * Stops at the first character that appendEscapeChar would escape; the two methods must keep
     * the same character set.
     */
    private boolean isEscapeNeededForString(Column column) {
        boolean needsEscape = false;
        for (char c : column.getString().toCharArray()) {
            switch (c) {
                case 0:
                    needsEscape = true;
                    break;
                case '\n':
                    needsEscape = true;
                    break;
                case '\r':
                    needsEscape = true;
                    break;
                case '\\':
                    needsEscape = true;
                    break;
                case '\'':
                    needsEscape = true;
                    break;
                case '\032':
                    needsEscape = true;
                    break;
            }
            if (needsEscape) {
                break;
            }
        }
        return needsEscape;
    }

    @Override
    public String getDeleteSql(TableMeta tableMeta) {
        String deleteSql =
            String.format("DELETE /*+ index(%s %s) */ FROM `%s` WHERE ", tableMeta.getName(), tableMeta.getShardKeyName(),
                tableMeta.getName());

        deleteSql += SqlUtils.getSingleGetCondition(tableMeta.getShardKeyColumns(), tableMeta.getDatasourceType());
        return deleteSql;
    }

    @Override
    public String getBatchDeleteSql(TableMeta tableMeta, int batchSize) {
        String deleteSql =
            String.format("DELETE /*+ index(%s %s) */ FROM `%s` ", tableMeta.getName(), tableMeta.getShardKeyName(),
                tableMeta.getName());

        StringBuilder sb = new StringBuilder(deleteSql);
        if (StringUtils.isNotEmpty(partitionName)) {
            sb.append("PARTITION(").append(SqlUtils.quoteMySQLIdentifier(partitionName)).append(")");
        }

        sb.append(" WHERE ");
        sb.append(
            SqlUtils.getMultiGetCondition(tableMeta.getShardKeyColumns(), batchSize, tableMeta.getDatasourceType()));

        return sb.toString();
    }

    @Override
    public String getDeleteSql(TableMeta tableMeta, String part, String condition, int batchSize) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM `").append(tableMeta.getName()).append("`");
        if (StringUtils.isNotEmpty(part)) {
            sb.append(" PARTITION(").append(SqlUtils.quoteMySQLIdentifier(part)).append(")");
        }
        if (StringUtils.isNotEmpty(condition)) {
            sb.append(" WHERE ").append(condition);
        }
        sb.append(" LIMIT ").append(batchSize);
        return sb.toString();
    }
}
