/*
 * Builds PostgreSQL key-range queries with PostgresSqlBuilder for reading a table in primary-key
 * batches. Every query limits rows to a lower key (the range minimum, lastPk or firstPk), the
 * range maximum and any user condition. The bound queries select the primary-key columns, sort by
 * the shard-key columns and use limit and offset through getReadDataSql. No join conditions are
 * applied to any query, and only the count query sets the hint.
 */
package com.veldevel.tools.migrator.core.handler.keyReadIterator;

import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.core.builder.OrderByMethod;
import com.veldevel.tools.migrator.core.builder.PostgresSqlBuilder;
import com.veldevel.tools.migrator.sql.SqlUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgresKeyReadIterator extends KeyReadIterator {

    private static final Logger log = LoggerFactory.getLogger(PostgresKeyReadIterator.class);

    /**
     * First key of the range. Sorting ascending by shard key with limit 1 returns the smallest key
     * between getMinKey() and getMaxKey().
     */
    @Override
    public String getMinBoundSql() {
        PostgresSqlBuilder postgresSqlBuilder = new PostgresSqlBuilder();
        postgresSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        postgresSqlBuilder.setTableName(getTableMeta().getName());
        postgresSqlBuilder.setPartitionName(getPartitionName());
        postgresSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMinkeyCondition(getTableMeta(), getMinKey()));
        postgresSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMaxkeyCondition(getTableMeta(), getMaxKey()));
        postgresSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        postgresSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        postgresSqlBuilder.setOrderByMethod(OrderByMethod.ASC);
        postgresSqlBuilder.setLimit(1);
        return postgresSqlBuilder.getReadDataSql();
    }

    /**
     * Last key remaining from lastPk. The filters are the same, but the order is descending with
     * limit 1, so the single row is the largest matching key.
     */
    @Override
    public String getMaxBoundSql(PrimaryKey lastPk) {
        PostgresSqlBuilder postgresSqlBuilder = new PostgresSqlBuilder();
        postgresSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        postgresSqlBuilder.setTableName(getTableMeta().getName());
        postgresSqlBuilder.setPartitionName(getPartitionName());
        postgresSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMinkeyCondition(getTableMeta(), lastPk));
        postgresSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMaxkeyCondition(getTableMeta(), getMaxKey()));
        postgresSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        postgresSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        postgresSqlBuilder.setOrderByMethod(OrderByMethod.DESC);
        postgresSqlBuilder.setLimit(1);
        return postgresSqlBuilder.getReadDataSql();
    }

    /**
     * End key of the next batch from lastPk. OFFSET batch size minus one with LIMIT 1 returns the
     * Nth ascending key: a batch size of 500 gives offset 499 and the 500th key. When fewer than
     * 500 rows match, the result is empty.
     */
    @Override
    public String getUpperBoundSql(PrimaryKey lastPk) {
        PostgresSqlBuilder postgresSqlBuilder = new PostgresSqlBuilder();
        postgresSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        postgresSqlBuilder.setTableName(getTableMeta().getName());
        postgresSqlBuilder.setPartitionName(getPartitionName());
        postgresSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMinkeyCondition(getTableMeta(), lastPk));
        postgresSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMaxkeyCondition(getTableMeta(), getMaxKey()));
        postgresSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        postgresSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        postgresSqlBuilder.setOrderByMethod(OrderByMethod.ASC);
        // Batch size must be at least 1 to keep the offset from going negative.
        postgresSqlBuilder.setOffset(getBatchSize() - 1);
        postgresSqlBuilder.setLimit(1);
        return postgresSqlBuilder.getReadDataSql();
    }

    /**
     * Counts rows from firstPk to getMaxKey() with the user condition and hint. Unlike the bound
     * queries, it sets no select columns, order, limit or offset, because getReadCountSql only
     * returns the total.
     */
    @Override
    public String getCountSql(PrimaryKey firstPk) {
        PostgresSqlBuilder postgresSqlBuilder = new PostgresSqlBuilder();
        postgresSqlBuilder.setHint(getHint());
        postgresSqlBuilder.setTableName(getTableMeta().getName());
        postgresSqlBuilder.setPartitionName(getPartitionName());
        postgresSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMinkeyCondition(getTableMeta(), firstPk));
        postgresSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMaxkeyCondition(getTableMeta(), getMaxKey()));
        postgresSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        return postgresSqlBuilder.getReadCountSql();

    }
}
