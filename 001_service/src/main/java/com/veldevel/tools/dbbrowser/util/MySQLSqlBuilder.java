package com.veldevel.tools.dbbrowser.util;

import com.veldevel.odc.common.util.StringUtils;

/**
 * Quotes identifiers with backticks, doubling any backtick inside.
 */
public class MySQLSqlBuilder extends SqlBuilder {

    /**
     * E.g. a`b becomes `a``b`, so a backtick in the name cannot close the quote early.
     */
    @Override
    protected String quote(String identifier) {
        return StringUtils.quoteMysqlIdentifier(identifier);
    }
}
