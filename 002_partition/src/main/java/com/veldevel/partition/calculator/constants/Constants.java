/*
 * Shared values for the partition calculator: a BigInteger zero, a pattern for dotted IPv4
 * addresses, and the date formats tried in turn when parsing date text. The private constructor
 * keeps the class from being instantiated.
 */
package com.veldevel.partition.calculator.constants;

import java.math.BigInteger;
import java.util.regex.Pattern;

public final class Constants {

    public static final BigInteger BIGINTEGER_ZERO = BigInteger.ZERO;

    /**
     * Dotted IPv4 address, each part 0-255.
     */
    public static final Pattern IP_PATTERN = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * Date texts that CommonUtils.toDate accepts, tried in order.
     */
    public static final String[] DEFAULT_PARSE_PATTERNS = {
        "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy/MM/dd", "yyyy/MM/dd HH:mm:ss", "yyyyMMdd", "yyyyMMddHHmmss"
    };

    private Constants() {
    }
}
