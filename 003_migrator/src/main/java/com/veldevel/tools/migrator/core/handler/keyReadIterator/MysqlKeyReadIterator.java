/*
 * Builds the SQL text that a key-range reader runs against a MySQL-mode source to split a table
 * into batches by primary key. Each method fills a new MysqlSqlBuilder (or, for counting, an
 * ObMysqlSqlBuilder) with the table's primary-key columns, name, partition, hint, user condition
 * and join conditions. It then adds a lower and an upper key condition from the iterator's range.
 * The bound queries order by the shard-key columns and return one row, so the first, last or
 * batch-ending key can be read. The count query totals the rows between a start key and the range
 * maximum. A new builder is made on every call, so no SQL state carries over from one query to the
 * next.
 */
package com.veldevel.tools.migrator.core.handler.keyReadIterator;

import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.core.builder.MysqlSqlBuilder;
import com.veldevel.tools.migrator.core.builder.ObMysqlSqlBuilder;
import com.veldevel.tools.migrator.core.builder.OrderByMethod;
import com.veldevel.tools.migrator.sql.MySqlUtils;

public class MysqlKeyReadIterator extends KeyReadIterator {

    /**
     * Returns the query for the first key of the range. Rows between getMinKey() and getMaxKey()
     * are sorted ascending by shard key with limit 1, so the single row returned is the smallest
     * key present, or nothing when the range holds no matching row.
     */
    @Override
    public String getMinBoundSql() {
        MysqlSqlBuilder mysqlSqlBuilder = new MysqlSqlBuilder();
        mysqlSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        mysqlSqlBuilder.setTableName(getTableMeta().getName());
        mysqlSqlBuilder.setHint(getHint());
        mysqlSqlBuilder.setPartitionName(getPartitionName());
        mysqlSqlBuilder.addPrimaryKeyCondition(MySqlUtils.getMinKeyCondition(getTableMeta(), getMinKey()));
        mysqlSqlBuilder.addPrimaryKeyCondition(MySqlUtils.getMaxKeyCondition(getTableMeta(), getMaxKey()));
        mysqlSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        mysqlSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        mysqlSqlBuilder.setOrderByMethod(OrderByMethod.ASC);
        mysqlSqlBuilder.addJoinConditions(getJoinConditions());
        mysqlSqlBuilder.setLimit(1);
        mysqlSqlBuilder.setShardKeyName(getTableMeta().getShardKeyName());
        return mysqlSqlBuilder.getReadDataSql();
    }

    /**
     * Returns the query for the last key still to be read. The lower condition comes from lastPk
     * instead of getMinKey(), and the descending order with limit 1 picks the largest key that
     * still meets the getMaxKey() condition.
     */
    @Override
    public String getMaxBoundSql(PrimaryKey lastPk) {

        MysqlSqlBuilder mysqlSqlBuilder = new MysqlSqlBuilder();
        mysqlSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        mysqlSqlBuilder.setTableName(getTableMeta().getName());
        mysqlSqlBuilder.setPartitionName(getPartitionName());
        mysqlSqlBuilder.setHint(getHint());
        mysqlSqlBuilder.addPrimaryKeyCondition(MySqlUtils.getMinKeyCondition(getTableMeta(), lastPk));
        mysqlSqlBuilder.addPrimaryKeyCondition(MySqlUtils.getMaxKeyCondition(getTableMeta(), getMaxKey()));
        mysqlSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        mysqlSqlBuilder.addJoinConditions(getJoinConditions());
        mysqlSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        mysqlSqlBuilder.setOrderByMethod(OrderByMethod.DESC);
        mysqlSqlBuilder.setLimit(1);
        mysqlSqlBuilder.setShardKeyName(getTableMeta().getShardKeyName());
        return mysqlSqlBuilder.getReadDataSql();
    }

    /**
     * Returns the query for the key that ends the next batch after lastPk. With ascending order,
     * an offset of batch size minus one and limit 1, a batch size of 1000 skips 999 rows and
     * returns the 1000th key. If fewer rows remain, no row comes back.
     */
    @Override
    public String getUpperBoundSql(PrimaryKey lastPk) {
        //mysql模式支持limit的方式查询
        MysqlSqlBuilder mysqlSqlBuilder = new MysqlSqlBuilder();
        mysqlSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        mysqlSqlBuilder.setTableName(getTableMeta().getName());
        mysqlSqlBuilder.setPartitionName(getPartitionName());
        mysqlSqlBuilder.setHint(getHint());
        mysqlSqlBuilder.addPrimaryKeyCondition(MySqlUtils.getMinKeyCondition(getTableMeta(), lastPk));
        mysqlSqlBuilder.addPrimaryKeyCondition(MySqlUtils.getMaxKeyCondition(getTableMeta(), getMaxKey()));
        mysqlSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        mysqlSqlBuilder.addJoinConditions(getJoinConditions());
        mysqlSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        mysqlSqlBuilder.setOrderByMethod(OrderByMethod.ASC);
        // The batch size must be at least 1, otherwise the offset becomes negative.
        mysqlSqlBuilder.setOffset(getBatchSize() - 1);
        mysqlSqlBuilder.setLimit(1);
        mysqlSqlBuilder.setShardKeyName(getTableMeta().getShardKeyName());
        return mysqlSqlBuilder.getReadDataSql();
    }

    /**
     * Returns the query counting rows from firstPk up to getMaxKey() through
     * ObMysqlSqlBuilder.getReadCountSql. It uses the same hint, partition, user and join
     * conditions as the bound queries, but sets no select columns, order or limit, because only
     * the total is read.
     */
    @Override
    public String getCountSql(PrimaryKey firstPk) {
        ObMysqlSqlBuilder mysqlSqlBuilder = new ObMysqlSqlBuilder();
        mysqlSqlBuilder.setTableName(getTableMeta().getName());
        mysqlSqlBuilder.setPartitionName(getPartitionName());
        mysqlSqlBuilder.addJoinConditions(getJoinConditions());
        mysqlSqlBuilder.setHint(getHint());
        mysqlSqlBuilder.addPrimaryKeyCondition(MySqlUtils.getMinKeyCondition(getTableMeta(), firstPk));
        mysqlSqlBuilder.addPrimaryKeyCondition(MySqlUtils.getMaxKeyCondition(getTableMeta(), getMaxKey()));
        mysqlSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        return mysqlSqlBuilder.getReadCountSql();
    }

}
