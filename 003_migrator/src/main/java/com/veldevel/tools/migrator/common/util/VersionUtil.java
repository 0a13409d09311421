package com.veldevel.tools.migrator.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtil {

    /**
     * Leading whitespace is allowed and the match must start the string. "v4.0" has no match, and
     * "1..2" reads as 1.
     */
    private static final Pattern LEADING_NUMBERS = Pattern.compile("^\\s*(\\d+(\\.\\d+)*)");

    /**
     * Compares dotted versions number by number; anything after the leading dotted numbers is
     * ignored, so "10.11.19-MariaDB-1" compares as 10.11.19. A missing part counts as 0.
     *
     * @return negative, zero or positive as v1 is lower than, equal to or higher than v2
     */
    public static int compareVersions(String v1, String v2) {
        String[] parts1 = leadingNumbers(v1);
        String[] parts2 = leadingNumbers(v2);
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Long.parseLong throws NumberFormatException on a part above Long.MAX_VALUE. Example:
            // "4.2.1" against "4.10" returns negative, as 2 < 10.
            long n1 = i < parts1.length ? Long.parseLong(parts1[i]) : 0;
            long n2 = i < parts2.length ? Long.parseLong(parts2[i]) : 0;
            if (n1 != n2) {
                return Long.compare(n1, n2);
            }
        }
        return 0;
    }

    private static String[] leadingNumbers(String version) {
        // A null version throws NullPointerException here, before the IllegalArgumentException
        // check.
        Matcher matcher = LEADING_NUMBERS.matcher(version);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        return matcher.group(1).split("\\.");
    }
}
