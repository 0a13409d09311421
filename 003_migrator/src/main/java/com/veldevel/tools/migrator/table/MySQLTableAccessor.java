/*
 * Reads MySQL table metadata for the shared accessor flow: the column list comes from a DESC
 * statement, while the unique-key candidates and the size figures come from information_schema
 * queries. Each column's declared type string is mapped to a DataType by ordered substring tests.
 * Precision and scale, or the varchar length, are then parsed out of its parentheses. Generated
 * columns are flagged and left out of the returned list, so column indexes count only the columns
 * that are kept.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySQLTableAccessor extends AbstractTableAccessor {

    private static final Logger log = LoggerFactory.getLogger(MySQLTableAccessor.class);

    /**
     * Lists unique indexes with their columns comma-joined in index order. HAVING keeps an index
     * only when every one of its columns is NOT NULL, so a unique index over a nullable column
     * never becomes a shard key.
     */
    private static final String getTableIndex2ColumnsSql = "SELECT s.INDEX_NAME,"
            + "GROUP_CONCAT(c.COLUMN_NAME ORDER BY s.SEQ_IN_INDEX SEPARATOR ',') AS UK_INDEX_COLUMNS "
            + "FROM information_schema.STATISTICS s "
            + "JOIN information_schema.COLUMNS c "
            + "ON s.TABLE_SCHEMA = c.TABLE_SCHEMA AND s.TABLE_NAME = c.TABLE_NAME AND s.COLUMN_NAME = c.COLUMN_NAME "
            + "WHERE s.NON_UNIQUE = 0 AND s.TABLE_SCHEMA = ? AND s.TABLE_NAME = ? "
            + "GROUP BY s.TABLE_NAME, s.INDEX_NAME "
            + "HAVING COUNT(*) = SUM(CASE WHEN c.IS_NULLABLE = 'NO' THEN 1 ELSE 0 END)";

    /**
     * Reads the row count and data length from the table's information_schema entry; schema and
     * table are bound as parameters.
     */
    private static final String GET_TABLE_ROWS_SQL = "select TABLE_ROWS, DATA_LENGTH from `information_schema`.`tables` "
            + "where table_schema= ?  and table_name= ?";

    /**
     * The lookbehind grabs the text between the first opening parenthesis and the next closing
     * one, such as 10,2 from decimal(10,2) unsigned.
     */
    private static Pattern EXTRACT_NUMBER = Pattern.compile("(?<=\\()[^)]+");

    /**
     * Used with matches(), so it accepts only a whole type string of the form varchar(n), such as
     * varchar(255), in lower case.
     */
    private static Pattern EXTRACT_VARCHAR = Pattern.compile("varchar\\((?<length>\\w+)\\)");

    @Override
    public List<ColumnMeta> getTableColumns(Connection conn, String schemaName, String tableName) throws SQLException {
        // DESC cannot take bound identifiers, so the schema and table are quoted by SqlUtils and
        // concatenated into the text.
        StringBuilder sb = new StringBuilder("DESC ");
        sb.append(SqlUtils.quoteMySQLIdentifier(schemaName));
        sb.append(".");
        sb.append(SqlUtils.quoteMySQLIdentifier(tableName));
        try (PreparedStatement ps = conn.prepareStatement(sb.toString())) {
            ResultSet resultSet = ps.executeQuery();
            return extractColumnMetas(resultSet);
        }
    }

    @Override
    protected TableSizeInfo getTableSizeInfo(Connection connection, String schema, String tableName) throws SQLException {
        TableSizeInfo tableSizeInfo = new TableSizeInfo();
        try (PreparedStatement ps = connection.prepareStatement(GET_TABLE_ROWS_SQL)) {
            ps.setString(1, schema);
            ps.setString(2, tableName);
            try (ResultSet rs = ps.executeQuery()) {
                // When no row matches, the TableSizeInfo keeps its defaults.
                if (rs.next()) {
                    tableSizeInfo.setTableRowCount(rs.getLong("TABLE_ROWS"));
                    tableSizeInfo.setDataSize(rs.getLong("DATA_LENGTH"));
                }
            }
        }
        return tableSizeInfo;
    }

    @Override
    protected String getTableIndex2ColumnsSql() {
        return getTableIndex2ColumnsSql;
    }

    private List<ColumnMeta> extractColumnMetas(ResultSet rs) throws SQLException {
        String extraColumn = "Extra";
        String defaultColumn = "Default";
        String nullableColumn = "Null";
        String fieldColumn = "Field";
        String typeColumn = "Type";
        ArrayList<ColumnMeta> columnMetas = new ArrayList<>(10);
        while (rs.next()) {
            ColumnMeta columnMeta = new ColumnMeta();
            // Taken from the list size before the add, so skipped generated columns leave no gap:
            // with columns a, g (generated) and b, a gets 0 and b gets 1.
            columnMeta.setColIdx(columnMetas.size());
            columnMeta.setName(rs.getString(fieldColumn));
            columnMeta.setColumnType(rs.getString(typeColumn));
            columnMeta.setNullAble("YES".equals(rs.getString(nullableColumn).toUpperCase()));
            columnMeta.setExtra(rs.getString(extraColumn));
            // A Default value of the text NULL is stored as Java null, the same as an SQL NULL
            // returned by getString.
            columnMeta.setDefaultValue("NULL".equals(rs.getString(defaultColumn)) ? null : rs.getString(defaultColumn));

            // Generated columns are flagged but skipped by continue, so they never reach the
            // returned list or the column map built from it.
            if (StringUtils.isNotEmpty(columnMeta.getExtra())
                    && (columnMeta.getExtra().contains("VIRTUAL GENERATED") || columnMeta.getExtra().contains("STORED GENERATED"))) {
                log.info("Auto column will be skipped,columnName={}", columnMeta.getName());
                columnMeta.setGenerated(true);
                continue;
            }

            DataType dataType;
            String typeLower = columnMeta.getColumnType().toLowerCase();
            // Order matters because these are substring checks. Enum and set come first so that a
            // listed value such as 'print' cannot hit int. Point precedes int because it contains
            // it, datetime precedes date and time, and timestamp precedes time.
            if (typeLower.contains("enum") || typeLower.contains("set")) {
                dataType = DataType.STRING;
            } else if (typeLower.contains("geometry") || typeLower.contains("point")) {
                dataType = DataType.BYTES;
            } else if (typeLower.contains("polygon") || typeLower.contains("linestring")) {
                dataType = DataType.BYTES;
            } else if (typeLower.contains("geomcollection")) {
                dataType = DataType.BYTES;
            } else if (typeLower.contains("int")) {
                dataType = DataType.NUMBER;
            } else if (typeLower.contains("char")) {
                dataType = DataType.STRING;
            } else if (typeLower.contains("varchar")) {
                dataType = DataType.STRING;
            } else if (typeLower.contains("text")) {
                dataType = DataType.STRING;
            } else if (typeLower.contains("numeric")) {
                dataType = DataType.NUMBER;
            } else if (typeLower.contains("decimal")) {
                dataType = DataType.DECIMAL;
            } else if (typeLower.contains("datetime")) {
                dataType = DataType.DATETIME;
            } else if (typeLower.contains("date") || typeLower.contains("year")) {
                dataType = DataType.DATE;
            } else if (typeLower.contains("timestamp")) {
                dataType = DataType.MYSQL_TIMESTAMP;
            } else if (typeLower.contains("time")) {
                dataType = DataType.TIME;
            } else if (typeLower.contains("binary") || typeLower.contains("blob")) {
                dataType = DataType.BYTES;
            } else if (typeLower.contains("double")) {
                dataType = DataType.DOUBLE;
            } else if (typeLower.contains("float")) {
                dataType = DataType.DOUBLE;
            } else if (typeLower.contains("json")) {
                dataType = DataType.STRING;
            }else if (typeLower.contains("bit")) {
                dataType = DataType.BYTES;
            } else {
                // Any other type stops the whole column read with NOT_SUPPORT.
                throw new DefinedException(ErrorCode.NOT_SUPPORT,"not support this data type: " + typeLower);
            }
            columnMeta.setType(dataType);

            // decimal(10,2) yields precision 10 and scale 2, and int(11) yields precision 11 and
            // scale 0. A type with no parentheses, such as double, leaves both unset.
            if (dataType == DataType.NUMBER || dataType == DataType.DECIMAL || dataType == DataType.DOUBLE) {
                Matcher matcher = EXTRACT_NUMBER.matcher(columnMeta.getColumnType());
                if (matcher.find()) {
                    if (matcher.group().contains(",")) {
                        String[] nums = matcher.group().split(",");
                        columnMeta.setPrecision(Integer.valueOf(nums[0]));
                        columnMeta.setScale(Integer.valueOf(nums[1]));
                    } else {
                        columnMeta.setPrecision(Integer.valueOf(matcher.group()));
                        columnMeta.setScale(0);
                    }
                }
            }

            // Only a plain varchar(n) sets a length here; char, text, enum and json columns get
            // none.
            if (dataType == DataType.STRING) {
                Matcher varcharMatcher = EXTRACT_VARCHAR.matcher(columnMeta.getColumnType());
                if (varcharMatcher.matches()) {
                    int dataLength = Integer.valueOf(varcharMatcher.group("length"));
                    columnMeta.setDataLength(dataLength);
                }
            }
            columnMetas.add(columnMeta);
        }
        return columnMetas;
    }
}
