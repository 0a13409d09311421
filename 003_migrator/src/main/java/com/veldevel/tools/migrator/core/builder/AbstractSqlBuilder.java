/*
 * Collects the parts of a query through setters and add methods: hint, columns, table, partition,
 * key name, ordering, paging and three kinds of WHERE conditions. getCondition composes the WHERE
 * body from them. Subclasses supply the dialect-specific pieces: join subqueries, read and count
 * SQL, literal rendering and delete statements. Fields are only read when SQL is requested, so
 * they must all be set before the get call.
 */
package com.veldevel.tools.migrator.core.builder;

import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.common.meta.TableMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

public abstract class AbstractSqlBuilder {

    protected String                   hint            = "";
    protected String                   selectColumns   = "";
    protected String                   tableName       = "";
    /**
     * Defaults to PRIMARY, the index name MysqlSqlBuilder forces unless another is set.
     */
    protected String                   shardKeyName    = "PRIMARY";
    /**
     * Range conditions on the key, such as id > 1; each is later wrapped in parentheses and joined
     * with AND.
     */
    protected List<String>             primaryKeyConditions;
    protected List<String>             userDefinedConditions;
    protected List<JoinCondition>      joinConditions;
    /**
     * With NOT_ORDER_BY no ORDER BY clause is produced; any other value requires orderByColumns to
     * be set.
     */
    protected OrderByMethod            orderByMethod   = OrderByMethod.NOT_ORDER_BY;
    /**
     * offset and limit stay null until set; a null limit means no LIMIT clause, and offset is used
     * only together with a limit.
     */
    protected Integer                  offset          = null;
    protected Integer                  limit           = null;
    protected Integer                  batchSize       = null;
    protected String                   tableOwner      = "";
    protected String                   partitionName   = "";
    protected List<ColumnMeta>         orderByColumns  = null;

    /**
     * The lists start empty, so getCondition on a fresh builder returns an empty string.
     */
    public AbstractSqlBuilder() {
        primaryKeyConditions = new ArrayList<>(2);
        userDefinedConditions = new ArrayList<>(1);
        joinConditions = new ArrayList<>();
    }

    /**
     * 添加主键表达式
     * 主要包含范围对比表达式 如id > 1
     * @param condition
     * 表达式
     */
    public void addPrimaryKeyCondition(String condition) {
        // Null or empty conditions are ignored, so no empty "()" term can reach the WHERE clause.
        if (condition != null && condition.length() > 0) {
            primaryKeyConditions.add(condition);
        }
    }

    /**
     * 添加用户自定义表达式
     * @param condition
     * 表达式
     */
    public void addUserDefinedCondition(String condition) {
        if (condition != null && condition.length() > 0) {
            userDefinedConditions.add(condition);
        }
    }

    public void addJoinConditions(List<JoinCondition> conditions) {
        // A null or empty list is ignored; otherwise the conditions are appended to any added
        // earlier.
        if (CollectionUtils.isNotEmpty(conditions)) {
            joinConditions.addAll(conditions);
        }
    }

    /**
     * 获取SQL中where后的表达式语句
     */
    public String getCondition() {
        StringBuilder sb = new StringBuilder();
        if (!primaryKeyConditions.isEmpty()) {
            sb.append(buildConditionString(primaryKeyConditions));
        }
        // User conditions are appended directly only when there are no joins; with joins they go
        // through getJoinCondition instead, so they are not applied twice.
        if (!userDefinedConditions.isEmpty() && joinConditions.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(buildConditionString(userDefinedConditions));
        }
        if (!joinConditions.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // Example: key condition "id > 1" and user condition "a = 1" with no joins give "(id >
            // 1) AND (a = 1)"; with one join the result is "(id > 1) AND " followed by the
            // subquery from getJoinCondition.
            sb.append(getJoinCondition(joinConditions, userDefinedConditions));
        }
        return sb.toString();
    }

    /**
     * Wraps each condition in parentheses so an OR inside one condition cannot bind across the
     * AND; ["a=1 OR b=2", "c=3"] becomes "(a=1 OR b=2) AND (c=3)". A null or empty list gives "".
     */
    public String buildConditionString(List<String> conditions) {
        if (conditions != null && !conditions.isEmpty()) {
            List<String> wrappedConditions = conditions.stream()
                .map(condition -> "(" + condition + ")")
                .collect(Collectors.toList());

            return String.join(" AND ", wrappedConditions);
        }
        return "";
    }

    /**
     * Turns join conditions into SQL terms that also apply the user conditions; getCondition calls
     * it only when the join list is not empty.
     */
    public abstract String getJoinCondition(List<JoinCondition> joinConditions, List<String> userDefinedConditions);

    /**
     * 获取读取数据的SQL
     */
    public abstract String getReadDataSql();

    /**
     * 获取统计行数的SQL
     */
    public abstract String getReadCountSql();

    /**
     * 获取列值在SQL中的字面量表示
     */
    public abstract String getSqlString(Column column);

    /**
     * 生成用于主键批量删除的SQL
     * @param tableMeta
     * 表元数据
     * @param batchSize
     * 每批大小
     */
    public abstract String getBatchDeleteSql(TableMeta tableMeta, int batchSize);

    /**
     * 生成用于主键删除的SQL
     * @param tableMeta
     * 表元数据
     */
    public abstract String getDeleteSql(TableMeta tableMeta);

    /**
     * Delete based on join conditions
     * @param tableMeta  Table Metadata
     * @param part  PartName
     * @param condition  Join Conditions
     * @param batchSize  Batch Size
     * @return SQL Text
     */
    public abstract String getDeleteSql(TableMeta tableMeta, String part, String condition, int batchSize);

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setSelectColumns(String selectColumns) {
        this.selectColumns = selectColumns;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setShardKeyName(String shardKeyName) {
        this.shardKeyName = shardKeyName;
    }

    public void setOrderByMethod(OrderByMethod orderByMethod) {
        this.orderByMethod = orderByMethod;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public void setTableOwner(String tableOwner) {
        this.tableOwner = tableOwner;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public void setOrderByColumns(List<ColumnMeta> orderByColumns) {
        this.orderByColumns = orderByColumns;
    }
}
