package com.veldevel.tools.dbbrowser.util;

import com.veldevel.odc.common.util.StringUtils;

/**
 * Quotes identifiers with double quotes, doubling any double quote inside.
 */
public class OracleSqlBuilder extends SqlBuilder {

    /**
     * E.g. a"b becomes "a""b"; a quoted Oracle name also keeps its case.
     */
    @Override
    protected String quote(String identifier) {
        return StringUtils.quoteOracleIdentifier(identifier);
    }
}
