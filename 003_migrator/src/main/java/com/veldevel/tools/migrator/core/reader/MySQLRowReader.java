/*
 * Turns the current row of a JDBC ResultSet into a Row by picking a column wrapper and DataType
 * from each column's MySQL type name. Integer, decimal and one-bit values are read as text tagged
 * NUMBER, dates and datetimes as TimeColumn, character types as STRING, and binary, spatial and
 * TIMESTAMP values as raw bytes. The caller positions the cursor; getRow reads only the current
 * row and does not advance it.
 */
package com.veldevel.tools.migrator.core.reader;

import com.veldevel.tools.migrator.column.MySQLColumnType;
import com.veldevel.tools.migrator.common.element.BytesColumn;
import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.element.StringColumn;
import com.veldevel.tools.migrator.common.element.TimeColumn;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.core.data.Row;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class MySQLRowReader implements RowReader{

    @Override
    public Row getRow(ResultSet rs) throws SQLException {

        ResultSetMetaData metaData = rs.getMetaData();
        Row row = new Row(metaData.getColumnCount());
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            // Only the first word counts, uppercased: "INT UNSIGNED" maps to INT. A name with no
            // MySQLColumnType constant makes valueOf throw before the switch, so the default
            // branch covers only constants not listed below.
            MySQLColumnType type = MySQLColumnType.valueOf(metaData.getColumnTypeName(i).split(" ")[0].toUpperCase());
            switch (type) {
                case BOOL:
                case BOOLEAN:
                case TINYINT:
                case SMALLINT:
                case MEDIUMINT:
                case INT:
                case INTEGER:
                case BIGINT:
                case SERIAL:
                case YEAR:
                case NUMERIC:
                case DECIMAL: {
                    String value = rs.getString(i);
                    // An SQL NULL yields a NUMBER column holding null.
                    if (rs.wasNull())
                        value = null;
                    row.addColumn(new StringColumn(DataType.NUMBER, value));
                } break;
                case BIT:
                    // Precision is the bit width: BIT(1) is read as a number string, while BIT(8)
                    // becomes a byte array.
                    if (metaData.getPrecision(i) > 1)
                        row.addColumn(new BytesColumn(DataType.BYTES, rs.getBytes(i)));
                    else
                        row.addColumn(new StringColumn(DataType.NUMBER, rs.getString(i)));
                    break;
                case FLOAT:
                case DOUBLE:
                    // process Float as Double
                    row.addColumn(new StringColumn(DataType.DOUBLE, rs.getString(i)));
                    break;
                // DATETIME and DATE become TimeColumn from their text, while TIME stays a plain
                // StringColumn.
                case DATETIME:
                    row.addColumn(new TimeColumn(DataType.DATETIME, rs.getString(i)));
                    break;
                case TIME:
                    row.addColumn(new StringColumn(DataType.TIME, rs.getString(i)));
                    break;
                case DATE:
                    row.addColumn(new TimeColumn(DataType.DATE, rs.getString(i)));
                    break;
                case CHAR:
                case VARCHAR:
                case TEXT:
                case TINYTEXT:
                case MEDIUMTEXT:
                case LONGTEXT:
                case JSON:
                case ENUM:
                case SET:
                    row.addColumn(new StringColumn(DataType.STRING, rs.getString(i)));
                    break;
                case GEOMETRY:
                case POINT:
                case LINESTRING:
                case POLYGON:
                case MULTIPOINT:
                case MULTILINESTRING:
                case MULTIPOLYGON:
                case GEOMETRYCOLLECTION:
                case BINARY:
                case VARBINARY:
                case BLOB:
                case MEDIUMBLOB:
                case LONGBLOB:
                case TINYBLOB:
                // TIMESTAMP is grouped with binary and spatial types and copied as raw bytes, not
                // as a TimeColumn.
                case TIMESTAMP:
                    row.addColumn(new BytesColumn(DataType.BYTES, rs.getBytes(i)));
                    break;
                default:
                    throw new UnExpectedException(String.format("Unknown column type %s", metaData.getColumnTypeName(i)));
            }
        }
        // Columns were appended in result-set order, so index i here matches column i of the
        // query.
        return row;
    }
}
