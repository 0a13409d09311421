/*
 * Reads Oracle table metadata for the shared accessor flow. Columns come from ALL_TAB_COLUMNS in
 * column order, and the shard key candidates are the table's primary key constraints. Each
 * DATA_TYPE name is mapped to a DataType by ordered substring tests, with NUMBER split by its
 * scale. No size query is run, so TableSizeInfo always keeps its defaults.
 */
package com.veldevel.tools.migrator.table;

import com.veldevel.tools.migrator.common.dto.TableSizeInfo;
import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleTableAccessor extends AbstractTableAccessor {

    private static final Logger log = LoggerFactory.getLogger(OracleTableAccessor.class);

    /**
     * Selects only primary key constraints (type P), grouped per constraint with their columns
     * comma-joined by position. A table without a primary key therefore yields no rows, and the
     * shared empty-index check throws.
     */
    private static final String getTableIndex2ColumnsSql =
            "SELECT cons.constraint_name AS INDEX_NAME,"
                    + "listagg(cols.column_name, ',') WITHIN GROUP (ORDER BY cols.position) AS UK_INDEX_COLUMNS "
                    + "FROM all_cons_columns cols "
                    + "JOIN all_constraints cons ON cons.constraint_name = cols.constraint_name AND cons.owner = cols.owner "
                    + "WHERE cons.constraint_type = 'P' "
                    + "AND cons.owner = ? AND cols.table_name = ? "
                    + "GROUP BY cons.constraint_name";

    /**
     * Owner and table name are matched exactly as bound, so they must be given in the form the
     * dictionary stores them. ORDER BY COLUMN_ID keeps the table's column order, which sets each
     * colIdx.
     */
    private static final String getTableColumnsSql =
            "SELECT COLUMN_NAME,DATA_TYPE,DATA_LENGTH,DATA_PRECISION,DATA_SCALE,NULLABLE,DATA_DEFAULT FROM ALL_TAB_COLUMNS "
                    + "WHERE OWNER = ? AND TABLE_NAME = ? "
                    + "ORDER BY COLUMN_ID";

    @Override
    public List<ColumnMeta> getTableColumns(Connection conn, String schemaName, String tableName) throws SQLException {
        StringBuilder sb = new StringBuilder();
        sb.append(SqlUtils.quoteOracleIdentifier(schemaName));
        sb.append(".");
        sb.append(SqlUtils.quoteOracleIdentifier(tableName));
        // Schema and table are bound as parameters to the dictionary query rather than placed in
        // the SQL text.
        try (PreparedStatement ps = conn.prepareStatement(getTableColumnsSql)) {
            ps.setString(1, schemaName);
            ps.setString(2, tableName);
            ResultSet resultSet = ps.executeQuery();
            return extractColumnMetas(resultSet);
        }
    }

    @Override
    protected TableSizeInfo getTableSizeInfo(Connection connection, String schema, String tableName) throws SQLException {
        // Returns default size figures without querying, the same result the shared flow uses when
        // a size lookup fails.
        return new TableSizeInfo();
    }

    @Override
    protected String getTableIndex2ColumnsSql() {
        return getTableIndex2ColumnsSql;
    }

    private List<ColumnMeta> extractColumnMetas(ResultSet rs) throws SQLException {
        String oracleFieldColumn = "COLUMN_NAME";
        String oracleTypeColumn = "DATA_TYPE";
        String oracleDataLengthColumn = "DATA_LENGTH";
        String oracleDataPrecisionColumn = "DATA_PRECISION";
        String oracleDataScaleColumn = "DATA_SCALE";
        String oracleNullAbleColumn = "NULLABLE";
        String oracleDefaultColumn = "DATA_DEFAULT";

        ArrayList<ColumnMeta> columnMetas = new ArrayList<>(10);
        while (rs.next()) {
            ColumnMeta columnMeta = new ColumnMeta();
            // Every row is kept, so colIdx equals the zero-based position in COLUMN_ID order.
            columnMeta.setColIdx(columnMetas.size());
            columnMeta.setName(rs.getString(oracleFieldColumn));
            columnMeta.setColumnType(rs.getString(oracleTypeColumn));
            // DATA_LENGTH is stored for every type, not only for character types.
            columnMeta.setDataLength(rs.getInt(oracleDataLengthColumn));
            // NULLABLE holds Y or N, and only Y means nullable.
            columnMeta.setNullAble("Y".equals(rs.getString(oracleNullAbleColumn)));
            columnMeta.setDefaultValue(rs.getString(oracleDefaultColumn));

            DataType dataType;
            String typeLower = columnMeta.getColumnType().toLowerCase();
            // Interval types are checked before "int" because "interval" contains "int".
            // "internal" is checked for the same reason. The dictionary writes them with their
            // precisions, such as INTERVAL DAY(2) TO SECOND(6).
            if (typeLower.contains("interval year")) {
                dataType = DataType.INTERVAL_YM;
            } else if (typeLower.contains("interval day")) {
                dataType = DataType.INTERVAL_DS;
            } else if (typeLower.contains("internal")) {
                dataType = DataType.STRING;
            } else if (typeLower.contains("int")) {
                dataType = DataType.NUMBER;
            } else if (typeLower.contains("char")) {
                dataType = DataType.STRING;
            } else if (typeLower.contains("decimal")) {
                dataType = DataType.DECIMAL;
            } else if (typeLower.contains("number")) {
                if (rs.getInt(oracleDataScaleColumn) > 0) {
                    dataType = DataType.DECIMAL;
                } else {
                    dataType = DataType.NUMBER;
                }
            } else if (typeLower.contains("date")) {
                dataType = DataType.DATE;
            } else if (typeLower.contains("timestamp")) {
                dataType = DataType.TIMESTAMP;
            } else if (typeLower.contains("double") || typeLower.contains("float")) {
                dataType = DataType.DOUBLE;
            } else if (typeLower.contains("clob")) {
                dataType = DataType.STRING;
            } else if (typeLower.contains("rowid")) {
                dataType = DataType.STRING;
            } else if (typeLower.contains("raw")) {
                dataType = DataType.BYTES;
            } else if (typeLower.contains("blob")) {
                dataType = DataType.BYTES;
            } else if (typeLower.contains("json")) {
                dataType = DataType.STRING;
            } else {
                // Anything else, such as LONG or XMLTYPE, stops the column read with NOT_SUPPORT.
                throw new DefinedException(ErrorCode.NOT_SUPPORT,"not support this data type: " + typeLower);
            }
            // NUMBER columns get no precision or scale; only DECIMAL ones do.
            if (dataType == DataType.DECIMAL) {
                // The declared precision, 10 for NUMBER(10,2); DATA_LENGTH holds the byte length.
                columnMeta.setPrecision(rs.getInt(oracleDataPrecisionColumn));
                columnMeta.setScale(rs.getInt(oracleDataScaleColumn));
            }
            columnMeta.setType(dataType);
            columnMetas.add(columnMeta);
        }
        return columnMetas;
    }
}
