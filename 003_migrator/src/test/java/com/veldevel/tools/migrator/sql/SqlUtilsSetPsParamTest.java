/*
 * Checks how SqlUtils.setPreparedStatement binds a Row to a PreparedStatement by giving it a
 * recording proxy instead of a driver statement. bind fills a Row with the given columns in order,
 * runs the binding and returns each setter call as text, so each test compares the exact JDBC
 * calls and arguments. The failure test expects the parse exceptions to come straight out of the
 * binding.
 */
package com.veldevel.tools.migrator.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.common.element.BytesColumn;
import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.element.StringColumn;
import com.veldevel.tools.migrator.common.element.TimeColumn;
import com.veldevel.tools.migrator.core.data.Row;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The JDBC call SqlUtils makes to bind each column type, values and nulls, as the writers,
 * deleters and multi-gets of every database type do.
 */
class SqlUtilsSetPsParamTest {

    /**
     * The setter calls the row's binding makes, as "name[index, value]".
     */
    private static List<String> bind(Column... columns) throws Exception {
        // Holds one entry per proxy call, in call order, for the whole binding.
        List<String> calls = new ArrayList<>();
        // Every PreparedStatement method lands in this handler; returning null suits the void
        // setters that binding uses.
        PreparedStatement ps = (PreparedStatement) Proxy.newProxyInstance(SqlUtilsSetPsParamTest.class.getClassLoader(),
            new Class<?>[] {PreparedStatement.class}, (proxy, method, args) -> {
                // deepToString prints array arguments element by element, so a byte[] shows as [0,
                // -1] rather than an identity hash.
                calls.add(method.getName() + Arrays.deepToString(args));
                return null;
            });
        // The row is sized to the column count and filled in argument order, which fixes the
        // parameter index of each column.
        Row row = new Row(columns.length);
        Arrays.stream(columns).forEach(row::addColumn);
        SqlUtils.setPreparedStatement(ps, row);
        return calls;
    }

    @Test
    void eachColumnTypeIsBoundWithItsSetter() throws Exception {
        // Indexes run from 1 in column order. NUMBER keeps the scale of its text (12.50, not
        // 12.5). The intervals are bound as objects whose text drops the plus sign and the leading
        // zeros, so +01-02 prints as 1-2 and -03 04:05:06.250000 as -3 4:5:6.25. DATE text goes
        // through setString unchanged.
        assertEquals(List.of("setLong[1, 42]", "setBigDecimal[2, 12.50]", "setBytes[3, [0, -1]]",
                "setTimestamp[4, 2024-01-02 03:04:05.5]", "setObject[5, 1-2]", "setObject[6, -3 4:5:6.25]",
                "setString[7, 2024-01-02]", "setString[8, abc]"),
            bind(new StringColumn(DataType.LONG, "42"), new StringColumn(DataType.NUMBER, "12.50"),
                new BytesColumn(DataType.BYTES, new byte[] {0, -1}), new TimeColumn(DataType.TIMESTAMP, "2024-01-02 03:04:05.5"),
                new TimeColumn(DataType.INTERVAL_YM, "+01-02"), new TimeColumn(DataType.INTERVAL_DS, "-03 04:05:06.250000"),
                new TimeColumn(DataType.DATE, "2024-01-02"), new StringColumn(DataType.STRING, "abc")));
    }

    @Test
    void nullsAreBoundWithTheirSqlTypeOrAsNullText() throws Exception {
        // The second setNull argument is a java.sql.Types code: 3 (DECIMAL) for both LONG and
        // NUMBER, -2 (BINARY), 93 (TIMESTAMP) and 12 (VARCHAR) for both intervals. A null STRING
        // instead goes through setString with null.
        assertEquals(List.of("setNull[1, 3]", "setNull[2, 3]", "setNull[3, -2]", "setNull[4, 93]", "setNull[5, 12]",
                "setNull[6, 12]", "setString[7, null]"),
            bind(new StringColumn(DataType.LONG, null), new StringColumn(DataType.NUMBER, null),
                new BytesColumn(DataType.BYTES, null), new TimeColumn(DataType.TIMESTAMP, null),
                new TimeColumn(DataType.INTERVAL_YM, null), new TimeColumn(DataType.INTERVAL_DS, null),
                new StringColumn(DataType.STRING, null)));
    }

    @Test
    void valuesOutsideTheirTypeFailTheBinding() {
        // A comma as the decimal separator is not accepted as a number.
        assertThrows(NumberFormatException.class, () -> bind(new StringColumn(DataType.NUMBER, "12,5")));
        // A timestamp in slash-separated form is rejected before any setter is called.
        assertThrows(IllegalArgumentException.class, () -> bind(new TimeColumn(DataType.TIMESTAMP, "02/01/2024")));
        // a month of 12 and an hour of 24 are out of range
        assertThrows(NumberFormatException.class, () -> bind(new TimeColumn(DataType.INTERVAL_YM, "1-12")));
        assertThrows(NumberFormatException.class, () -> bind(new TimeColumn(DataType.INTERVAL_DS, "1 24:0:0")));
    }
}
