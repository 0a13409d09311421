/*
 * Turns a number into a fixed-width scaled integer (the value times 10^scale), stores it as
 * little-endian two's-complement bytes and hashes those bytes with MurmurHash 64A. The constructor
 * picks the byte width from the precision and lets one of the from* methods set decimalInt
 * according to the input's type. Only then does it sign-extend decimalInt into decimalIntBytes,
 * which both hash paths read. murmurhash64A hashes all intByte bytes outside Oracle mode. In
 * Oracle mode, decimalIntMurmurHash first drops high 32-bit words that only repeat the sign.
 */
package com.veldevel.partition.calculator.struct;

import com.veldevel.partition.calculator.algo.hash.MurmurHash;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObDecimalInt extends ObCommonStruct {

    private static final Logger log = LoggerFactory.getLogger(ObDecimalInt.class);
    private static final long SIGN_BIT_MASK = 0x80000000L;
    private static final long UINT32_MAX = 0xFFFFFFFFL;
    /**
     * The decimal is kept as 2's complement
     */
    private BigInteger decimalInt = BigInteger.ZERO;
    /**
     * Byte width of the stored integer: 4, 8, 16, 32 or 64, chosen from the precision in the
     * constructor.
     */
    private int intByte;

    private boolean isOracleMode;

    /**
     * Little-endian image of decimalInt, exactly intByte long, filled once at the end of the
     * constructor.
     */
    private byte[] decimalIntBytes;

    public ObDecimalInt(Object numberObj, int precision, int scale, boolean isOracleMode) {
        // Precision must lie in 1..155; anything else throws IllegalArgumentException before any
        // field is set.
        if (precision > 155 || precision <= 0) {
            throw new IllegalArgumentException();
        }

        // Width grows with precision, e.g. precision 10 needs 8 bytes and precision 39 needs 32.
        if (precision > 76) {
            this.intByte = 64;
        } else if (precision > 38) {
            this.intByte = 32;
        } else if (precision > 18) {
            this.intByte = 16;
        } else if (precision > 9) {
            this.intByte = 8;
        } else {
            this.intByte = 4;
        }

        this.isOracleMode = isOracleMode;
        // Input that is not a BigDecimal, BigInteger or Long goes through toString, so a null
        // input throws NullPointerException here; an unparseable string leaves decimalInt at zero.
        if (numberObj instanceof BigDecimal) {
            fromBigDecimal((BigDecimal) numberObj, scale);
        } else if (numberObj instanceof BigInteger) {
            fromBigInteger((BigInteger) numberObj, scale);
        } else if (numberObj instanceof Long) {
            fromLong((Long) numberObj, scale);
        } else {
            fromString(numberObj.toString(), scale);
        }

        this.decimalIntBytes = new byte[intByte];
        boolean isNegative = decimalInt.compareTo(BigInteger.ZERO) < 0;
        // toByteArray gives the shortest big-endian two's-complement form, which can be shorter
        // than intByte.
        byte[] bigEndianBytes = decimalInt.toByteArray();

        // store as little endian, sign-extended to intByte bytes
        int j = 0;
        // Bytes are written from the top index down: the first intByte minus length slots get sign
        // padding, and the rest take the big-endian bytes in order, so the least significant byte
        // lands at index 0. Example: 256 with intByte 4 has big-endian bytes 01 00 and is stored
        // as 00 01 00 00; -1 is stored as FF FF FF FF.
        for (int i = 0; i < intByte; i++) {
            if (i < (intByte - bigEndianBytes.length)) {
                decimalIntBytes[intByte - i - 1] = (byte) (isNegative ? 0xFF : 0);
            } else {
                decimalIntBytes[intByte - i - 1] = bigEndianBytes[j++];
            }
        }
    }

    private void fromBigDecimal(BigDecimal originValue, int scale) {
        // Rounds half-up to scale digits before shifting the point, so the shift yields a whole
        // number and toBigIntegerExact does not fail; e.g. 12.345 with scale 2 becomes 12.35 and
        // then 1235.
        BigDecimal scaledDecimal = originValue.setScale(scale, RoundingMode.HALF_UP);
        this.decimalInt = scaledDecimal.movePointRight(scale).toBigIntegerExact();
    }

    private void fromBigInteger(BigInteger originValue, int scale) {
        // Whole numbers are scaled by 10^scale with no rounding, e.g. 7 with scale 3 becomes 7000.
        this.decimalInt = originValue.multiply(BigInteger.TEN.pow(scale));
    }

    private void fromLong(Long originValue, int scale) {
        this.decimalInt = BigInteger.valueOf(originValue).multiply(BigInteger.TEN.pow(scale));
    }

    private void fromString(String originValue, int scale) {
        if (NumberUtils.isCreatable(originValue)) {
            fromBigDecimal(new BigDecimal(originValue), scale);
        } else {
            log.warn("Input ob decimal int: {} cannot be parsed", originValue);
        }
    }

    @Override
    public BigInteger murmurhash64A(BigInteger hashSeed) {
        if (!this.isOracleMode) {
            return MurmurHash.hash64ByBigInt(this.decimalIntBytes, this.intByte, hashSeed);
        } else {
            return decimalIntMurmurHash(hashSeed);
        }
    }

    /**
     * Splits the bytes into 32-bit words, drops redundant sign-extension words at the high end and calculates murmur
     * hash 64 A over the remaining bytes.
     *
     * @param hashSeed hash seed
     * @return murmur hash 64 A
     */
    public BigInteger decimalIntMurmurHash(BigInteger hashSeed) {
        // Index of the highest 32-bit word; a 4-byte width has a single word and nothing to trim.
        int last = this.intByte / 4 - 1;
        if (last <= 0) {
            return MurmurHash.hash64ByBigInt(this.decimalIntBytes, this.intByte, hashSeed);
        }

        long[] data = new long[last + 1];
        byte byte0, byte1, byte2, byte3;
        int j = 0;

        for (int i = 0; i < this.decimalIntBytes.length - 3; i += 4) {
            byte0 = this.decimalIntBytes[i];
            byte1 = this.decimalIntBytes[i + 1];
            byte2 = this.decimalIntBytes[i + 2];
            byte3 = this.decimalIntBytes[i + 3];
            // Each 4-byte group is read little-endian as an unsigned 32-bit word, so data[0] is
            // the least significant word.
            long curLong = ((byte3 & 0xFFL) << 24) + (((byte2 & 0xFFL) << 16) + (((byte1 & 0xFFL) << 8) + (byte0 & 0xFFL)));
            data[j++] = (UINT32_MAX + 1 + curLong) % (UINT32_MAX + 1);
        }

        // A top word is dropped only while the word below it carries the same sign in its high
        // bit, so the trimmed bytes keep the value's sign. Example: -1 in 8 bytes is FFFFFFFF
        // FFFFFFFF and shrinks to one word, while 0x80000000 in 8 bytes keeps its zero top word
        // because the lower word has its high bit set.
        if (data[last] == UINT32_MAX) { // remove redundant leading all-ones words
            while (last > 0 && data[last] == UINT32_MAX && (data[last - 1] & SIGN_BIT_MASK) != 0) {
                last--;
            }
        } else if (data[last] == 0) { // remove redundant leading zero words
            while (last > 0 && data[last] == 0 && (data[last - 1] & SIGN_BIT_MASK) == 0) {
                last--;
            }
        }

        // Because the bytes are little-endian, hashing the first (last + 1) * 4 bytes hashes
        // exactly the kept low words.
        return MurmurHash.hash64ByBigInt(this.decimalIntBytes, ((last + 1) * 4), hashSeed);
    }
}
