/*
 * Produces the key-range SQL for an Oracle-mode source, where the table is qualified by its schema
 * as owner. Each method fills a new ObOracleSqlBuilder with the primary-key select list, hint,
 * owner, table, partition, user and join conditions, plus a lower and an upper key condition built
 * by SqlUtils. Row-limited queries are rendered by getBoundSql, with setBatchSize deciding how
 * many ordered rows the query keeps; this replaces the limit and offset setters that the
 * MySQL-mode reader uses. The counting query goes through getReadCountSql instead.
 */
package com.veldevel.tools.migrator.core.handler.keyReadIterator;

import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.core.builder.ObOracleSqlBuilder;
import com.veldevel.tools.migrator.core.builder.OrderByMethod;
import com.veldevel.tools.migrator.sql.SqlUtils;

public class ObOracleKeyReadIterator extends KeyReadIterator {

    /**
     * Query for the first key in the range. It takes rows between getMinKey() and getMaxKey(),
     * orders them ascending by the shard-key columns and sets a batch size of 1, so only the
     * smallest key is returned.
     */
    @Override
    public String getMinBoundSql() {
        ObOracleSqlBuilder obOracleSqlBuilder = new ObOracleSqlBuilder();
        obOracleSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        obOracleSqlBuilder.setHint(getHint());
        obOracleSqlBuilder.setTableOwner(getTableMeta().getSchema());
        obOracleSqlBuilder.setTableName(getTableMeta().getName());
        obOracleSqlBuilder.setPartitionName(getPartitionName());
        obOracleSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        obOracleSqlBuilder.addJoinConditions(getJoinConditions());
        obOracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMinkeyCondition(getTableMeta(), getMinKey()));
        obOracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMaxkeyCondition(getTableMeta(), getMaxKey()));
        obOracleSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        obOracleSqlBuilder.setOrderByMethod(OrderByMethod.ASC);
        obOracleSqlBuilder.setBatchSize(1); 
        return obOracleSqlBuilder.getBoundSql();
    }

    /**
     * Query for the last key from lastPk onward. It keeps the same filters with lastPk as the
     * lower bound, but orders them descending with batch size 1, so the one row kept is the
     * largest key within the getMaxKey() condition.
     */
    @Override
    public String getMaxBoundSql(PrimaryKey lastPk) {
        ObOracleSqlBuilder obOracleSqlBuilder = new ObOracleSqlBuilder();
        obOracleSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        obOracleSqlBuilder.setTableOwner(getTableMeta().getSchema());
        obOracleSqlBuilder.setHint(getHint());
        obOracleSqlBuilder.setTableName(getTableMeta().getName());
        obOracleSqlBuilder.setPartitionName(getPartitionName());
        obOracleSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        obOracleSqlBuilder.addJoinConditions(getJoinConditions());
        obOracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMinkeyCondition(getTableMeta(), lastPk));
        obOracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMaxkeyCondition(getTableMeta(), getMaxKey()));
        obOracleSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        obOracleSqlBuilder.setOrderByMethod(OrderByMethod.DESC);
        obOracleSqlBuilder.setBatchSize(1);
        return obOracleSqlBuilder.getBoundSql();
    }

    /**
     * Query used to find where the next batch ends after lastPk. Unlike the MySQL-mode form, it
     * passes getBatchSize() unchanged to the builder rather than an offset of batch size minus
     * one. How the end key of, say, a 1000-row batch is picked out is therefore left to
     * getBoundSql.
     */
    @Override
    public String getUpperBoundSql(PrimaryKey lastPk) {
        ObOracleSqlBuilder obOracleSqlBuilder = new ObOracleSqlBuilder();
        obOracleSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        obOracleSqlBuilder.setTableOwner(getTableMeta().getSchema());
        obOracleSqlBuilder.setTableName(getTableMeta().getName());
        obOracleSqlBuilder.setHint(getHint());
        obOracleSqlBuilder.setPartitionName(getPartitionName());
        obOracleSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        obOracleSqlBuilder.addJoinConditions(getJoinConditions());
        obOracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMinkeyCondition(getTableMeta(), lastPk));
        obOracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMaxkeyCondition(getTableMeta(), getMaxKey()));
        obOracleSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        obOracleSqlBuilder.setOrderByMethod(OrderByMethod.ASC);
        obOracleSqlBuilder.setBatchSize(getBatchSize());
        return obOracleSqlBuilder.getBoundSql();
    }

    /**
     * Query counting rows from firstPk up to getMaxKey(), with the same owner, hint, partition,
     * user and join filters. No select list, order or batch size is set, because getReadCountSql
     * only needs the total.
     */
    @Override
    public String getCountSql(PrimaryKey firstPk) {
        ObOracleSqlBuilder obOracleSqlBuilder = new ObOracleSqlBuilder();
        obOracleSqlBuilder.setTableOwner(getTableMeta().getSchema());
        obOracleSqlBuilder.setTableName(getTableMeta().getName());
        obOracleSqlBuilder.setHint(getHint());
        obOracleSqlBuilder.setPartitionName(getPartitionName());
        obOracleSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        obOracleSqlBuilder.addJoinConditions(getJoinConditions());
        obOracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMinkeyCondition(getTableMeta(), firstPk));
        obOracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMaxkeyCondition(getTableMeta(), getMaxKey()));
        return obOracleSqlBuilder.getReadCountSql();
    }

}
