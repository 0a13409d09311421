/*
 * Reads a PostgreSQL table's column metadata and its primary and unique key columns from
 * information_schema. getTableColumns runs a column query filtered by schema, then table, in
 * column order. It hands the rows to extractColumnMetas, which turns each row into a ColumnMeta
 * with a position index and a DataType worked out from the type name. The key query is passed to
 * the base class through getTableIndex2ColumnsSql. getTableSizeInfo returns a new TableSizeInfo
 * without querying the database.
 */
package com.veldevel.tools.migrator.table;

import com.veldevel.tools.migrator.common.dto.TableSizeInfo;
import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PostgresTableAccessor extends AbstractTableAccessor {

    /**
     * The primary key is reported as PRIMARY and each unique constraint under its own name; foreign
     * keys are left out. Columns are joined with commas in key order. Parameters are schema, then
     * table.
     */
    private static final String getTableIndex2ColumnsSql = "SELECT case" +
            "   when tc.constraint_type = 'PRIMARY KEY' THEN 'PRIMARY'" +
            " else kc.constraint_name" +
            " end as INDEX_NAME," +
            "    string_agg(kc.column_name , ',' ORDER BY kc.ordinal_position) AS UK_INDEX_COLUMNS " +
            "FROM information_schema.table_constraints AS tc " +
            " JOIN information_schema.key_column_usage AS kc " +
            " ON tc.constraint_name = kc.constraint_name AND tc.table_schema = kc.table_schema " +
            " AND tc.table_name = kc.table_name " +
            " WHERE tc.table_schema = ? and tc.table_name = ? and tc.constraint_type in ('PRIMARY KEY', 'UNIQUE')" +
            " GROUP BY INDEX_NAME;";

    @Override
    public List<ColumnMeta> getTableColumns(Connection conn, String schemaName, String tableName) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        sb.append("column_name, data_type, is_nullable, column_default, numeric_precision, numeric_scale,");
        sb.append("character_maximum_length as data_length, udt_name,table_name ");
        sb.append("from information_schema.columns ");
        sb.append("where table_schema = ? ");
        sb.append(" and ");
        sb.append("table_name = ? ");
        // Ordering by ordinal_position means each row's list index, set as colIdx later, matches
        // the column's place in the table.
        sb.append(" order by ordinal_position;");

        // Try-with-resources closes the statement on return, so the result set is read fully
        // inside the block.
        try (PreparedStatement ps = conn.prepareStatement(sb.toString())) {
            ps.setString(1, schemaName);
            ps.setString(2, tableName);
            ResultSet resultSet = ps.executeQuery();
            return extractColumnMetas(resultSet);
        }
    }

    @Override
    protected String getTableIndex2ColumnsSql() {
        return getTableIndex2ColumnsSql;
    }

    @Override
    protected TableSizeInfo getTableSizeInfo(Connection connection, String schema, String tableName) throws SQLException {
        return new TableSizeInfo();
    }

    public List<ColumnMeta> extractColumnMetas(ResultSet rs) throws SQLException {
        final String fieldColumn = "column_name",
                columnType = "data_type",
                nullableColumn = "is_nullable",
                defaultColumn = "column_default",
                precision = "numeric_precision",
                scale = "numeric_scale",
                dataLength = "data_length",
                arraysFlag = "udt_name";

        ArrayList<ColumnMeta> columnMetas = new ArrayList<>(10);
        while (rs.next()) {
            ColumnMeta columnMeta = new ColumnMeta();
            // The index is the number of columns already collected, so the first row gets 0 and
            // the third gets 2.
            columnMeta.setColIdx(columnMetas.size());
            columnMeta.setName(rs.getString(fieldColumn));
            columnMeta.setColumnType(rs.getString(columnType));
            // Only the exact string YES counts as nullable; any other value, including null, gives
            // false.
            columnMeta.setNullAble("YES".equals(rs.getString(nullableColumn)));
            columnMeta.setDefaultValue(rs.getString(defaultColumn));
            // JDBC getInt returns 0 for SQL NULL, so non-character columns with no maximum length
            // get a data length of 0.
            columnMeta.setDataLength(rs.getInt(dataLength));
            {
                String typeLower = columnMeta.getColumnType().toLowerCase();
                DataType dataType;
                // 数组类型（udt_name 以 "_" 开头）以及 interval、point 归为 OTHERS
                if (rs.getString(arraysFlag).startsWith("_")) {
                    dataType = DataType.OTHERS;
                } else if (typeLower.contains("interval") || typeLower.contains("point")) {
                    dataType = DataType.OTHERS;
                } else if (typeLower.contains("bigint") || typeLower.contains("bigserial")) {
                    dataType = DataType.LONG;
                } else if (typeLower.contains("int") || typeLower.contains("serial")) {
                    dataType = DataType.NUMBER;
                } else if (typeLower.contains("decimal") || typeLower.contains("numeric")) {
                    dataType = DataType.NUMBER;
				} else if (typeLower.contains("real") || typeLower.contains("double")) {
					dataType = DataType.DOUBLE; // 设置类型为double
				} else if (typeLower.contains("char") || typeLower.contains("text")) {
                    dataType = DataType.STRING;
                } else if (typeLower.contains("byte") || typeLower.contains("varying") || typeLower.contains("bit")) {
                    dataType = DataType.BYTES;
                }else if (typeLower.contains("timestamptz") || typeLower.equals("timestamp with time zone")) {
                    dataType = DataType.TIMESTAMP_WITH_TIME_ZONE;
                } else if (typeLower.contains("timestamp")) {
                    dataType = DataType.TIMESTAMP;
                } else if (typeLower.contains("timetz") || typeLower.equals("time with time zone")) {
                    dataType = DataType.TIME_WITH_TIME_ZONE;
                }else if (typeLower.contains("time")) {
                    dataType = DataType.TIME;
                }else if (typeLower.contains("date")) {
                    dataType = DataType.DATE;
                } else if (typeLower.contains("bool")) {
                    dataType = DataType.BOOL;
                } else if (typeLower.contains("json")) {
                    dataType = DataType.STRING;
                } else if (typeLower.contains("xml")) {
                    dataType = DataType.BYTES;
                } else {
                    dataType = DataType.OTHERS;
                }
                columnMeta.setType(dataType);
				// Precision and scale are read only for NUMBER and DOUBLE. For example,
				// numeric(10,2) gives precision 10 and scale 2, while other types keep the
				// ColumnMeta defaults.
				if (dataType == DataType.NUMBER || dataType == DataType.DOUBLE) {
					columnMeta.setPrecision(rs.getInt(precision));
					columnMeta.setScale(rs.getInt(scale));
				}
            }
            columnMetas.add(columnMeta);
        }
        return columnMetas;
    }
}
