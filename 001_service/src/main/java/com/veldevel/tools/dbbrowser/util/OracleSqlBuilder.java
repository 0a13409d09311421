package com.veldevel.tools.dbbrowser.util;

/**
 * Quotes identifiers with double quotes, doubling any double quote inside.
 */
public class OracleSqlBuilder extends SqlBuilder {

    @Override
    protected String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
