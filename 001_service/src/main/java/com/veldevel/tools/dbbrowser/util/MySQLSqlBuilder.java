package com.veldevel.tools.dbbrowser.util;

/**
 * Quotes identifiers with backticks, doubling any backtick inside.
 */
public class MySQLSqlBuilder extends SqlBuilder {

    @Override
    protected String quote(String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }
}
