/*
 * Thin static wrappers around BigInteger addition and multiplication. The private constructor
 * blocks instances.
 */
package com.veldevel.utils;

import java.math.BigInteger;

public final class BigIntegerUtils {

    private BigIntegerUtils() {
    }

    public static BigInteger add(BigInteger a, BigInteger b) {
        return a.add(b);
    }

    public static BigInteger multiply(BigInteger a, BigInteger b) {
        return a.multiply(b);
    }
}
