/*
 * Unit tests of the parts the partition calculator is built from, exercised directly without a
 * database. They cover the 64-bit MurmurHash against commons-codec's MurmurHash2, ObObject hashing
 * for each type and collation, MySQL hashing of decimals, range bound search, list lookup and the
 * SQL function evaluator. Values are turned into one-column ObObjects with precision 10 and scale
 * 2 and hashed with seed 0, so different forms of the same value can be compared by hash.
 */
package com.veldevel.partition;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLExpr;
import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.veldevel.partition.calculator.algo.hash.MurmurHash;
import com.veldevel.partition.calculator.enums.ObCollationType;
import com.veldevel.partition.calculator.enums.ObObjType;
import com.veldevel.partition.calculator.enums.ObServerMode;
import com.veldevel.partition.calculator.model.ObCmpKV;
import com.veldevel.partition.calculator.struct.ObDecimalInt;
import com.veldevel.partition.calculator.struct.ObNumber;
import com.veldevel.partition.calculator.utils.CommonUtils;
import com.veldevel.partition.calculator.visitor.ObPartEvalVisitor;
import com.veldevel.partition.metadata.desc.ObHashPartDesc;
import com.veldevel.partition.metadata.desc.ObListPartDesc;
import com.veldevel.partition.metadata.desc.ObObject;
import com.veldevel.partition.metadata.desc.ObPartColumn;
import com.veldevel.partition.metadata.desc.ObPartDesc;
import com.veldevel.partition.metadata.desc.ObPartItem;
import com.veldevel.partition.metadata.desc.ObRangePartDesc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.MurmurHash2;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules the jobs rest on: each type's hash, bound search, list lookup, functions, NULL and
 * values out of range.
 */
class PartitionRulesTest {

    /**
     * The seed is zero to match the 0 passed to MurmurHash2.hash64, so both results compare
     * directly.
     */
    private static final BigInteger SEED = BigInteger.ZERO;

    /**
     * Every test column has precision 10 and scale 2; the scale is why the DECIMALINT 5 below
     * equals a raw 500.
     */
    private static ObPartColumn column(ObObjType type, ObCollationType collation) {
        ObPartColumn column = new ObPartColumn("c");
        column.setObjType(type);
        column.setCollationType(collation);
        column.setPartKeyPrecision(10);
        column.setPartKeyScale(2);
        return column;
    }

    private static long hash(ObObjType type, Object value) {
        return hash(type, ObCollationType.CS_TYPE_BINARY, value, false);
    }

    private static long hash(ObObjType type, ObCollationType collation, Object value, boolean oracleVarchar) {
        // The value is converted to the column's type, and the collation is then set on the object
        // itself before hashing.
        ObObject object = ObObject.convertToObObject(column(type, collation), type, value);
        object.setCollationType(collation);
        return object.hash(SEED, true, false, oracleVarchar, oracleVarchar).longValue();
    }

    @Test
    void murmurHash64AMatchesTheReferenceForEveryTailLength() {
        byte[] data = "0123456789abcdefg".getBytes();
        // Lengths 0 to 17 cover every tail of 0 to 7 bytes left after whole 8-byte blocks.
        for (int len = 0; len <= data.length; len++) {
            assertEquals(MurmurHash2.hash64(data, len, 0), MurmurHash.hash64ByBigInt(data, len, SEED).longValue());
        }
        // A 9-byte input, one block plus a one-byte tail, with the non-zero seed 77.
        assertEquals(MurmurHash2.hash64(data, 9, 77), MurmurHash.hash64ByBigInt(data, 9, BigInteger.valueOf(77)).longValue());
    }

    @Test
    void hashOfEachDataType() {
        // int: its 8 bytes, little-endian
        assertEquals(MurmurHash2.hash64(CommonUtils.longToByteArray(42L), 8, 0), hash(ObObjType.LONG, 42));

        // varchar: the collation decides what counts
        ObCollationType ci = ObCollationType.CS_TYPE_UTF8MB4_GENERAL_CI;
        ObCollationType bin = ObCollationType.CS_TYPE_UTF8MB4_BIN;
        // general_ci ignores case and trailing spaces, bin keeps case, and with the Oracle varchar
        // flags a trailing space changes the hash.
        assertEquals(hash(ObObjType.STRING, ci, "abc", false), hash(ObObjType.STRING, ci, "ABC  ", false));
        assertNotEquals(hash(ObObjType.STRING, bin, "abc", false), hash(ObObjType.STRING, bin, "ABC", false));
        assertNotEquals(hash(ObObjType.STRING, bin, "abc", true), hash(ObObjType.STRING, bin, "abc ", true));

        // date and datetime: parsed text hashes as the value it names
        assertEquals(hash(ObObjType.DATE, Date.valueOf("2020-01-01")), hash(ObObjType.DATE, "2020-01-01"));
        // Text is parsed to a date, so a day later gives a different hash.
        assertNotEquals(hash(ObObjType.DATE, Date.valueOf("2020-01-01")), hash(ObObjType.DATE, "2020-01-02"));
        assertEquals(hash(ObObjType.DATETIME, Timestamp.valueOf("2020-01-01 10:00:00")), hash(ObObjType.DATETIME, "2020-01-01 10:00:00"));
        // An integer given as a DATETIME hashes like the LONG 124, which is 2024 - 1900.
        assertEquals(hash(ObObjType.LONG, 2024 - 1900), hash(ObObjType.DATETIME, 2024));
        // A Date hashes as midnight of that day when the column is DATETIME.
        assertEquals(hash(ObObjType.DATETIME, Timestamp.valueOf("2020-01-01 00:00:00")), hash(ObObjType.DATETIME, Date.valueOf("2020-01-01")));
        // Empty text and null give the same DATETIME hash.
        assertEquals(hash(ObObjType.DATETIME, ""), hash(ObObjType.DATETIME, null));

        // timestamp keeps nanoseconds
        assertNotEquals(hash(ObObjType.TIMESTAMP, "2020-01-01 10:00:00.123456789"), hash(ObObjType.TIMESTAMP, "2020-01-01 10:00:00.123456"));

        // number: one value, one hash, however it is written
        long thousand = hash(ObObjType.NUMBER, 1000L);
        // 1E+3 and the text "1000" hash the same as 1000L.
        assertEquals(thousand, hash(ObObjType.NUMBER, new BigDecimal("1E+3")));
        assertEquals(thousand, hash(ObObjType.NUMBER, "1000"));
        // Fractions are stored in nine-digit words, so 0.5 becomes the word 500000000.
        assertEquals(500000000, new ObNumber("0.5").getDigits()[0]);
        assertEquals(hash(ObObjType.NUMBER, "0.5"), hash(ObObjType.NUMBER, new BigDecimal("0.50")));
        assertDoesNotThrow(() -> hash(ObObjType.NUMBER, "0.0001"));
        // 1.0E-7 written as a double, as plain text and in exponent form all agree.
        assertEquals(hash(ObObjType.NUMBER, 1.0E-7), hash(ObObjType.NUMBER, "0.0000001"));
        assertEquals(hash(ObObjType.NUMBER, "0.0000001"), hash(ObObjType.NUMBER, "1.0E-7"));
        // past 72 digits a number rounds half-up, a carry moving into the words above
        String digits = "9876543210".repeat(8);
        // One integer digit plus 80 fraction digits exceed the 72 kept; BigDecimal rounding
        // half-up to scale 71 gives the same hash.
        assertEquals(hash(ObObjType.NUMBER, new BigDecimal("1." + digits).setScale(71, RoundingMode.HALF_UP)), hash(ObObjType.NUMBER, "1." + digits));
        // The trailing 1 sits at fraction digit 80, far past the kept digits, so the value rounds
        // down to 0.1.
        assertEquals(hash(ObObjType.NUMBER, "0.1"), hash(ObObjType.NUMBER, "0.1" + "0".repeat(78) + "1"));
        // A 1 followed by 79 nines rounds up, and the carry runs through every word until the
        // value is 0.2.
        assertEquals(hash(ObObjType.NUMBER, "0.2"), hash(ObObjType.NUMBER, "0.1" + "9".repeat(79)));
        // 5.004 compares above 5.001 even when the latter is built from a double.
        assertTrue(new ObNumber("5.004").compareTo(new ObNumber(5.001)) > 0);

        // decimal int: the value scaled by 10^scale (scale 2 here)
        long five = hash(ObObjType.DECIMALINT, 5L);
        // 5 as a long, as text, as a BigInteger and as 5.00 all hash alike as DECIMALINT.
        assertEquals(five, hash(ObObjType.DECIMALINT, "5"));
        assertEquals(five, hash(ObObjType.DECIMALINT, BigInteger.valueOf(5)));
        assertEquals(five, hash(ObObjType.DECIMALINT, new BigDecimal("5.00")));
        // At scale 2 the stored value is 500, so a raw ObDecimalInt of 500 at scale 0 has the same
        // hash.
        assertEquals(five, new ObDecimalInt(500L, 10, 0, false).murmurhash64A(SEED).longValue());
    }

    @Test
    void mySqlHashOfDecimals() {
        // MySQL 3.2.4 hashing with four partitions and a part space of 1.
        ObHashPartDesc desc = new ObHashPartDesc(ObServerMode.fromMySql("3.2.4"), false);
        desc.setPartNum(4);
        desc.setPartSpace(1);
        // a decimal lands where the same whole number does, zero and negatives included
        for (long n : new long[] {0, 7, -7}) {
            // 0, 7 and -7 each land where the BigDecimal of the same value lands.
            assertEquals(desc.getPartId(n), desc.getPartId(BigDecimal.valueOf(n)));
        }
    }

    /**
     * A bound item holding one LONG value, paired with the partition id it leads to.
     */
    private static ObCmpKV<ObPartItem, Long> bound(Object value, long id) {
        return new ObCmpKV<>(ObPartItem.getObPartItem(List.of(), List.of(ObObjType.LONG), List.of(value)), id);
    }

    @Test
    void rangeBoundSearch() {
        ObRangePartDesc desc = new ObRangePartDesc(false);
        desc.setPartColumns(List.of());
        desc.setTypes(List.of(ObObjType.LONG));
        // Bounds are upper limits checked in order. 9 is below 10, so it gets 7; 10 is not below
        // 10 but is below 20, so it gets 8; 20 is below neither bound.
        desc.setBounds(List.of(bound(10L, 7L), bound(20L, 8L)));
        assertEquals(7L, desc.getPartId(9L));
        assertEquals(8L, desc.getPartId(10L));
        // past the last bound there is no partition
        assertNull(desc.getPartId(20L));
        // The random id is always one of the bound ids.
        assertTrue(List.of(7L, 8L).contains(desc.getRandomPartId()));
    }

    @Test
    void listLookup() {
        ObListPartDesc desc = new ObListPartDesc(false);
        desc.setPartColumns(List.of(column(ObObjType.LONG, ObCollationType.CS_TYPE_BINARY), column(ObObjType.STRING, ObCollationType.CS_TYPE_UTF8MB4_GENERAL_CI)));
        desc.setTypes(List.of(ObObjType.LONG, ObObjType.STRING));
        Map<ObPartItem, Long> maps = new HashMap<>();
        // The entry is keyed by the int 1 but looked up with the long 1, so items match by
        // converted value rather than by Java type.
        maps.put(ObPartItem.getObPartItem(desc.getPartColumns(), desc.getTypes(), List.of(1, "a")), 3L);
        desc.setMaps(maps);
        assertEquals(3L, desc.getPartId(new ArrayList<>(List.of(1L, "a"))));
        // 'b' has no entry and no default exists yet, so the result is null.
        assertNull(desc.getPartId(new ArrayList<>(List.of(1L, "b"))));
        maps.put(ObPartDesc.DEFAULT_PART_ITEM, 4L);
        // Once a DEFAULT item is present, unmatched values go to its id 4.
        assertEquals(4L, desc.getPartId(new ArrayList<>(List.of(1L, "b"))));
    }

    private static Object eval(String expr, Object... columnValues) {
        // The arguments alternate a column name and its value, for example "d", "2007-10-07".
        Map<String, Object> columns = new LinkedHashMap<>();
        for (int i = 0; i < columnValues.length; i += 2) {
            columns.put((String) columnValues[i], columnValues[i + 1]);
        }
        SQLExpr sqlExpr = SQLUtils.toSQLExpr(expr);
        // The visitor evaluates the expression with these column values and stores the result as
        // its EVAL_VALUE attribute.
        sqlExpr.accept(new ObPartEvalVisitor(columns, new HashMap<>()));
        return sqlExpr.getAttributes().get(SQLEvalVisitor.EVAL_VALUE);
    }

    @Test
    void functionEvaluation() {
        // to_days counts days from year 0, so 2007-10-07 is day 733321.
        assertEquals(733321L, eval("to_days(d)", "d", "2007-10-07"));
        assertEquals(2007, eval("YEAR(d)", "d", Date.valueOf("2007-10-07")));
        assertEquals(10, eval("month(d)", "d", Timestamp.valueOf("2007-10-07 12:00:00")));
        // 01:00:01 is 3600 + 1 = 3601 seconds.
        assertEquals(3601L, eval("time_to_sec(t)", "t", "01:00:01"));
        // mod keeps the dividend's sign, so -7 mod 3 is -1. A zero divisor or a null argument
        // gives the NULL marker, while unparsable text gives EVAL_ERROR.
        assertEquals(-1L, eval("mod(n, 3)", "n", -7));
        assertEquals(SQLEvalVisitor.EVAL_VALUE_NULL, eval("mod(n, 0)", "n", 5));
        assertEquals(SQLEvalVisitor.EVAL_VALUE_NULL, eval("year(d)", "d", null));
        assertEquals(SQLEvalVisitor.EVAL_ERROR, eval("year(d)", "d", "not a date"));
        // ceil and floor round toward plus and minus infinity: 1.2 becomes 2 and -1.2 becomes -2.
        assertEquals(2L, eval("ceil(n)", "n", new BigDecimal("1.2")));
        assertEquals(-2L, eval("floor(n)", "n", -1.2));
        assertEquals(5L, eval("abs(n)", "n", -5L));
        assertEquals("a-b", eval("replace(s, '_', '-')", "s", "a_b"));
        assertEquals("ab", eval("rtrim(s)", "s", "ab  "));
        // to_date takes an Oracle-style format; to_timestamp without a format parses a plain date
        // as midnight.
        assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), eval("to_date(s, 'YYYY/MM/DD HH24:MI:SS')", "s", "2020/01/02 03:04:05"));
        assertEquals(Timestamp.valueOf("2020-01-02 00:00:00"), eval("to_timestamp(s)", "s", "2020-01-02"));
        // An unsupported function such as md5 throws instead of returning a marker.
        assertThrows(UnsupportedOperationException.class, () -> eval("md5(s)", "s", "x"));
    }
}
