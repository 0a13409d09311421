package com.veldevel.partition.calculator.struct;

import com.veldevel.partition.calculator.algo.hash.MurmurHash;
import com.veldevel.partition.calculator.utils.CommonUtils;

import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * A value with its own hash layout, folded into a running MurmurHash64A.
 */
public abstract class ObCommonStruct implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The result seeds the hash of the next key column, so the byte layout must not change.
     */
    public abstract BigInteger murmurhash64A(BigInteger hashSeed);

    /**
     * 8 bytes of a whole part and 4 of a fraction, both little-endian.
     */
    protected static BigInteger hashLongInt(long whole, int fraction, BigInteger hashSeed) {
        // Always 12 bytes. Whole 1 and fraction 2 give 01 and seven zero bytes, then 02 and three
        // zero bytes.
        byte[] bytes = new byte[12];
        System.arraycopy(CommonUtils.longToByteArray(whole), 0, bytes, 0, 8);
        System.arraycopy(CommonUtils.intToByteArray(fraction), 0, bytes, 8, 4);
        return MurmurHash.hash64ByBigInt(bytes, bytes.length, hashSeed);
    }

    /**
     * Text that is not parsed hashes as its trimmed UTF-8 bytes.
     */
    protected static BigInteger hashText(Object value, BigInteger hashSeed) {
        // String.valueOf turns null into the text "null", which is then hashed.
        byte[] bytes = String.valueOf(value).trim().getBytes(StandardCharsets.UTF_8);
        return MurmurHash.hash64ByBigInt(bytes, bytes.length, hashSeed);
    }
}
