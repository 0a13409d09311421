package com.veldevel.partition.calculator.enums;

/**
 * The compatibility mode (MySQL or Oracle) and the version of the server a table lives on.
 */
public class ObServerMode {

    private final boolean oracleMode;

    private final String version;

    private ObServerMode(boolean oracleMode, String version) {
        this.oracleMode = oracleMode;
        this.version = version;
    }

    public static ObServerMode fromMySql(String version) {
        return new ObServerMode(false, version);
    }

    public static ObServerMode fromOracle(String version) {
        return new ObServerMode(true, version);
    }

    public boolean isOracleMode() {
        return oracleMode;
    }

    /**
     * True when this server's version is the given one or later, compared number by number, so
     * "3.2.4" is subsequent from "3.0" and "2.2" but not from "4.0".
     */
    public boolean isSubsequentFrom(String other) {
        String[] mine = version.split("\\.");
        String[] theirs = other.split("\\.");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            // A missing part counts as 0, so "4.0" equals "4.0.0". A part that is not a number
            // throws NumberFormatException.
            int a = i < mine.length ? Integer.parseInt(mine[i].trim()) : 0;
            int b = i < theirs.length ? Integer.parseInt(theirs[i].trim()) : 0;
            // Parts compare as numbers, not text: "3.10" is subsequent from "3.9".
            if (a != b) {
                return a > b;
            }
        }
        // Equal versions count as subsequent.
        return true;
    }

    @Override
    public String toString() {
        return (oracleMode ? "ORACLE" : "MYSQL") + " " + version;
    }
}
