/*
 * Checks, string for string, the SQL that OracleSqlBuilder and the Oracle-family builders from
 * SqlBuilderFactory produce. The orders helper builds one table meta whose first two columns form
 * the key, and rangeBuilder layers a partition, a user rule and the min and max key conditions
 * from SqlUtils onto a fresh builder. Each test then adds ordering and a batch size, join
 * conditions, or calls the delete and literal generators. assertEquals compares whole strings, so
 * every space and quote in the expected text counts, including the doubled spaces the builder
 * leaves around PARTITION and WHERE.
 */
package com.veldevel.tools.migrator.core.builder;

import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.common.configure.JoinCondition;
import com.veldevel.tools.migrator.common.element.BytesColumn;
import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.element.StringColumn;
import com.veldevel.tools.migrator.common.element.TimeColumn;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The SQL of the Oracle-family builders, as the key read iterators, readers and deleters set them
 * up, for a table keyed on (ID, DAY).
 */
class OracleSqlBuilderTest {

    /**
     * Builds ID as NUMBER, DAY as DATE and NOTE as STRING at column indexes 0 to 2. Only the first
     * two get a shard key index equal to their position and join the shard key list, so the key is
     * (ID, DAY) and NOTE is plain data.
     */
    private static TableMeta orders(DatasourceType type) {
        TableMeta meta = new TableMeta();
        meta.setDatasourceType(type);
        meta.setSchema("SCOTT");
        meta.setName("ORDERS");
        meta.setShardKeyName("PK_ORDERS");
        String[] names = {"ID", "DAY", "NOTE"};
        DataType[] types = {DataType.NUMBER, DataType.DATE, DataType.STRING};
        for (int i = 0; i < names.length; i++) {
            ColumnMeta column = new ColumnMeta();
            column.setName(names[i]);
            column.setColIdx(i);
            column.setType(types[i]);
            meta.getColumnMetas().add(column);
            if (i < 2) {
                column.setShardKeyIndex(i);
                meta.getShardKeyColumns().add(column);
            }
        }
        // Runs once every column is in, so the list strings that rangeBuilder reads through
        // getPkColumnListStr come out as "ID","DAY".
        meta.refreshColumnListStr();
        return meta;
    }

    /**
     * Round brackets make this lower bound exclusive, and each value is written as TYPE@"value"
     * with " , " between them. RANGE therefore expects ID > 5, or ID = 5 and DAY after the date.
     */
    private static final String MIN_KEY = "(NUMBER@\"5\" , DATE@\"2024-01-02 00:00:00\")";
    /**
     * Square brackets make the upper bound inclusive, which is why RANGE ends in DAY <= for ID =
     * 9.
     */
    private static final String MAX_KEY = "[NUMBER@\"9\" , DATE@\"2024-03-04 00:00:00\"]";
    // the key range (5, 2024-01-02) exclusive to (9, 2024-03-04) inclusive, column by column
    private static final String RANGE = "( ((\"ID\" > 5) or (\"ID\" = 5 and \"DAY\" > "
        + "TO_DATE('2024-01-02 00:00:00','yyyy-mm-dd hh24:mi:ss') ))) AND ( ((\"ID\" < 9) or (\"ID\" = 9 and \"DAY\" <= "
        + "TO_DATE('2024-03-04 00:00:00','yyyy-mm-dd hh24:mi:ss') )))";

    /**
     * A builder over the key range of one partition, as OracleKeyReadIterator sets it up.
     */
    private static OracleSqlBuilder rangeBuilder(TableMeta meta) {
        // Owner and table go in lower case, yet the expected SQL reads "SCOTT"."ORDERS", so the
        // builder upper-cases and quotes them. The partition name comes out as PARTITION("P1").
        OracleSqlBuilder builder = new OracleSqlBuilder();
        builder.setSelectColumns(meta.getPkColumnListStr());
        builder.setTableOwner("scott");
        builder.setTableName("orders");
        builder.setPartitionName("P1");
        // Added before the key conditions, but the expected SQL puts it after them, wrapped in
        // parentheses.
        builder.addUserDefinedCondition("NOTE LIKE 'x%'");
        builder.addPrimaryKeyCondition(SqlUtils.getOracleMinkeyCondition(meta, PrimaryKey.valuesOf(MIN_KEY)));
        builder.addPrimaryKeyCondition(SqlUtils.getOracleMaxKeyCondition(meta, PrimaryKey.valuesOf(MAX_KEY)));
        return builder;
    }

    @Test
    void keyReadsLimitTheOrderedRangeWithRownum() {
        TableMeta meta = orders(DatasourceType.ORACLE);
        OracleSqlBuilder builder = rangeBuilder(meta);
        builder.setOrderByColumns(meta.getShardKeyColumns());
        builder.setOrderByMethod(OrderByMethod.ASC);
        builder.setBatchSize(100);
        String read = "SELECT  \"ID\",\"DAY\" FROM \"SCOTT\".\"ORDERS\" PARTITION(\"P1\")  WHERE " + RANGE
            + " AND (NOTE LIKE 'x%') ORDER BY \"ID\" ASC,\"DAY\" ASC";

        // ROWNUM sits in an outer query around the ordered subquery because Oracle numbers rows
        // before ORDER BY is applied. The limit therefore takes the first 100 keys in key order,
        // not 100 arbitrary rows sorted afterwards.
        assertEquals("SELECT \"ID\",\"DAY\" FROM (" + read + ") T1 WHERE ROWNUM <= 100", builder.getReadDataSql());
        // the last key of the first 100
        assertEquals("SELECT \"ID\",\"DAY\" FROM (SELECT RECON,\"ID\",\"DAY\" FROM (SELECT ROWNUM AS RECON,\"ID\",\"DAY\" FROM ("
            + read + ") T1 WHERE ROWNUM <= 100) T2 ORDER BY RECON DESC) WHERE ROWNUM = 1", builder.getBoundSql());

        // A second builder set up the same way but given no order or batch size. Its count SQL has
        // no ORDER BY and no ROWNUM wrapping.
        OracleSqlBuilder count = rangeBuilder(meta);
        assertEquals("SELECT COUNT (*) FROM \"SCOTT\".\"ORDERS\" PARTITION(\"P1\")  WHERE " + RANGE + " AND (NOTE LIKE 'x%')",
            count.getReadCountSql());
        // the count SQL of the iterators takes the generic key conditions, which are the same here
        assertEquals(SqlUtils.getOracleMinkeyCondition(meta, PrimaryKey.valuesOf(MIN_KEY)),
            SqlUtils.getMinkeyCondition(meta, PrimaryKey.valuesOf(MIN_KEY)));
    }

    @Test
    void joinConditionsTakeTheRuleIntoEachExistsAndAnOwnerIsRequired() {
        OracleSqlBuilder builder = new OracleSqlBuilder();
        builder.setTableOwner("SCOTT");
        builder.setTableName("ORDERS");
        // The rule holds an OR; the expected SQL keeps it in parentheses, so it cannot widen the
        // join condition it is ANDed to.
        builder.addUserDefinedCondition("NOTE = 'a' OR NOTE = 'b'");
        JoinCondition lines = new JoinCondition();
        lines.setTableName("LINES");
        lines.setCondition("LINES.OID = ORDERS.ID");
        // The join becomes EXISTS (SELECT 1 FROM "LINES" WHERE join AND (rule)). The user rule
        // moves inside the EXISTS rather than standing on its own in the outer WHERE.
        builder.addJoinConditions(List.of(lines));

        assertEquals("SELECT COUNT (*) FROM \"SCOTT\".\"ORDERS\" WHERE  EXISTS (SELECT 1 FROM \"LINES\" WHERE "
            + "LINES.OID = ORDERS.ID AND (NOTE = 'a' OR NOTE = 'b')) ", builder.getReadCountSql());

        // No owner is set here: both the count SQL and the data SQL throw UnExpectedException
        // instead of producing text.
        OracleSqlBuilder noOwner = new OracleSqlBuilder();
        noOwner.setSelectColumns("\"ID\"");
        noOwner.setTableName("ORDERS");
        assertThrows(UnExpectedException.class, noOwner::getReadCountSql);
        assertThrows(UnExpectedException.class, noOwner::getReadDataSql);
    }

    @Test
    void deletesBindEveryKeyOrTakeRowidsOfTheRule() {
        TableMeta meta = orders(DatasourceType.OB_ORACLE);
        AbstractSqlBuilder builder = SqlBuilderFactory.getSqlBuilder(DatasourceType.OB_ORACLE);

        // Two keys give a row-value IN of two tuples, each with one placeholder per key column.
        // The index hint names the table and the meta's shard key name PK_ORDERS.
        assertEquals("DELETE /*+ index(ORDERS PK_ORDERS) */ FROM \"SCOTT\".\"ORDERS\" WHERE (\"ID\",\"DAY\") in ((?,?),(?,?))",
            builder.getBatchDeleteSql(meta, 2));
        // A single key is matched by row-value equality, with the same hint.
        assertEquals("DELETE /*+ index(ORDERS PK_ORDERS) */ FROM \"SCOTT\".\"ORDERS\" WHERE (\"ID\",\"DAY\") = (?,?)",
            builder.getDeleteSql(meta));
        // The rule-based delete selects at most 50 ROWIDs from the partition that match the rule
        // and deletes those rows. The table is not schema-qualified in this form.
        assertEquals("DELETE FROM \"ORDERS\" WHERE ROWID IN(SELECT ROWID FROM \"ORDERS\" PARTITION(\"P1\") WHERE ROWNUM <= 50 "
            + "AND DAY < SYSDATE)", builder.getDeleteSql(meta, "P1", "DAY < SYSDATE", 50));
        // An empty partition name drops the PARTITION clause and leaves the rest unchanged.
        assertEquals("DELETE FROM \"ORDERS\" WHERE ROWID IN(SELECT ROWID FROM \"ORDERS\" WHERE ROWNUM <= 50 AND DAY < SYSDATE)",
            builder.getDeleteSql(meta, "", "DAY < SYSDATE", 50));
    }

    @Test
    void literalsFollowTheColumnType() {
        AbstractSqlBuilder oracle = SqlBuilderFactory.getSqlBuilder(DatasourceType.ORACLE);
        AbstractSqlBuilder obOracle = SqlBuilderFactory.getSqlBuilder(DatasourceType.OB_ORACLE);
        for (AbstractSqlBuilder builder : List.of(oracle, obOracle)) {
            // NUMBER values go out bare, without quotes.
            assertEquals("12.5", builder.getSqlString(new StringColumn(DataType.NUMBER, "12.5")));
            assertEquals("'plain'", builder.getSqlString(new StringColumn(DataType.STRING, "plain")));
            // A single quote inside a string is doubled.
            assertEquals("'O''Brien'", builder.getSqlString(new StringColumn(DataType.STRING, "O'Brien")));
            // Oracle reads no backslash escapes: line breaks and backslashes stay as they are
            assertEquals("'C:\\it''s\nnext'", builder.getSqlString(new StringColumn(DataType.STRING, "C:\\it's\nnext")));
            // DATE values are wrapped in TO_DATE with a seconds-precision format.
            assertEquals("TO_DATE('2024-01-02 03:04:05','yyyy-mm-dd hh24:mi:ss')",
                builder.getSqlString(new TimeColumn(DataType.DATE, "2024-01-02 03:04:05")));
            // TIMESTAMP values use TO_TIMESTAMP with an ff fraction so the .5 is kept.
            assertEquals("TO_TIMESTAMP('2024-01-02 03:04:05.5','yyyy-mm-dd hh24:mi:ss.ff')",
                builder.getSqlString(new TimeColumn(DataType.TIMESTAMP, "2024-01-02 03:04:05.5")));
        }
        // Each byte becomes two upper-case hex digits, with -1 read as unsigned FF, so 0, -1, 65
        // give 00FF41. This is checked only for OB_ORACLE.
        assertEquals("HEXTORAW('00FF41')", obOracle.getSqlString(new BytesColumn(DataType.BYTES, new byte[] {0, -1, 65})));
    }
}
