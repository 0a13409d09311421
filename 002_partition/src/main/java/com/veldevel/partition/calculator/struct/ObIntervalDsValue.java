/*
 * Turns the interval text into signed whole seconds and nanoseconds for the shared 12-byte hash.
 * Text that fails the pattern falls back to the trimmed-text hash.
 */
package com.veldevel.partition.calculator.struct;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * An INTERVAL DAY TO SECOND given as text such as "+02 10:30:00.5"; it hashes as its signed
 * seconds and nanoseconds.
 */
public class ObIntervalDsValue extends ObCommonStruct {

    private static final long serialVersionUID = 1L;

    private static final Pattern PATTERN = Pattern.compile("\\s*([+-]?)\\s*(\\d+)\\s+(\\d+):(\\d+):(\\d+)(?:\\.(\\d{1,9}))?\\s*");

    private final Object value;

    public ObIntervalDsValue(Object value) {
        this.value = value;
    }

    @Override
    public BigInteger murmurhash64A(BigInteger hashSeed) {
        Matcher m = PATTERN.matcher(String.valueOf(value));
        if (!m.matches()) {
            return hashText(value, hashSeed);
        }
        // For "+02 10:30:00.5": ((2*24+10)*60+30)*60+0 = 210600 seconds.
        long seconds = ((Long.parseLong(m.group(2)) * 24 + Long.parseLong(m.group(3))) * 60 + Long.parseLong(m.group(4))) * 60 + Long.parseLong(m.group(5));
        // Right-padding turns the fraction into nanoseconds, so "5" becomes 500000000.
        int nanos = m.group(6) == null ? 0 : Integer.parseInt(StringUtils.rightPad(m.group(6), 9, '0'));
        boolean negative = "-".equals(m.group(1));
        // A minus sign negates both parts, so "-02 10:30:00.5" hashes as -210600 and -500000000.
        return hashLongInt(negative ? -seconds : seconds, negative ? -nanos : nanos, hashSeed);
    }
}
