package com.veldevel.partition.calculator.struct;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.time.ZoneOffset;

/**
 * An Oracle TIMESTAMP (with time zone, or with local time zone). A Timestamp hashes as its
 * microseconds from 1970-01-01 and the nanoseconds left over; text, such as a value with a time
 * zone, is not parsed.
 */
public class ObTimestamp extends ObCommonStruct {

    private static final long serialVersionUID = 1L;

    private final Object value;

    /**
     * With local time zone: the instant counts, not the wall-clock fields.
     */
    private final boolean localTimeZone;

    public ObTimestamp(Object value) {
        this(value, false);
    }

    public ObTimestamp(Object value, boolean localTimeZone) {
        this.value = value;
        this.localTimeZone = localTimeZone;
    }

    @Override
    public BigInteger murmurhash64A(BigInteger hashSeed) {
        if (!(value instanceof Timestamp)) {
            return hashText(value, hashSeed);
        }
        Timestamp timestamp = (Timestamp) value;
        // With local time zone the instant from getTime is used, and floorDiv keeps instants
        // before 1970 on the earlier second. Otherwise the wall-clock fields are read as UTC, so
        // the JVM zone does not move them.
        long seconds = localTimeZone
            ? Math.floorDiv(timestamp.getTime(), 1000L)
            : timestamp.toLocalDateTime().toEpochSecond(ZoneOffset.UTC);
        int nanos = timestamp.getNanos();
        // Nanos 123456789 add 123456 microseconds and leave 789 as the fraction.
        return hashLongInt(seconds * 1_000_000L + nanos / 1000, nanos % 1000, hashSeed);
    }
}
