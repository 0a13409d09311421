/*
 * Turns the interval text into a signed month count and hashes it with a zero fraction through the
 * shared 12-byte layout. Unmatched text hashes as trimmed text.
 */
package com.veldevel.partition.calculator.struct;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An INTERVAL YEAR TO MONTH given as text such as "+01-06"; it hashes as its signed month count.
 */
public class ObIntervalYmValue extends ObCommonStruct {

    private static final long serialVersionUID = 1L;

    /**
     * Group 1 is the optional sign, group 2 the years and group 3 the months. Months are not
     * capped, so "1-15" counts as 27.
     */
    private static final Pattern PATTERN = Pattern.compile("\\s*([+-]?)\\s*(\\d+)-(\\d+)\\s*");

    private final Object value;

    public ObIntervalYmValue(Object value) {
        this.value = value;
    }

    @Override
    public BigInteger murmurhash64A(BigInteger hashSeed) {
        Matcher m = PATTERN.matcher(String.valueOf(value));
        if (!m.matches()) {
            return hashText(value, hashSeed);
        }
        // "+01-06" gives 1*12+6 = 18, and "-01-06" gives -18.
        long months = Long.parseLong(m.group(2)) * 12 + Long.parseLong(m.group(3));
        return hashLongInt("-".equals(m.group(1)) ? -months : months, 0, hashSeed);
    }
}
