/*
 * Generates key-range SQL for an Oracle source using OracleSqlBuilder, qualifying the table with
 * its schema as owner. The three bound queries build their key conditions with the Oracle-specific
 * min and max helpers in SqlUtils. They order by the shard-key columns and use setBatchSize with
 * getBoundSql to cap the rows kept. No hint is set on any query here. The count query instead uses
 * the general getMinkeyCondition and getMaxkeyCondition helpers with getReadCountSql.
 */
package com.veldevel.tools.migrator.core.handler.keyReadIterator;

import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.core.builder.OracleSqlBuilder;
import com.veldevel.tools.migrator.core.builder.OrderByMethod;
import com.veldevel.tools.migrator.sql.SqlUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleKeyReadIterator extends KeyReadIterator {

    private static final Logger log = LoggerFactory.getLogger(OracleKeyReadIterator.class);

    /**
     * Smallest key between getMinKey() and getMaxKey(). Ascending order and a batch size of 1
     * leave one row, or none when no row matches the range and the filters.
     */
    @Override
    public String getMinBoundSql() {
        OracleSqlBuilder oracleSqlBuilder = new OracleSqlBuilder();
        oracleSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        oracleSqlBuilder.setTableOwner(getTableMeta().getSchema());
        oracleSqlBuilder.setTableName(getTableMeta().getName());
        oracleSqlBuilder.setPartitionName(getPartitionName());
        oracleSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        oracleSqlBuilder.addJoinConditions(getJoinConditions());
        oracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getOracleMinkeyCondition(getTableMeta(), getMinKey()));
        oracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getOracleMaxKeyCondition(getTableMeta(), getMaxKey()));
        oracleSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        oracleSqlBuilder.setOrderByMethod(OrderByMethod.ASC);
        oracleSqlBuilder.setBatchSize(1);
        return oracleSqlBuilder.getBoundSql();
    }

    /**
     * Largest key in the range that starts at lastPk. It is found by reversing the order to
     * descending while still keeping a single row.
     */
    @Override
    public String getMaxBoundSql(PrimaryKey lastPk) {
        OracleSqlBuilder oracleSqlBuilder = new OracleSqlBuilder();
        oracleSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        oracleSqlBuilder.setTableOwner(getTableMeta().getSchema());
        oracleSqlBuilder.setTableName(getTableMeta().getName());
        oracleSqlBuilder.setPartitionName(getPartitionName());
        oracleSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        oracleSqlBuilder.addJoinConditions(getJoinConditions());
        oracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getOracleMinkeyCondition(getTableMeta(), lastPk));
        oracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getOracleMaxKeyCondition(getTableMeta(), getMaxKey()));
        oracleSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        oracleSqlBuilder.setOrderByMethod(OrderByMethod.DESC);
        oracleSqlBuilder.setBatchSize(1);
        return oracleSqlBuilder.getBoundSql();
    }

    /**
     * Bound query for the batch that follows lastPk. It uses the same filters and ascending order
     * as the first-key query, but hands the configured batch size to the builder, for example
     * 1000. getBoundSql therefore works over a window of that many ordered keys instead of one.
     */
    @Override
    public String getUpperBoundSql(PrimaryKey lastPk) {
        OracleSqlBuilder oracleSqlBuilder = new OracleSqlBuilder();
        oracleSqlBuilder.setSelectColumns(getTableMeta().getPkColumnListStr());
        oracleSqlBuilder.setTableOwner(getTableMeta().getSchema());
        oracleSqlBuilder.setTableName(getTableMeta().getName());
        oracleSqlBuilder.setPartitionName(getPartitionName());
        oracleSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        oracleSqlBuilder.addJoinConditions(getJoinConditions());
        oracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getOracleMinkeyCondition(getTableMeta(), lastPk));
        oracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getOracleMaxKeyCondition(getTableMeta(), getMaxKey()));
        oracleSqlBuilder.setOrderByColumns(getTableMeta().getShardKeyColumns());
        oracleSqlBuilder.setOrderByMethod(OrderByMethod.ASC);
        oracleSqlBuilder.setBatchSize(getBatchSize());
        return oracleSqlBuilder.getBoundSql();
    }

    /**
     * Counts rows from firstPk up to getMaxKey() under the same owner, partition, user and join
     * filters. Its key conditions come from the general SqlUtils helpers rather than the
     * Oracle-specific ones that the bound queries use.
     */
    @Override
    public String getCountSql(PrimaryKey firstPk) {
        OracleSqlBuilder oracleSqlBuilder = new OracleSqlBuilder();
        oracleSqlBuilder.setTableOwner(getTableMeta().getSchema());
        oracleSqlBuilder.setTableName(getTableMeta().getName());
        oracleSqlBuilder.setPartitionName(getPartitionName());
        oracleSqlBuilder.addUserDefinedCondition(getUserDefinedCondition());
        oracleSqlBuilder.addJoinConditions(getJoinConditions());
        oracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMinkeyCondition(getTableMeta(), firstPk));
        oracleSqlBuilder.addPrimaryKeyCondition(SqlUtils.getMaxkeyCondition(getTableMeta(), getMaxKey()));
        return oracleSqlBuilder.getReadCountSql();
    }

}
