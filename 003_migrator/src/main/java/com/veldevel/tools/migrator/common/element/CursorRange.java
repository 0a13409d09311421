/*
 * Holds an optional lower and upper PrimaryKey bound for a scan; a null bound means unbounded and
 * prints as MIN or MAX.
 */
package com.veldevel.tools.migrator.common.element;

public final class CursorRange {
    private PrimaryKey lowerBound = null;
    private PrimaryKey upperBound = null;

    public void setLowerBound(PrimaryKey lowerBound) {
        this.lowerBound = lowerBound;
    }

    public void setUpperBound(PrimaryKey upperBound) {
        this.upperBound = upperBound;
    }

    public PrimaryKey getLowerBound() {
        return lowerBound;
    }

    public PrimaryKey getUpperBound() {
        return upperBound;
    }

    public boolean isValid() {
        // Only a range with both ends set counts as valid, so a half-open range built from one
        // bound returns false.
        return lowerBound != null && upperBound != null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Brackets follow each bound's inclusion flag: an included lower key NUMBER 5 and an
        // excluded upper key NUMBER 10 print as [NUMBER@"5", NUMBER@"10").
        if (lowerBound == null) {
            builder.append("(MIN");
        } else {
            builder.append(lowerBound.isIncluded() ? "[" : "(");
            builder.append(lowerBound.toStringListStr());
        }
        builder.append(", ");
        if (upperBound == null) {
            builder.append("MAX)");
        } else {
            builder.append(upperBound.toStringListStr());
            builder.append(upperBound.isIncluded() ? "]" : ")");
        }
        return builder.toString();
    }
}
