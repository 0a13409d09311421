/*
 * Builds PostgreSQL SQL text: a paged read query, a count query, batched and single-row deletes,
 * and literals for column values. Read and count statements draw on state inherited from the
 * parent builder: selected columns, table, partition, hint, user-defined, primary-key and join
 * conditions, order columns and direction, limit and offset. getReadDataSql delegates to
 * buildSqlStatement, which assembles its WHERE from the two condition lists itself.
 * getReadCountSql instead appends buildCondition, which takes its WHERE text from getCondition. A
 * non-empty partition name becomes the FROM source, aliased by the table name.
 */
package com.veldevel.tools.migrator.core.builder;

import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PostgresSqlBuilder extends AbstractSqlBuilder {

    /**
     * 构建 SQL 语句的方法。
     * <p>
     * 此方法根据 AbstractSqlBuilder 类中的属性构建 SQL 语句。
     * 包括选择列、表名、分区、主键条件、用户定义条件、排序以及分页条件。
     *
     * @return 构建的 SQL 语句
     * @throws UnExpectedException 当缺少 columnList 或 tableName 属性时抛出异常
     */
    protected String buildSqlStatement() {
        // Only selected columns and table are checked here; an empty partition name means the
        // table itself is read.
        if (selectColumns.length() <= 0 || tableName.length() <= 0) {
            throw new UnExpectedException("columnList and tableName");
        }
        StringBuilder builder = new StringBuilder();

        // 添加 SELECT 关键字及选择的列
        builder.append("SELECT");

        // 将所有候选列加入 SELECT 语句中
        builder.append(" ").append(selectColumns);

        // 添加 FROM 关键字
        builder.append(" ").append("FROM");

        // 如果设置了分区，则查询分区并以表名为别名（主键条件以表名限定列），否则添加表名
        if (!partitionName.isEmpty()) {
            builder.append(" ").append(partitionName).append(" ").append(tableName);
        } else {
            builder.append(" ").append(tableName);
        }

        // 如果存在用户定义条件或主键条件，则添加 WHERE 关键字
        if (!userDefinedConditions.isEmpty() || !primaryKeyConditions.isEmpty()) {
            builder.append(" ").append("WHERE");
        }

        // conditionCount spans both loops, so AND goes between every pair of conditions whichever
        // list they come from. User ["a > 1"] and primary-key ["id > 5"] give WHERE (a > 1) AND
        // (id > 5).
        int conditionCount = 0;

        // 添加用户定义条件
        for (String userDefinedCondition : userDefinedConditions) {
            if (conditionCount > 0) {
                builder.append(" ").append("AND");
            }
            builder.append(" (").append(userDefinedCondition).append(")");
            conditionCount++;
        }

        // 添加主键条件
        for (String primaryKeyCondition : primaryKeyConditions) {
            if (conditionCount > 0) {
                builder.append(" ").append("AND");
            }
            builder.append(" (").append(primaryKeyCondition).append(")");
            conditionCount++;
        }

        // 如果设置了排序方法，则添加 ORDER BY 子句
        if (orderByMethod != OrderByMethod.NOT_ORDER_BY) {
            builder.append(" ").append("ORDER BY ");
            for (int i = 0; i < orderByColumns.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(SqlUtils.quotePostgresIdentifier(orderByColumns.get(i).getName()))
                        .append(" ").append(orderByMethod);
            }
        }

        // 如果设置了分页参数，则添加 LIMIT 和 OFFSET 子句
        if (limit != null) {
            builder.append(" ").append("LIMIT");
            builder.append(" ").append(limit);
            // The offset is emitted only inside the limit branch, so an offset set without a limit
            // does not appear.
            if (offset != null) {
                builder.append(" ").append("offset");
                builder.append(" ").append(offset);
            }
        }

        return builder.toString();
    }

    @Override
    public String getJoinCondition(List<JoinCondition> joinCondition, List<String> conditions) {
        // Join conditions produce no SQL for this datasource; every call returns an empty string,
        // whatever lists are passed.
        return "";
    }

    @Override
    public String getReadDataSql() {
        // 构建完整的 SQL 语句并返回
        return buildSqlStatement();
    }

    @Override
    public String getReadCountSql() {
        StringBuilder builder = new StringBuilder();

        // 添加 SELECT 关键字及提示信息
        builder.append("SELECT");
        // The hint is appended as-is between SELECT and COUNT(*). Because the count reuses
        // buildCondition, any ORDER BY, LIMIT and OFFSET set for reads are appended to it as well.
        builder.append(" ").append(hint);

        // 添加 COUNT(*)
        builder.append(" COUNT(*) ");

        // 添加 FROM 关键字
        builder.append(" ").append("FROM");
        // 分区即子表，设置了分区则查询以表名为别名的分区，否则查询表
        builder.append(" ").append(partitionName.isEmpty() ? tableName : partitionName + " " + tableName);

        // 添加条件
        builder.append(buildCondition());

        return builder.toString();
    }

    /**
     * 构建查询条件。
     * <p>
     * 此方法根据用户定义条件、主键条件、连接条件以及排序方法构建查询条件。
     *
     * @return 构建的查询条件字符串
     */
    protected String buildCondition() {
        StringBuilder builder = new StringBuilder();

        // 如果存在用户定义条件、主键条件或连接条件，则加入 WHERE 关键字
        if (!userDefinedConditions.isEmpty() || !primaryKeyConditions.isEmpty() || !joinConditions.isEmpty()) {
            // WHERE is added when any of the three condition lists is non-empty, and the text
            // after it is whatever getCondition returns.
            builder.append(" WHERE ");
        }

        String condition = getCondition();

        if (StringUtils.isNotEmpty(condition)) {
            builder.append(condition);
        }

        // 设置了排序方法则新增 ORDER BY 子句
        if (orderByMethod != OrderByMethod.NOT_ORDER_BY) {
            builder.append(" ").append("ORDER BY ");
            for (int i = 0; i < orderByColumns.size(); i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(SqlUtils.quotePostgresIdentifier(orderByColumns.get(i).getName()))
                        .append(" ").append(orderByMethod);
            }
        }

        // 设置了分页参数则新增 LIMIT 和 OFFSET 子句
        if (limit != null) {
            builder.append(" ").append("LIMIT");
            builder.append(" ").append(limit);
            if (offset != null) {
                builder.append(" offset ").append(offset);
            }
        }

        return builder.toString();
    }

    @Override
    public String getSqlString(Column column) {
        // NUMBER, DOUBLE, LONG and BOOL are written unquoted. All other types, dates included,
        // become quoted string literals.
        String sqlStr;
        switch (column.getType()) {
            case NUMBER:
            case DOUBLE:
            case LONG:
            case BOOL:
                sqlStr = column.getString();
                break;
            case STRING:
            default:
                sqlStr = toStringLiteral(column.getString());
                break;
        }
        return sqlStr;
    }

    /**
     * Single quotes are doubled, so it's becomes 'it''s'. String.valueOf turns a null value into
     * the text null before it is quoted.
     */
    private static String toStringLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    @Override
    public String getBatchDeleteSql(TableMeta tableMeta, int batchSize) {
        String tableName = tableMeta.getName();

        // The WHERE text comes from getMultiGetCondition for the shard-key columns and batchSize,
        // using PostgreSQL syntax.
        String deleteSql = String.format("DELETE /*+ index(%s %s) */ FROM %s WHERE ",
                SqlUtils.quotePostgresIdentifier(tableName), tableMeta.getShardKeyName(), tableName);
        deleteSql += SqlUtils.getMultiGetCondition(tableMeta.getShardKeyColumns(),
                batchSize, DatasourceType.POSTGRESQL);
        return deleteSql;
    }

    @Override
    public String getDeleteSql(TableMeta tableMeta) {
        String tableName = tableMeta.getName();

        // The FROM target is wrapped in double quotes, so PostgreSQL matches its case exactly. The
        // one-row WHERE comes from getSingleGetCondition with the table's own datasource type.
        String deleteSql = String.format("DELETE /*+ index(%s %s) */ FROM \"%s\" WHERE ",
                tableName, tableMeta.getShardKeyName(), tableName);
        deleteSql += SqlUtils.getSingleGetCondition(tableMeta.getShardKeyColumns(), tableMeta.getDatasourceType());

        return deleteSql;
    }

    @Override
    public String getDeleteSql(TableMeta tableMeta, String part, String condition, int batchSize) {

        StringBuilder sb = new StringBuilder();

        // 使用全部主键列，复合主键时只按第一列会删除规则之外的行
        String indexColumnName = tableMeta.getPkColumnListStr();
        String tableName;
        // A non-empty part replaces the table name entirely, since a partition is addressed as a
        // table of its own here.
        if (StringUtils.isNotEmpty(part)) {
            tableName = part;
        } else {
            tableName = tableMeta.getName();
        }
        // With key list id,seq, condition c and batchSize 100 the result is delete from t where
        // (id,seq) in (select id,seq from t where c order by id,seq limit 100 ). Ordering by the
        // key makes each batch take the lowest keys first.
        sb.append("delete from ").append(tableName).append(" ");
        sb.append("where ");
        sb.append("(").append(indexColumnName).append(") ");
        sb.append("in ").append("(");
        sb.append("select ").append(indexColumnName).append(" ");
        sb.append("from ").append(tableName).append(" ");
        if (StringUtils.isNotEmpty(condition)) {
            sb.append("where ").append(condition).append(" ");
        }
        sb.append("order by ").append(tableMeta.getPkColumnListStr()).append(" ");
        sb.append("limit ").append(batchSize).append(" )");
        return sb.toString();
    }
}
