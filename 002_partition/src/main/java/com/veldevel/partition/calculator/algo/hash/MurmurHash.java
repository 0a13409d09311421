package com.veldevel.partition.calculator.algo.hash;

import java.math.BigInteger;

/**
 * MurmurHash64A with a 64-bit seed. Seed and result are unsigned 64-bit values held in a
 * BigInteger, so the result of one call can seed the next.
 */
public final class MurmurHash {

    private static final long M = 0xc6a4a7935bd1e995L;

    private static final int R = 47;

    private MurmurHash() {
    }

    /**
     * Reads only the first len bytes; len must not exceed data.length.
     */
    public static BigInteger hash64ByBigInt(byte[] data, int len, BigInteger seed) {
        // Only the low 64 bits of the seed are used. len * M is a long product and wraps modulo
        // 2^64.
        long h = seed.longValue() ^ (len * M);
        int blocks = len / 8;
        for (int i = 0; i < blocks; i++) {
            long k = 0;
            // 8 bytes read little-endian
            for (int b = 7; b >= 0; b--) {
                k = (k << 8) | (data[i * 8 + b] & 0xFFL);
            }
            k *= M;
            k ^= k >>> R;
            k *= M;
            h ^= k;
            h *= M;
        }
        // Bytes after the last full block; for example, len 13 gives one block and 5 tail bytes.
        int tail = len & 7;
        if (tail > 0) {
            for (int b = tail - 1; b >= 0; b--) {
                h ^= (data[blocks * 8 + b] & 0xFFL) << (8 * b);
            }
            h *= M;
        }
        h ^= h >>> R;
        h *= M;
        h ^= h >>> R;
        // Read unsigned, so -1 becomes 18446744073709551615 and the value can seed another call.
        return new BigInteger(Long.toUnsignedString(h));
    }
}
