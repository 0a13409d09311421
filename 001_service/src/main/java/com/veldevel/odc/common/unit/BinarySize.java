/*
 * Pairs a count with a unit and orders sizes by their byte value.
 */
package com.veldevel.odc.common.unit;

/**
 * A size in a binary unit, compared by its byte count.
 */
public class BinarySize implements Comparable<BinarySize> {

    private final long size;
    private final BinarySizeUnit unit;

    BinarySize(long size, BinarySizeUnit unit) {
        this.size = size;
        this.unit = unit;
    }

    private long getSizeInBytes() {
        return unit.toBytes(size);
    }

    @Override
    public int compareTo(BinarySize other) {
        // Both sides are converted to bytes before comparing, so 1 MB and 1048576 B compare as
        // equal. A product beyond the long range throws ArithmeticException.
        return Long.compare(getSizeInBytes(), other.getSizeInBytes());
    }

    @Override
    public String toString() {
        return size + " " + unit.name();
    }
}
