/*
 * Builds the SQL text a table migration needs: quoted column lists, shard-key range conditions
 * that bound a scan between a minimum and a maximum key, `?` placeholder lists, lookup conditions,
 * and the binding of a row's values into a prepared statement. Range conditions take two forms.
 * Oracle datasources get an expanded OR-of-ANDs comparison; every other type gets a row-value
 * comparison. Both forms quote identifiers through quoteIdentifier and render key values with the
 * AbstractSqlBuilder that SqlBuilderFactory returns for the table's datasource type. A null or
 * null-valued key yields an empty string instead of a condition, so callers must accept an empty
 * bound. The class holds no state; every method is static and works only on its arguments.
 */
package com.veldevel.tools.migrator.sql;

import com.veldevel.jdbc.extend.datatype.INTERVALDS;
import com.veldevel.jdbc.extend.datatype.INTERVALYM;
import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.element.PrimaryKey;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.core.builder.AbstractSqlBuilder;
import com.veldevel.tools.migrator.core.builder.SqlBuilderFactory;
import com.veldevel.tools.migrator.core.data.Row;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class SqlUtils {

    /**
     * Direction of a shard-key comparison. The min-key methods always pass GREATER_THAN and the
     * max-key methods always pass LESS_THAN, so EQUAL only arrives through the public
     * getOracleKeyCondition.
     */
    public static enum ExprCondition {
        LESS_THAN, GREATER_THAN, EQUAL,
    }

    /**
     * 获取列筛选字符串 （，col1,col2 ）
     */
    public static String getColumnListStr(DatasourceType datasourceType, List<ColumnMeta> columns) {
        // ORACLE and OB_ORACLE share double quotes, and POSTGRESQL also ends up with double
        // quotes. Every other type falls to the backtick form. An empty column list joins to an
        // empty string.
        switch (datasourceType) {
            case ORACLE:
            case OB_ORACLE:
                return String.join(",",
                        columns.stream().map(meta -> quoteOracleIdentifier(meta.getName())).toArray(String[]::new));
            case POSTGRESQL:
                return String.join(",",
                        columns.stream().map(meta -> quotePostgresIdentifier(meta.getName())).toArray(String[]::new));
            default:
                return String.join(",",
                        columns.stream().map(meta -> quoteMySQLIdentifier(meta.getName())).toArray(String[]::new));
        }
    }

    /**
     * 获取分表字段的最大最小值条件
     */

    public static String getMinkeyCondition(TableMeta tableMeta, PrimaryKey minKey) {
        // The Oracle test goes through isOracle() on the type, not the switch cases above. The min
        // key is a lower bound, so rows after it match, and the key row itself matches too when
        // the key is included.
        if (tableMeta.getDatasourceType().isOracle()) {
            return getOracleMinkeyCondition(tableMeta, minKey);
        }
        return getKeyCondition(tableMeta, minKey, ExprCondition.GREATER_THAN);
    }

    public static String getMaxkeyCondition(TableMeta tableMeta, PrimaryKey maxKey) {
        if (tableMeta.getDatasourceType().isOracle()) {
            return getOracleMaxKeyCondition(tableMeta, maxKey);
        }
        return getKeyCondition(tableMeta, maxKey, ExprCondition.LESS_THAN);
    }

    private static String getKeyCondition(TableMeta tableMeta, PrimaryKey key, ExprCondition exprCondition) {
        // Uses every key column, from index 0 up to getColumnCount()-1. A null key leaves the list
        // null; getKeyExpr returns "" before it reads the list.
        ArrayList<Integer> colIdxs = null;
        if (key != null) {
            colIdxs = new ArrayList<>();
            for (int i = 0; i < key.getColumnCount(); i++) {
                colIdxs.add(i);
            }
        }
        return getKeyExpr(tableMeta, key, colIdxs, exprCondition);
    }

    public static String getOracleMinkeyCondition(TableMeta tableMeta, PrimaryKey minKey) {
        return getOracleKeyCondition(tableMeta, minKey, ExprCondition.GREATER_THAN);
    }

    public static String getOracleMaxKeyCondition(TableMeta tableMeta, PrimaryKey maxKey) {
        return getOracleKeyCondition(tableMeta, maxKey, ExprCondition.LESS_THAN);
    }

    /**
     * Public and accepts any ExprCondition. EQUAL goes to the AND-joined equality form, and the
     * other conditions go to the lexicographic OR expansion.
     */
    public static String getOracleKeyCondition(TableMeta tableMeta, PrimaryKey key, ExprCondition exprCondition) {
        ArrayList<Integer> colIdxs = null;
        if (key != null) {
            colIdxs = new ArrayList<>();
            for (int i = 0; i < key.getColumnCount(); i++) {
                colIdxs.add(i);
            }
        }
        return getOracleKeyExpr(tableMeta, key, colIdxs, exprCondition);
    }

    /**
     * 获取分表字段的边界信息
     *
     * @param tableMeta
     * @param key
     * @param colIdxs
     * @param exprCondition
     * @return
     */
    private static String getKeyExpr(TableMeta tableMeta, PrimaryKey key,
            ArrayList<Integer> colIdxs, ExprCondition exprCondition) {
        if (tableMeta == null) {
            throw new UnExpectedException("table Meta should not be null here");
        }
        // No key, or a key with null values, means that side of the range is open, so the caller
        // receives an empty condition.
        if (key == null || key.isNull()) {
            return "";
        }
        // Key position i is matched to shard-key column i. A key may cover fewer columns than the
        // shard key, in which case only its leading columns are compared, but it may not cover
        // more.
        if (tableMeta.getShardKeyColumns().size() < key.getColumnCount()) {
            throw new UnExpectedException("table meta column count should not less than key column count");
        }
        StringBuilder builder = new StringBuilder();
        // Emits a row-value comparison over all key columns at once, e.g. " (`t`.`a`, `t`.`b` ) >
        // (1, 2 )". An included key turns the operator into "<=" or ">=". Identifiers are quoted
        // and literal values written for the table's datasource type.
        builder.append(" (");
        for (int i = 0; i < colIdxs.size(); i++) {
            if (i != 0) {
                builder.append(", ");
            }
            // Each column is qualified with the table name, and both names are quoted in the
            // table's dialect, e.g. `t`.`a` on MySQL.
            builder.append(quoteIdentifier(tableMeta.getName(), tableMeta.getDatasourceType()))
                    .append(".")
                    .append(quoteIdentifier(tableMeta.getShardKeyColumns().get(colIdxs.get(i)).getName(), tableMeta.getDatasourceType()));
        }
        builder.append(" )");
        // isIncluded widens the strict operator so the boundary row itself is kept. EQUAL ignores
        // isIncluded.
        switch (exprCondition) {
            case LESS_THAN:
                if (key.isIncluded()) {
                    builder.append(" <= ");
                } else {
                    builder.append(" < ");
                }
                break;
            case GREATER_THAN:
                if (key.isIncluded()) {
                    builder.append(" >= ");
                } else {
                    builder.append(" > ");
                }
                break;
            case EQUAL:
                builder.append(" = ");
                break;
            default:
                break;
        }
        builder.append(" (");
        // Literal text for each key value comes from the dialect-specific builder, so quoting and
        // formats of dates and strings follow the datasource.
        AbstractSqlBuilder sqlBuilder = SqlBuilderFactory.getSqlBuilder(tableMeta.getDatasourceType());
        for (int i = 0; i < colIdxs.size(); i++) {
            if (i == 0) {
                builder.append(sqlBuilder.getSqlString(key.getPrimaryKeyColumn(colIdxs.get(i))));
            } else {
                builder.append(", ").append(sqlBuilder.getSqlString(key.getPrimaryKeyColumn(colIdxs.get(i))));
            }
        }
        builder.append(" )");
        return builder.toString();
    }

    private static String getOracleKeyExpr(TableMeta tableMeta,
            PrimaryKey key,
            ArrayList<Integer> colIdxs,
            ExprCondition exprCondition) {
        if (tableMeta == null) {
            throw new UnExpectedException("table Meta should not be null here");
        }
        if (key == null || key.isNull()) {
            return "";
        }
        if (tableMeta.getShardKeyColumns().size() < key.getColumnCount()) {
            throw new UnExpectedException("table meta column count should not less than key column count");
        }
        String exprSql = "";
        if (exprCondition == ExprCondition.EQUAL) {
            exprSql = resolveOraclePkEqual(tableMeta, key, colIdxs);
        } else {
            exprSql = resolveOraclePk(tableMeta, key, colIdxs, exprCondition);
        }
        return exprSql;
    }

    /**
     * For columns A, B and key values v1, v2 this yields ` ("A" = v1 and "B" = v2 )`. Unlike
     * getKeyExpr, the columns here are not qualified with the table name.
     */
    private static String resolveOraclePkEqual(TableMeta tableMeta, PrimaryKey key,
            ArrayList<Integer> colIdxs) {
        StringBuilder builder = new StringBuilder();
        AbstractSqlBuilder sqlBuilder = SqlBuilderFactory.getSqlBuilder(tableMeta.getDatasourceType());
        builder.append(" (");
        for (int i = 0; i < colIdxs.size(); i++) {
            if (i > 0) {
                builder.append(" and ");
            }
            builder.append(quoteOracleIdentifier(tableMeta.getShardKeyColumns().get(colIdxs.get(i)).getName()));
            builder.append(" = ");
            builder.append(sqlBuilder.getSqlString(key.getPrimaryKeyColumn(colIdxs.get(i))));
        }
        builder.append(" )");
        return builder.toString();
    }

    /**
     * 处理多列分表键边界sql： (col1 > 5 or (col1=5 and col2 > 10))
     *
     * @param tableMeta
     * @param key
     * @param colIdxs
     * @param exprCondition
     * @return
     */
    private static String resolveOraclePk(TableMeta tableMeta,
            PrimaryKey key,
            ArrayList<Integer> colIdxs,
            ExprCondition exprCondition) {
        // Spells out a lexicographic comparison without row-value syntax. For columns A, B, key
        // values v1, v2 and GREATER_THAN, the result is ` (("A" > v1) or ("A" = v1 and "B" > v2
        // ))`. A single column gives ` (("A" > v1 ))`.
        StringBuilder builder = new StringBuilder();
        AbstractSqlBuilder sqlBuilder = SqlBuilderFactory.getSqlBuilder(tableMeta.getDatasourceType());

        builder.append(" (");
        for (int i = 0; i < colIdxs.size(); i++) {
            // col1 > 10 or (col1 = 10 and col2 >5 )
            builder.append("(");
            // Term i fixes columns 0..i-1 to equality and compares column i with the operator.
            for (int j = 0; j <= i; j++) {
                if (i == j) {
                    builder.append(quoteOracleIdentifier(tableMeta.getShardKeyColumns().get(colIdxs.get(j)).getName()));
                    switch (exprCondition) {
                        case LESS_THAN:
                            // Only the last column's comparison can become inclusive. Earlier
                            // columns stay strict because rows equal on them are covered by later
                            // terms, so exactly the bound row is added.
                            if (!key.isIncluded() || j != colIdxs.size() - 1) {
                                builder.append(" < ");
                            } else {
                                builder.append(" <= ");
                            }
                            break;
                        case GREATER_THAN:
                            if (!key.isIncluded() || j != colIdxs.size() - 1) {
                                builder.append(" > ");
                            } else {
                                builder.append(" >= ");
                            }
                            break;
                        default:
                            break;
                    }
                    builder.append(sqlBuilder.getSqlString(key.getPrimaryKeyColumn(colIdxs.get(j))));
                    // Every term but the last is closed here and followed by " or ". The last
                    // term's parenthesis and the outer one are both closed by the final " ))".
                    if (j < colIdxs.size() - 1) {
                        builder.append(")");
                        builder.append(" or ");
                    }
                } else {
                    builder.append(quoteOracleIdentifier(tableMeta.getShardKeyColumns().get(colIdxs.get(j)).getName()));
                    builder.append(" = ");
                    builder.append(sqlBuilder.getSqlString(key.getPrimaryKeyColumn(colIdxs.get(j))));
                    builder.append(" and ");
                }
            }
        }
        builder.append(" ))");
        return builder.toString();
    }

    /**
     * 获取多列占位符列表 (?,?,?)
     *
     * @param columnCount
     * @return
     */
    public static String getColumnRefList(int columnCount) {
        // columnCount 3 gives "(?,?,?)". A count of 0 or less skips the loop and returns just "(".
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < columnCount; i++) {
            if (i < columnCount - 1) {
                builder.append("?,");
            } else {
                builder.append("?)");
            }
        }
        return builder.toString();
    }

    /**
     * 根据 Record 属性给 PreparedStatement 对应位置赋值
     * 
     * @param ps
     * @param row
     * @throws SQLException
     */
    public static void setPreparedStatement(PreparedStatement ps, Row row) throws SQLException {

        // Columns are bound in list order at 1-based JDBC indexes, so the Row's column order must
        // match the statement's placeholder order.
        List<Column> columnList = row.getColumnList();
        for (int i = 0; i < columnList.size(); i++) {
            setPsParam(ps, i + 1, columnList.get(i));
        }
    }

    public static void setPsParam(PreparedStatement ps, int index, Column column) throws SQLException {
        // Nullness is judged by getString() for every type except BYTES, which checks the raw
        // value.
        switch (column.getType()) {
            case LONG:
                if (column.getString() == null) {
                    // A null LONG is bound with the DECIMAL SQL type, the same as NUMBER.
                    ps.setNull(index, Types.DECIMAL);
                } else {
                    ps.setLong(index, column.getLong());
                }
                break;
            case NUMBER:
                if (column.getString() == null) {
                    ps.setNull(index, Types.DECIMAL);
                } else {
                    // Building from the string keeps full precision. A non-numeric string throws
                    // NumberFormatException.
                    BigDecimal bigDecimal = new BigDecimal(column.getString());
                    ps.setBigDecimal(index, bigDecimal);
                }
                break;
            case BYTES:
                // The raw value must be a byte[]; any other type throws ClassCastException here.
                byte[] bytes = (byte[]) column.getValue();
                if (bytes == null) {
                    ps.setNull(index, Types.BINARY);
                } else {
                    ps.setBytes(index, bytes);
                }
                break;
            case TIMESTAMP:
                if (column.getString() == null) {
                    ps.setNull(index, Types.TIMESTAMP);
                } else {
                    // Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
                    // IllegalArgumentException otherwise.
                    ps.setTimestamp(index, Timestamp.valueOf(column.getString()));
                }
                break;
            case INTERVAL_YM:
                // Interval values are parsed with the driver's interval type and bound as its
                // string form through setObject, so a null is bound as a null string.
                if (column.getString() == null) {
                    ps.setNull(index, Types.VARCHAR);
                } else {
                    INTERVALYM intervalYM = new INTERVALYM(column.getString());
                    ps.setObject(index, intervalYM.stringValue());
                }
                break;
            case INTERVAL_DS:
                if (column.getString() == null) {
                    ps.setNull(index, Types.VARCHAR);
                } else {
                    INTERVALDS intervalDS = new INTERVALDS(column.getString());
                    ps.setObject(index, intervalDS.stringValue());
                }
                break;
            default:
                // Every other type, a null included, is bound as its string form.
                ps.setString(index, column.getString());
                break;
        }
    }

    /**
     * Builds an assignment list in MySQL's col=values(col) form, always with backticks whatever
     * the datasource. For columns id (a shard key), name and age it gives " `name`=values(`name`),
     * `age`=values(`age`)". Shard-key columns are left out, so if every column is a shard key the
     * result is "".
     */
    public static String getUpdateListString(List<ColumnMeta> columnMetas) {
        StringBuilder builder = new StringBuilder();
        for (ColumnMeta columnMeta : columnMetas) {
            if (!columnMeta.isShardKeyColumn()) {
                builder.append(" `").append(columnMeta.getName()).append("`=values(`")
                        .append(columnMeta.getName()).append("`),");
            }
        }
        // Drops the comma left by the last appended assignment.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Columns a, b on MySQL give "(`a`,`b`) = (?,?)", so one row's key values are bound in column
     * order.
     */
    public static String getSingleGetCondition(List<ColumnMeta> columnMetas, DatasourceType dbType) {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < columnMetas.size(); i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(quoteIdentifier(columnMetas.get(i).getName(), dbType));
        }
        builder.append(") = (");
        for (int i = 0; i < columnMetas.size(); i++) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append("?");
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Columns a, b with batchSize 3 give "(`a`,`b`) in ((?,?),(?,?),(?,?))". That needs columns ×
     * batchSize parameters, bound row by row.
     */
    public static String getMultiGetCondition(List<ColumnMeta> columnMetas, int batchSize, DatasourceType dbType) {
        StringBuilder placeholderBuilder = new StringBuilder();
        placeholderBuilder.append("(");
        placeholderBuilder.append(String.join(",", Collections.nCopies(columnMetas.size(), "?")));
        placeholderBuilder.append(")");
        String placeholder = placeholderBuilder.toString();

        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append(columnMetas.stream().map(col -> quoteIdentifier(col.getName(), dbType))
                .collect(Collectors.joining(",")));
        builder.append(") in (");
        builder.append(String.join(",", Collections.nCopies(batchSize, placeholder)));
        builder.append(")");
        return builder.toString();
    }

    /**
     * MySQL types get backticks and all others get double quotes. A name that already contains the
     * quote character anywhere is returned unchanged. Other names are wrapped without escaping,
     * and the double-quoted form makes the name case-sensitive.
     */
    public static String quoteIdentifier(String identifier, DatasourceType dbType) {
        return dbType.isMySQL() ? identifier.contains("`")
                ? identifier
                : "`" + identifier + "`" : identifier.contains("\"") ? identifier : "\"" + identifier + "\"";
    }

    /**
     * These dialect shortcuts pass a fixed type to quoteIdentifier. The ORACLE form is also what
     * OB_ORACLE columns receive from the methods above.
     */
    public static String quoteOracleIdentifier(String identifier) {
        return quoteIdentifier(identifier, DatasourceType.ORACLE);
    }

    public static String quoteMySQLIdentifier(String identifier) {
        return quoteIdentifier(identifier, DatasourceType.MYSQL);
    }

    public static String quotePostgresIdentifier(String identifier) {
        return quoteIdentifier(identifier, DatasourceType.POSTGRESQL);
    }
}
