/*
 * Converts the current row of a JDBC ResultSet into a Row of typed columns, choosing the
 * conversion by datasource type. A cached RowReader is used when one exists for the type, which is
 * the case for MySQL. Otherwise Oracle and Postgres each get their own switch on the reported JDBC
 * type code, and any other type falls back to the MySQL-style switch. Each switch reads columns 1
 * to the column count in order and fails with a RuntimeException on a type code it does not
 * handle. CLOB values are read fully into strings by a shared helper.
 */
package com.veldevel.tools.migrator.core.data;

import com.veldevel.tools.migrator.common.element.BytesColumn;
import com.veldevel.tools.migrator.common.element.ColumnTypes;
import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.element.StringColumn;
import com.veldevel.tools.migrator.common.element.TimeColumn;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.enums.ErrorCode;
import com.veldevel.tools.migrator.common.exception.DefinedException;
import com.veldevel.tools.migrator.core.reader.MySQLRowReader;
import com.veldevel.tools.migrator.core.reader.RowReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Row帮助类
 */
public class RowUtils {

    /**
     * Static and shared by every caller; a reader created for a type is reused for all later rows
     * of that type.
     */
    private static final Map<DatasourceType, RowReader> rowReaderMap = new ConcurrentHashMap<>();

    /**
     * 获取行对象
     */
    public static Row getRow(ResultSet rs, DatasourceType dbType) throws SQLException {
        // The reader lookup comes first, so a MySQL type never reaches the deprecated switches
        // below.
        RowReader rowReader = getRowReader(dbType);
        if (rowReader != null) {
            return rowReader.getRow(rs);
        }
        if (dbType.isOracle()) {
            return getOracleRow(rs);
        } else if (dbType.isPostgres()) {
            return getPostgresRow(rs);
        }
        // Any type that is neither Oracle nor Postgres and has no reader ends up here.
        return getMysqlRow(rs);
    }

    private static RowReader getRowReader(DatasourceType dbType) {
        // When the lambda returns null, computeIfAbsent stores nothing, so for non-MySQL types the
        // lambda runs again on every call and this method returns null.
        return rowReaderMap.computeIfAbsent(dbType, k -> {
            if (k.isMySQL()) {
                return new MySQLRowReader();
            }
            return null;
        });
    }

    /**
     * 解析rowData,目前已经不在使用该该方法
     */
    @Deprecated
    private static Row getMysqlRow(ResultSet rs) throws SQLException {
        ResultSetMetaData metaData = rs.getMetaData();
        // The column list is presized to the column count; JDBC columns are numbered from 1, hence
        // the loop bounds.
        Row row = new Row(metaData.getColumnCount());
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            String columnTypeName = metaData.getColumnTypeName(i);
            // Checked by type name before the code switch, so any type whose name contains
            // GEOMETRY is copied as raw bytes whatever code the driver reports.
            if (columnTypeName.contains("GEOMETRY")) {
                row.addColumn(new BytesColumn(DataType.BYTES, rs.getBytes(i)));
                continue;
            }
            switch (metaData.getColumnType(i)) {
                case java.sql.Types.CHAR:
                case java.sql.Types.NCHAR:
                case java.sql.Types.LONGNVARCHAR:
                case java.sql.Types.VARCHAR:
                case java.sql.Types.LONGVARCHAR:
                case java.sql.Types.NVARCHAR:
                    // Character types are stored as they are, with no trimming, unlike the Oracle
                    // CHAR case.
                    String rawData = rs.getString(i);
                    row.addColumn(new StringColumn(DataType.STRING, rawData));
                    break;

                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                    String value = rs.getString(i);
                    // wasNull is checked after the read so that an SQL NULL always yields a null
                    // value.
                    if (rs.wasNull()) {
                        value = null;
                    }
                    row.addColumn(new StringColumn(DataType.NUMBER, value));
                    break;

                case java.sql.Types.NUMERIC:
                case java.sql.Types.DECIMAL:
                    row.addColumn(new StringColumn(DataType.NUMBER, rs.getString(i)));
                    break;

                case java.sql.Types.FLOAT:
                case java.sql.Types.REAL:
                case java.sql.Types.DOUBLE:
                    row.addColumn(new StringColumn(DataType.DOUBLE, rs.getString(i)));
                    break;

                case java.sql.Types.TIME:
                    row.addColumn(new StringColumn(DataType.TIME, rs.getString(i)));
                    break;

                case Types.DATE:
                    // When getDate gives null, the raw getString result is stored instead;
                    // otherwise Date.toString formats the value as yyyy-mm-dd.
                    Date date = rs.getDate(i);
                    if (date == null) {
                        row.addColumn(new TimeColumn(DataType.DATE, rs.getString(i)));
                        break;
                    }
                    row.addColumn(new TimeColumn(DataType.DATE, String.valueOf(date)));
                    break;

                case Types.TIMESTAMP:
                    // Timestamps keep the driver's string form and are tagged MYSQL_TIMESTAMP
                    // rather than TIMESTAMP.
                    row.addColumn(new TimeColumn(DataType.MYSQL_TIMESTAMP, rs.getString(i)));
                    break;

                // BIT is grouped with the binary types and read as bytes.
                case java.sql.Types.BIT:
                case java.sql.Types.BINARY:
                case java.sql.Types.VARBINARY:
                case java.sql.Types.BLOB:
                case java.sql.Types.LONGVARBINARY:
                    row.addColumn(new BytesColumn(DataType.BYTES, rs.getBytes(i)));
                    break;

                case Types.BOOLEAN:
                    row.addColumn(new StringColumn(DataType.BOOL, rs.getString(i)));
                    break;

                case Types.CLOB:
                    Clob clob = rs.getClob(i);
                    // A null CLOB becomes a null string column instead of being read.
                    if (clob == null) {
                        row.addColumn(new StringColumn(DataType.STRING, null));
                        break;
                    }
                    row.addColumn(new StringColumn(DataType.STRING, clobToString(clob)));
                    break;
                default:
                    // The message carries both the type name and its numeric code, to identify the
                    // column that was not handled.
                    throw new RuntimeException(
                            String.format(
                                    "unknown type %s, value = %d",
                                    metaData.getColumnTypeName(i),
                                    metaData.getColumnType(i)));
            }
        }
        return row;
    }

    /**
     * 解析rowData,目前已经不在使用该该方法
     */
    @Deprecated
    private static Row getOracleRow(ResultSet rs) throws SQLException {
        ResultSetMetaData metaData = rs.getMetaData();
        Row row = new Row(metaData.getColumnCount());
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            switch (metaData.getColumnType(i)) {
                // Oracle-specific interval day to second
                case ColumnTypes.INTERVAL_DS:
                    row.addColumn(new TimeColumn(DataType.INTERVAL_DS, rs.getString(i)));
                    break;
                // Oracle-specific interval year to month
                case ColumnTypes.INTERVAL_YM:
                    row.addColumn(new TimeColumn(DataType.INTERVAL_YM, rs.getString(i)));
                    break;
                // Oracle-specific timestamp with local time zone
                case ColumnTypes.TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                    // Read as a Timestamp and formatted by Timestamp.toString as yyyy-mm-dd
                    // hh:mm:ss.f...; the raw string is stored only when that read gives null.
                    Timestamp timestamp = rs.getTimestamp(i);
                    if (timestamp != null) {
                        row.addColumn(new TimeColumn(DataType.TIMESTAMP, String.valueOf(timestamp)));
                        break;
                    }
                    row.addColumn(new TimeColumn(DataType.TIMESTAMP, rs.getString(i)));
                    break;
                case java.sql.Types.NCHAR:
                case java.sql.Types.CHAR:
                    // Non-empty CHAR values are trimmed at both ends, so a padded "ab   " becomes
                    // "ab"; null or empty values skip this and reach the plain string case below
                    // unchanged.
                    if (StringUtils.isNotEmpty(rs.getString(i))) {
                        row.addColumn(new StringColumn(DataType.STRING, rs.getString(i).trim()));
                        break;
                    }
                    // empty values fall through to plain string handling
                // Oracle-specific timestamp with time zone
                case ColumnTypes.TIMESTAMP_WITH_TIME_ZONE:
                case java.sql.Types.NVARCHAR:
                case java.sql.Types.ROWID:
                case java.sql.Types.VARCHAR:
                case java.sql.Types.SQLXML:
                    row.addColumn(new StringColumn(DataType.STRING, rs.getString(i)));
                    break;
                case java.sql.Types.LONGVARBINARY:
                case java.sql.Types.VARBINARY:
                case java.sql.Types.BINARY:
                    row.addColumn(new BytesColumn(DataType.BYTES, rs.getBytes(i)));
                    break;
                // 100 and 101 are Oracle binary float and binary double
                case java.sql.Types.NUMERIC:
                case java.sql.Types.FLOAT:
                case java.sql.Types.REAL:
                case ColumnTypes.BINARY_FLOAT:
                case ColumnTypes.BINARY_DOUBLE:
                    // NUMERIC is tagged DOUBLE here, while only INTEGER gets NUMBER; both keep the
                    // driver's string form.
                    row.addColumn(new StringColumn(DataType.DOUBLE, rs.getString(i)));
                    break;
                case Types.INTEGER:
                    String value = rs.getString(i);
                    if (rs.wasNull()) {
                        value = null;
                    }
                    row.addColumn(new StringColumn(DataType.NUMBER, value));
                    break;
                case java.sql.Types.DATE:
                    // DATE is stored as the driver's string, not as a formatted Date as in the
                    // MySQL switch.
                    row.addColumn(new TimeColumn(DataType.DATE, rs.getString(i)));
                    break;
                case java.sql.Types.TIME:
                    row.addColumn(new StringColumn(DataType.TIME, rs.getString(i)));
                    break;
                case java.sql.Types.TIMESTAMP:
                    row.addColumn(new TimeColumn(DataType.TIMESTAMP, rs.getString(i)));
                    break;
                case java.sql.Types.BLOB:
                    Blob blob = rs.getBlob(i);
                    if (blob == null) {
                        row.addColumn(new StringColumn(DataType.STRING, null));
                        break;
                    }
                    // A null BLOB and a zero-length BLOB both become a null STRING column rather
                    // than an empty byte column.
                    long blobLength = blob.length();
                    if (blob.length() == 0L) {
                        row.addColumn(new StringColumn(DataType.STRING, null));
                    } else {
                        // Blob positions start at 1, and the whole length is read in one call,
                        // with the length cast to int.
                        byte[] blobByte = blob.getBytes(1L, (int) blobLength);
                        row.addColumn(new BytesColumn(DataType.BYTES, blobByte));
                    }
                    // Releases the Blob's resources once its bytes are copied; the null path
                    // returns before reaching this.
                    blob.free();
                    break;
                case java.sql.Types.CLOB:
                    Clob clob = rs.getClob(i);
                    if (clob == null) {
                        row.addColumn(new StringColumn(DataType.STRING, null));
                        break;
                    }
                    row.addColumn(new StringColumn(DataType.STRING, clobToString(clob)));
                    break;
                default:
                    throw new RuntimeException(
                            String.format(
                                    "unknown type %s, value = %d",
                                    metaData.getColumnTypeName(i),
                                    metaData.getColumnType(i)));
            }
        }
        return row;
    }

    /**
     * 解析rowData 目前已经不使用这种方式
     */
    @Deprecated
    private static Row getPostgresRow(ResultSet rs) throws SQLException {
        ResultSetMetaData metaData = rs.getMetaData();
        Row row = new Row(metaData.getColumnCount());
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            String columnTypeName = metaData.getColumnTypeName(i);
            // These names are matched before the code switch, so they are handled by name whatever
            // JDBC code is reported. bool keeps its raw bytes under the BOOL type, timestamptz and
            // timetz keep their strings under time-zone types, and json and uuid are plain
            // strings.
            if ("bool".equals(columnTypeName)) {
                row.addColumn(new BytesColumn(DataType.BOOL, rs.getBytes(i)));
                continue;
            } else if ("timestamptz".equals(columnTypeName)) {
                row.addColumn(new TimeColumn(DataType.TIMESTAMP_WITH_TIME_ZONE, rs.getString(i)));
                continue;
            } else if ("timetz".equals(columnTypeName)) {
                row.addColumn(new StringColumn(DataType.TIME_WITH_TIME_ZONE, rs.getString(i)));
                continue;
            } else if ("json".equals(columnTypeName) || "uuid".equals(columnTypeName)) {
                row.addColumn(new StringColumn(DataType.STRING, rs.getString(i)));
                continue;
            }
            switch (metaData.getColumnType(i)) {
                case java.sql.Types.BIT:
                case java.sql.Types.BINARY:
                    row.addColumn(new BytesColumn(DataType.BYTES, rs.getBytes(i)));
                    break;

                case java.sql.Types.BIGINT:
                    // BIGINT is tagged LONG, unlike the other integer codes, which are tagged
                    // NUMBER.
                    row.addColumn(new StringColumn(DataType.LONG, rs.getString(i)));
                    break;

                case java.sql.Types.CHAR:
                case java.sql.Types.VARCHAR:
                case java.sql.Types.ARRAY:
                case java.sql.Types.SQLXML:
                    row.addColumn(new StringColumn(DataType.STRING, rs.getString(i)));
                    break;

                case java.sql.Types.NUMERIC:
                case java.sql.Types.DECIMAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                case java.sql.Types.REAL:
                    // REAL is grouped with the exact numerics as NUMBER here, while FLOAT and
                    // DOUBLE below become DOUBLE.
                    String value = rs.getString(i);
                    if (rs.wasNull()) {
                        value = null;
                    }
                    row.addColumn(new StringColumn(DataType.NUMBER, value));
                    break;

                case java.sql.Types.FLOAT:
                case java.sql.Types.DOUBLE:
                    row.addColumn(new StringColumn(DataType.DOUBLE, rs.getString(i)));
                    break;

                case Types.DATE:
                    row.addColumn(new TimeColumn(DataType.DATE, rs.getString(i)));
                    break;

                case java.sql.Types.TIME:
                    row.addColumn(new StringColumn(DataType.TIME, rs.getString(i)));
                    break;

                case Types.TIMESTAMP:
                    row.addColumn(new TimeColumn(DataType.TIMESTAMP, rs.getString(i)));
                    break;

                // Any column the driver reports as OTHER and that is not caught by name above is
                // kept as a string tagged OTHERS.
                case Types.OTHER:
                    row.addColumn(new StringColumn(DataType.OTHERS, rs.getString(i)));
                    break;
                default:
                    throw new RuntimeException(
                            String.format(
                                    "unknown type %s, value = %d",
                                    metaData.getColumnTypeName(i),
                                    metaData.getColumnType(i)));
            }
        }
        return row;
    }

    /**
     * Reads the CLOB's character stream one char at a time until read returns -1, so the whole
     * value is held in memory. An IOException or SQLException is rethrown as a DefinedException
     * with the SQL_EXCEPTION code.
     */
    private static String clobToString(Clob data) {
        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            reader = data.getCharacterStream();
            BufferedReader br = new BufferedReader(reader);
            int s;
            while ((s = br.read()) != -1) {
                sb.append((char) s);
            }
            br.close();
        } catch (IOException | SQLException e) {
            throw new DefinedException(ErrorCode.SQL_EXCEPTION, String.format("IO Exception, when read clob data,cause %s", e));
        }
        return sb.toString();
    }
}
