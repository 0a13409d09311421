/*
 * Builds Oracle SQL text: shard-key deletes, batched ROWID deletes, count and paged read queries,
 * a batch-bound query, EXISTS join filters and literals for column values. The read and count
 * methods draw on state inherited from the parent builder: owner, table, partition, selected
 * columns, hint, condition, order and batch size. That state must be set before getReadDataSql,
 * getReadCountSql or getBoundSql is called. getReadSql produces the base ordered query, and
 * getReadDataSql and getBoundSql wrap it in ROWNUM subqueries. getSqlString picks a literal form
 * per column type, and isEscapeNeededForString decides whether appendEscapeChar builds the string
 * literal.
 */
package com.veldevel.tools.migrator.core.builder;

import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleSqlBuilder extends AbstractSqlBuilder {

    private static final Logger log = LoggerFactory.getLogger(OracleSqlBuilder.class);


    /**
     * Builds a delete for one row identified by its shard-key columns. The target is
     * schema-qualified and quoted, and the WHERE text comes from SqlUtils.getSingleGetCondition
     * using the table's own datasource type.
     */
    @Override
    public String getDeleteSql(TableMeta tableMeta) {
        StringBuilder sb = new StringBuilder();

        sb.append("DELETE /*+ index(");
        sb.append(tableMeta.getName()).append(" ").append(tableMeta.getShardKeyName()).append(") */ FROM ");
        sb.append(SqlUtils.quoteOracleIdentifier(tableMeta.getSchema()));
        sb.append(".").append(SqlUtils.quoteOracleIdentifier(tableMeta.getName()));
        sb.append(" WHERE ");

        sb.append(SqlUtils.getSingleGetCondition(tableMeta.getShardKeyColumns(), tableMeta.getDatasourceType()));

        return sb.toString();
    }

    /**
     * Each execution removes at most batchSize rows by selecting their ROWIDs in a subquery. With
     * part P, condition c and batchSize 500 the text is DELETE FROM <table> WHERE ROWID IN(SELECT
     * ROWID FROM <table> PARTITION(P) WHERE ROWNUM <= 500 AND c). An empty part or condition drops
     * that clause, and the unqualified table name resolves in the session's current schema.
     */
    @Override
    public String getDeleteSql(TableMeta tableMeta, String part, String condition, int batchSize) {
        StringBuilder sb = new StringBuilder();

        sb.append("DELETE FROM ").append(SqlUtils.quoteOracleIdentifier(tableMeta.getName()));
        sb.append(" WHERE ROWID IN(SELECT ROWID FROM ")
                .append(SqlUtils.quoteOracleIdentifier(tableMeta.getName()));
        if (StringUtils.isNotEmpty(part)) {
            sb.append(" PARTITION(").append(SqlUtils.quoteOracleIdentifier(part)).append(")");
        }

        sb.append(" WHERE ROWNUM <= ").append(batchSize);
        if (StringUtils.isNotEmpty(condition)) {
            sb.append(" AND ").append(condition);
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * Same shape as the single-row delete, but the WHERE text comes from getMultiGetCondition,
     * built from the shard-key columns and batchSize and always with Oracle syntax.
     */
    @Override
    public String getBatchDeleteSql(TableMeta tableMeta, int batchSize) {
        StringBuilder sb = new StringBuilder();

        sb.append("DELETE /*+ index(");
        sb.append(tableMeta.getName()).append(" ").append(tableMeta.getShardKeyName()).append(") */ FROM ");
        sb.append(SqlUtils.quoteOracleIdentifier(tableMeta.getSchema()));
        sb.append(".").append(SqlUtils.quoteOracleIdentifier(tableMeta.getName()));
        sb.append(" WHERE ");

        sb.append(SqlUtils.getMultiGetCondition(tableMeta.getShardKeyColumns(), batchSize, DatasourceType.ORACLE));

        return sb.toString();
    }


    /**
     * 生成查询总数量的 SQL 语句。
     * 根据表的所有者、表名、分区信息和条件生成相应的 SQL 查询总数量的语句。
     *
     * @return 生成的 SQL 语句字符串。
     */
    @Override
    public String getReadCountSql() {
        // Both owner and table are required because the count is always schema-qualified. The pair
        // is logged before the exception so the failing values show in the log.
        if (StringUtils.isEmpty(tableOwner) || StringUtils.isEmpty(tableName)) {
            log.info("Table owner or name cannot be empty,tableOwner={},tableName={}", tableOwner, tableName);
            throw new UnExpectedException("Table owner or name cannot be empty.");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT (*) FROM ");
        // Owner and table are upper-cased before quoting, since quoted Oracle identifiers match
        // case exactly and unquoted names are stored in upper case. The partition name below is
        // quoted as given.
        builder.append(SqlUtils.quoteOracleIdentifier(tableOwner.toUpperCase()));
        builder.append(".");
        builder.append(SqlUtils.quoteOracleIdentifier(tableName.toUpperCase()));

        if (StringUtils.isNotEmpty(partitionName)) {
            builder.append(" PARTITION(");
            builder.append(SqlUtils.quoteOracleIdentifier(partitionName));
            builder.append(") ");
        }

        String condition = getCondition();
        if (StringUtils.isNotEmpty(condition)) {
            builder.append(" WHERE ");
            builder.append(condition);
        }
        return builder.toString();
    }

    /**
     * 获取用于连接两个表的 SQL 条件。
     *
     * @param joinCondition 连接条件列表，每个元素是一个 {@link JoinCondition} 对象。
     * @param conditions    用户定义的额外条件列表，每个元素是一个字符串条件。
     * @return 连接两个表的 SQL 条件字符串。
     */
    @Override
    public String getJoinCondition(List<JoinCondition> joinCondition, List<String> conditions) {
        // Each join entry becomes an EXISTS subquery on its table with its own condition, plus the
        // shared user conditions when their text is not blank. Entries are linked with AND, so two
        // entries give EXISTS (...) AND EXISTS (...), and an empty list gives an empty string.
        String conditionStr = buildConditionString(conditions);

        // Oracle 中大小写敏感
        return joinCondition.stream()
                .map(o -> " EXISTS (SELECT 1 FROM "
                + SqlUtils.quoteOracleIdentifier(o.getTableName()) + " WHERE " + o.getCondition()
                + (conditionStr.trim().isEmpty() ? "" : " AND " + conditionStr) + ") ")
                .collect(Collectors.joining(" AND "));
    }

    /**
     * 生成查询指定表数据的 SQL 语句。
     * 根据表的所有者、表名、选择的列、分区信息、排序信息和批量读取大小生成相应的 SQL 查询语句。
     *
     * @return 生成的 SQL 语句字符串。
     * @throws UnExpectedException 如果关键信息为空，则抛出未预期异常。
     */
    @Override
    public String getReadDataSql() {
        // Selected columns, table and owner must all be non-empty before any SQL is built.
        if (selectColumns.length() <= 0 || tableName.length() <= 0 || tableOwner.length() <= 0) {
            throw new UnExpectedException("columnList, tableOwner, tableName cat not be null");
        }

        // A null batchSize returns the plain ordered query with no row limit. Any other value
        // wraps the query so that only the first batchSize rows come back.
        String sql = getReadSql();
        // 批量读取
        return batchSize == null ? sql : getReadSqlWithRowNum(sql);
    }

    /**
     * 构建基本的查询 SQL 语句字符串，包括查询列、表名、分区信息、排序信息等。
     *
     * @return 返回构建的基本查询 SQL 语句字符串。
     */
    private String getReadSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");

        // The hint is inserted verbatim right after SELECT, with no comment markers added around
        // it.
        if (StringUtils.isNotEmpty(hint)) {
            builder.append(hint);
        }

        builder.append(" ").append(selectColumns);
        builder.append(" FROM ");
        builder.append(SqlUtils.quoteOracleIdentifier(getTableOwner().toUpperCase()));
        builder.append(".");
        builder.append(SqlUtils.quoteOracleIdentifier(tableName.toUpperCase()));

        if (StringUtils.isNotEmpty(partitionName)) {
            builder.append(" PARTITION(");
            builder.append(SqlUtils.quoteOracleIdentifier(partitionName));
            builder.append(") ");
        }

        String condition = getCondition();
        if (StringUtils.isNotEmpty(condition)) {
            builder.append(" WHERE ");
            builder.append(condition);
        }

        // Every order-by column gets the same direction, written as the enum name. For columns ID
        // and NAME with ASC this yields ORDER BY <ID> ASC,<NAME> ASC, with each name quoted.
        if (orderByMethod != OrderByMethod.NOT_ORDER_BY) {
            builder.append(" ORDER BY ");
            builder.append(orderByColumns.stream().map(col ->
                            SqlUtils.quoteOracleIdentifier(col.getName()) + " " + orderByMethod)
                    .collect(Collectors.joining(",")));
        }

        return builder.toString();
    }

    /**
     * 根据原始查询 SQL 语句构建带有行数限制的新 SQL 语句。
     *
     * @param readSql 原始的查询 SQL 语句。
     * @return 返回构建的带有行数限制的新 SQL 语句字符串。
     */
    private String getReadSqlWithRowNum(String readSql) {
        StringBuilder builder = new StringBuilder();
        // 构建查询列
        builder.append("SELECT ").append(selectColumns);
        builder.append(" FROM (");
        // Oracle assigns ROWNUM before ORDER BY within one query block. The limit therefore sits
        // outside the ordered subquery, so it keeps the first batchSize rows in sort order rather
        // than any batchSize rows.
        builder.append(readSql);
        // 使用 ROWNUM 限制行数
        builder.append(") T1 WHERE ROWNUM <= ");
        builder.append(batchSize);
        return builder.toString();
    }

    /**
     * 生成获取边界的 SQL 语句。
     *
     * @return 返回构建的边界 SQL 语句字符串。
     */
    public String getBoundSql() {
        // Finds the last row of the next batch. The innermost wrapper takes the first batchSize
        // ordered rows and numbers them as RECON, T2 sorts them by RECON descending, and the outer
        // ROWNUM = 1 keeps the top one. With batchSize 1000 and at least 1000 matching rows it
        // returns row 1000; with 300 rows it returns row 300; with none it returns no row.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append(selectColumns);
        builder.append(" FROM (");
        builder.append("SELECT RECON,").append(selectColumns);
        builder.append(" FROM (");
        builder.append("SELECT ROWNUM AS RECON,").append(selectColumns);
        builder.append(" FROM (");
        builder.append(getReadSql());
        builder.append(") T1 WHERE ROWNUM <= ");
        builder.append(batchSize);
        builder.append(") T2 ORDER BY RECON DESC");
        builder.append(") WHERE ROWNUM = 1");
        return builder.toString();
    }

    public String getTableOwner() {
        return tableOwner;
    }

    @Override
    public void setTableOwner(String owner) {
        this.tableOwner = owner;
    }

    @Override
    public void setOrderByColumns(List<ColumnMeta> orderByColumns) {
        this.orderByColumns = orderByColumns;
    }

    /**
     * 根据传入的 Column 对象来获取对应的 SQL 字符串。
     *
     * @param column 要转换为 SQL 字符串的 Column 对象。
     * @return 返回转换后的 SQL 字符串。
     */
    @Override
    public String getSqlString(Column column) {
        String sqlStr;
        // NUMBER, DOUBLE and BOOL are emitted unquoted as their string form. DATE and TIMESTAMP
        // are wrapped in TO_DATE and TO_TIMESTAMP with fixed format masks, so the column text must
        // follow that layout. Every other type is single-quoted without escaping.
        switch (column.getType()) {
            case NUMBER:
            case DOUBLE:
            case BOOL:
                sqlStr = column.getString();
                break;
            case STRING:
                // A string with none of the characters checked by isEscapeNeededForString is
                // wrapped directly; any other string goes through appendEscapeChar.
                if (isEscapeNeededForString(column)) {
                    sqlStr = appendEscapeChar(column.getString());
                } else {
                    sqlStr = String.format("'%s'", column.getString());
                }
                break;
            case DATE:
                sqlStr = String.format("TO_DATE('%s','%s')", column.getString(),
                        "yyyy-mm-dd hh24:mi:ss");
                break;
            case TIMESTAMP:
                sqlStr = String.format("TO_TIMESTAMP('%s','%s')", column.getString(),
                        "yyyy-mm-dd hh24:mi:ss.ff");
                break;
            default:
                sqlStr = String.format("'%s'", column.getString());
                break;
        }
        return sqlStr;
    }

    /**
     * 将转义字符追加到字符串值中，并返回处理后的字符串。
     * Oracle 字面量不解释反斜杠转义，只需将单引号加倍，其余字符原样保留。
     *
     * @param stringValue 要处理的字符串值。
     * @return 返回处理后的字符串值。
     */
    protected String appendEscapeChar(String stringValue) {
        // Capacity is 10% above the input length to leave room for doubled quotes. For example,
        // it's becomes 'it''s'.
        StringBuilder buffer = new StringBuilder((int) (stringValue.length() * 1.1));
        buffer.append("'");
        for (char c : stringValue.toCharArray()) {
            switch (c) {
                case '\'':
                    // 单引号加倍以避免 SQL 注入
                    buffer.append('\'');
                    buffer.append('\'');
                    break;
                default:
                    buffer.append(c);
                    break;
            }
        }
        buffer.append("'");
        return buffer.toString();
    }

    /**
     * 判断字符串值是否需要进行转义处理。
     *
     * @param column 要判断的 Column 对象。
     * @return 如果字符串值需要进行转义处理，则返回 true；否则返回 false。
     */
    protected boolean isEscapeNeededForString(Column column) {
        // Returns true at the first NUL, line feed, carriage return, the listed control character,
        // single quote or backslash; an empty string returns false. Of these characters,
        // appendEscapeChar changes only the single quote.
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
                case '\032':
                    needsEscape = true;
                    break;
                case '\'':
                    needsEscape = true;
                    break;
                case '\\':
                    needsEscape = true;
                    break;
                default:
                    break;
            }
            if (needsEscape) {
                break;
            }
        }
        return needsEscape;
    }


}
