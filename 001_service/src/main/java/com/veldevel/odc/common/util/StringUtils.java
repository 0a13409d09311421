package com.veldevel.odc.common.util;

/**
 * String helpers, including identifier quoting for the MySQL and Oracle dialects.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * Wraps the name in backticks, doubling any backtick inside it.
     */
    public static String quoteMysqlIdentifier(String identifier) {
        // Doubling keeps a backtick inside the name from closing the identifier. For example, a`b
        // becomes `a``b`.
        return identifier == null ? null : "`" + identifier.replace("`", "``") + "`";
    }

    /**
     * Wraps the name in double quotes, doubling any double quote inside it.
     */
    public static String quoteOracleIdentifier(String identifier) {
        // Doubling keeps a quote inside the name from closing the identifier. For example, a"b
        // becomes "a""b".
        return identifier == null ? null : "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
