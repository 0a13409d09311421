package com.veldevel.partition.calculator.utils;

import com.veldevel.partition.calculator.algo.hash.MurmurHash;
import com.veldevel.partition.calculator.enums.ObCollationType;

import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Folds one key value into a running MurmurHash64A. Each hash seeds the next, so the columns of a
 * key are hashed in order.
 */
public final class ObHashUtils {

    private ObHashUtils() {
    }

    /**
     * The value's 8 bytes, little-endian.
     */
    public static BigInteger longHash(long value, BigInteger seed) {
        // Always exactly 8 bytes, whatever the value.
        return MurmurHash.hash64ByBigInt(CommonUtils.longToByteArray(value), 8, seed);
    }

    /**
     * A date hashes as its day number counted from 1970-01-01.
     */
    public static BigInteger dateHash(Date date, BigInteger seed) {
        // 1970-01-02 hashes as day 1. Days before 1970 are negative.
        return longHash(date.toLocalDate().toEpochDay(), seed);
    }

    /**
     * A date-time hashes as the microseconds from 1970-01-01 00:00:00 to its wall-clock fields, so
     * the JVM's time zone does not move it.
     */
    public static BigInteger datetimeHash(Timestamp timestamp, BigInteger seed) {
        LocalDateTime time = timestamp.toLocalDateTime();
        // 1970-01-01 00:00:01.000002 gives 1000002 microseconds. Nanoseconds below a microsecond
        // are dropped.
        return longHash(time.toEpochSecond(ZoneOffset.UTC) * 1_000_000L + time.getNano() / 1000, seed);
    }

    /**
     * Text hashes as its bytes in the collation's charset. Values that the collation holds equal
     * hash alike: case-insensitive collations hash the upper-cased text, and trailing spaces are
     * dropped unless calcEndSpace is set (Oracle VARCHAR2) or the collation is binary. NULL hashes
     * as the empty text. The layout is the same for every version, so isSubFromV3 changes nothing.
     */
    public static BigInteger varcharHash(String value, ObCollationType collationType, BigInteger seed, boolean calcEndSpace, boolean isSubFromV3) {
        // Null becomes empty text, so null and "" hash alike.
        String text = value == null ? "" : value;
        // Only trailing spaces are stripped, not tabs or other whitespace.
        if (!calcEndSpace && collationType != ObCollationType.CS_TYPE_BINARY) {
            text = StringUtils.stripEnd(text, " ");
        }
        // Locale.ROOT keeps the upper-casing independent of the JVM locale. collationType must be
        // non-null from here on.
        if (collationType.isCaseInsensitive()) {
            text = text.toUpperCase(Locale.ROOT);
        }
        // The charset fixes the bytes, so the same text hashes differently under another
        // collation's charset.
        byte[] bytes = text.getBytes(collationType.getCharset());
        return MurmurHash.hash64ByBigInt(bytes, bytes.length, seed);
    }
}
