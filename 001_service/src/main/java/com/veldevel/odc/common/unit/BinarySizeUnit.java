package com.veldevel.odc.common.unit;

/**
 * Binary size units, as multiples of a byte.
 */
public enum BinarySizeUnit {
    B(1L),
    /**
     * 1L << 20 is 1048576 bytes.
     */
    MB(1L << 20);

    private final long bytes;

    BinarySizeUnit(long bytes) {
        this.bytes = bytes;
    }

    public BinarySize of(long size) {
        return new BinarySize(size, this);
    }

    /**
     * multiplyExact throws ArithmeticException instead of returning a wrapped negative count.
     */
    long toBytes(long size) {
        return Math.multiplyExact(size, bytes);
    }
}
