/*
 * Builds MySQL WHERE-clause fragments that limit rows to a range of composite key values by
 * expanding a lexicographic tuple comparison into an OR of AND terms over table-qualified columns.
 * A shared MysqlSqlBuilder renders each key value, and buildEqualCondition compares that rendered
 * text. getQueryCondition combines a lower and an upper bound, while getMinKeyCondition and
 * getMaxKeyCondition each give one side through getPkCondition. Columns are matched to key values
 * by position, so both must be in the same order.
 */
package com.veldevel.tools.migrator.sql;

import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.core.builder.MysqlSqlBuilder;

import java.util.List;
import java.util.StringJoiner;

public class MySqlUtils {

    private static final MysqlSqlBuilder mysqlSqlBuilder = new MysqlSqlBuilder();

    public static String getQueryCondition(TableMeta tableMeta, PrimaryKey minKey, PrimaryKey maxKey) {
        // The column list is the table's shard key columns.
        return getQueryCondition(tableMeta.getName(), tableMeta.getShardKeyColumns(), minKey, maxKey);
    }

    public static String getMinKeyCondition(TableMeta tableMeta, PrimaryKey minKey) {
        // A null bound yields an empty string, meaning no lower limit; otherwise the last key
        // column uses >= when the key is marked included and > when it is not.
        if (minKey == null) {
            return "";
        }
        return getPkCondition(tableMeta.getName(), tableMeta.getShardKeyColumns(), minKey,
            SqlUtils.ExprCondition.GREATER_THAN);
    }

    public static String getMaxKeyCondition(TableMeta tableMeta, PrimaryKey maxKey) {
        // Empty for null; otherwise < or <= on the last column, depending on isIncluded.
        if (maxKey == null) {
            return "";
        }
        return getPkCondition(tableMeta.getName(), tableMeta.getShardKeyColumns(), maxKey,
            SqlUtils.ExprCondition.LESS_THAN);
    }

    /**
     * 生成SQL查询的条件语句，用于从数据库表中筛选在一定主键值范围内的记录。 Generate the conditional statement for an SQL query, used to filter records in a
     * database table within a certain range of primary key values.
     *
     * @param tableName 表名。 Table name.
     * @param columnNames 主键列。 Key columns.
     * @param lowerKey 下界主键值。 Lower bound primary key value.
     * @param upperKey 上界主键值。 Upper bound primary key value.
     * @return 包含筛选条件的 SQL 语句片段。 Fragment of the SQL statement containing the conditional statement.
     */
    public static String getQueryCondition(String tableName, List<ColumnMeta> columnNames, PrimaryKey lowerKey,
        PrimaryKey upperKey) {
        if (columnNames == null || lowerKey == null || upperKey == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }
        // The builders index the column list and each key by the same position, so all three sizes
        // must agree.
        if (columnNames.size() != lowerKey.getColumnCount() || columnNames.size() != upperKey.getColumnCount()) {
            throw new IllegalArgumentException("Size of columnNames and primaryKey values must match");
        }

        // For columns (a, b), an excluded lower key (1, 5) and an included upper key (3, 2), this
        // gives (a > 1) OR (a = 1 AND b > 5) and (a < 3) OR (a = 3 AND b <= 2), with each term
        // parenthesised and each column qualified by the table name; the equality part is empty
        // because 1 and 3 differ.
        String lowerCondition = buildLowerCondition(tableName, columnNames, lowerKey);
        String upperCondition = buildUpperCondition(tableName, columnNames, upperKey);
        // Non-empty only when every column renders the same literal in both keys, and in that case
        // it pins each column to that value.
        String equalCondition = buildEqualCondition(tableName, columnNames, lowerKey, upperKey);

        return "(" + lowerCondition + ") AND (" + upperCondition + ")" +
            (equalCondition.isEmpty() ? "" : " AND (" + equalCondition + ")");
    }

    /**
     * Term i fixes the first i columns to the lower key's values and requires column i to be
     * greater. Only the final term can become >=, so an included bound admits the key itself but
     * not rows that share only a prefix of it.
     */
    private static String buildLowerCondition(String tableName, List<ColumnMeta> columnNames, PrimaryKey lowerKey) {
        StringBuilder condition = new StringBuilder();
        int size = columnNames.size();

        for (int i = 0; i < size; i++) {
            StringJoiner subCondition = new StringJoiner(" AND ");
            for (int j = 0; j < i; j++) {
                subCondition
                    .add(getColumnName(tableName, columnNames.get(j).getName()) + " = " + mysqlSqlBuilder.getSqlString(
                        lowerKey.getPrimaryKeyColumn(j)));
            }
            subCondition.add(getColumnName(tableName, columnNames.get(i).getName()) + " "
                + ((lowerKey.isIncluded() && i == size - 1) ? ">=" : ">") + " " + mysqlSqlBuilder
                .getSqlString(lowerKey.getPrimaryKeyColumn(i)));

            if (condition.length() > 0) {
                condition.append(" OR ");
            }
            condition.append("(").append(subCondition.toString()).append(")");
        }
        return condition.toString();
    }

    /**
     * Same expansion as buildLowerCondition but with < and <=, using the upper key's values in
     * both the equality prefix and the comparison.
     */
    private static String buildUpperCondition(String tableName, List<ColumnMeta> columnNames, PrimaryKey upperKey) {
        StringBuilder condition = new StringBuilder();
        int size = columnNames.size();

        for (int i = 0; i < size; i++) {
            StringJoiner subCondition = new StringJoiner(" AND ");
            for (int j = 0; j < i; j++) {
                subCondition
                    .add(getColumnName(tableName, columnNames.get(j).getName()) + " = " + mysqlSqlBuilder.getSqlString(
                        upperKey.getPrimaryKeyColumn(j)));
            }
            subCondition.add(getColumnName(tableName, columnNames.get(i).getName()) + " "
                + ((upperKey.isIncluded() && i == size - 1) ? "<=" : "<") + " " + mysqlSqlBuilder
                .getSqlString(upperKey.getPrimaryKeyColumn(i)));

            if (condition.length() > 0) {
                condition.append(" OR ");
            }
            condition.append("(").append(subCondition.toString()).append(")");
        }
        return condition.toString();
    }

    private static String buildEqualCondition(String tableName, List<ColumnMeta> columnNames, PrimaryKey lowerKey,
        PrimaryKey upperKey) {
        StringJoiner condition = new StringJoiner(" AND ");
        int size = columnNames.size();
        boolean allEqual = true;
        for (int i = 0; i < size; i++) {
            // The comparison is on rendered SQL text, not on the raw values, and it stops at the
            // first column that differs.
            if (!mysqlSqlBuilder.getSqlString(lowerKey.getPrimaryKeyColumn(i))
                .equals(mysqlSqlBuilder.getSqlString(upperKey.getPrimaryKeyColumn(i)))) {
                allEqual = false;
                break;
            }
        }
        if (allEqual) {
            for (int i = 0; i < size; i++) {
                condition.add(getColumnName(tableName, columnNames.get(i).getName()) + " = " + mysqlSqlBuilder
                    .getSqlString(lowerKey.getPrimaryKeyColumn(i)));
            }
        }
        return condition.toString();
    }

    /**
     * 获得联合主键的条件字符串，编号加引号 (((a = ‘1’ ) AND (b = ‘1’) AND (c > ‘2’)) OR ((a = ‘1’ ) AND (b > ‘1’)) OR (a > ‘1’) )
     */
    public static String getPkCondition(String tableName, List<ColumnMeta> columns, PrimaryKey key,
        SqlUtils.ExprCondition expr) {
        List<Column> values = key.getPrimaryKeyColumns();
        int columnCount = values.size();
        StringBuilder condition = new StringBuilder();
        condition.append("(");

        for (int i = 0; i < columnCount; i++) {
            if (i > 0) {
                condition.append(" OR ");
            }
            condition.append("(");
            for (int j = 0; j < i; j++) {
                if (j > 0) {
                    condition.append(" and ");
                }
                condition.append(getColumnName(tableName, columns.get(j).getName()));
                condition.append("=");
                condition.append(mysqlSqlBuilder.getSqlString(values.get(j)));
            }
            if (i > 0) {
                condition.append(" AND ");
            }
            condition.append(getColumnName(tableName, columns.get(i).getName()));
            switch (expr) {
                case LESS_THAN:
                    if (key.isIncluded() && i == columnCount - 1) {
                        condition.append(" <= ");
                    } else {
                        condition.append(" < ");
                    }
                    break;
                case GREATER_THAN:
                    if (key.isIncluded() && i == columnCount - 1) {
                        condition.append(" >= ");
                    } else {
                        condition.append(" > ");
                    }
                    break;
                case EQUAL:
                    condition.append(" = ");
                    break;
            }
            condition.append(mysqlSqlBuilder.getSqlString(values.get(i)));
            condition.append(")");
        }
        condition.append(")");
        return condition.toString();
    }

    /**
     * Each part is passed separately through SqlUtils.quoteMySQLIdentifier and then joined with a
     * dot.
     */
    private static String getColumnName(String tableName, String columnName) {
        return SqlUtils.quoteMySQLIdentifier(tableName) + "." + SqlUtils.quoteMySQLIdentifier(columnName);
    }

}
