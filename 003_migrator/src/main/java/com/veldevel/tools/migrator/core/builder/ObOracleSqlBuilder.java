/*
 * Overrides only literal rendering for the Oracle-compatible mode and inherits all query building
 * from OracleSqlBuilder: dates and timestamps are wrapped in TO_DATE and TO_TIMESTAMP with fixed
 * formats, bytes in HEXTORAW, and strings use the superclass's escape check and escaping.
 */
package com.veldevel.tools.migrator.core.builder;

import com.veldevel.tools.migrator.common.element.Column;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObOracleSqlBuilder extends OracleSqlBuilder {

    private static final Logger log = LoggerFactory.getLogger(ObOracleSqlBuilder.class);

    @Override
    public String getSqlString(Column column) {
        String sqlStr;
        switch (column.getType()) {
            case NUMBER:
            case DOUBLE:
            case BOOL:
                sqlStr = column.getString();
                break;
            case STRING:
                if (!isEscapeNeededForString(column)) {
                    sqlStr = String.format("'%s'", column.getString());
                } else {
                    sqlStr = appendEscapeChar(column.getString());
                }
                break;
            case DATE:
                // The column's string form must match this pattern, which uses a 24-hour clock.
                sqlStr = String.format("TO_DATE('%s','%s')", column.getString(), "yyyy-mm-dd hh24:mi:ss");
                break;
            case TIMESTAMP:
                // Same pattern as for dates, plus fractional seconds through ff.
                sqlStr = String.format("TO_TIMESTAMP('%s','%s')", column.getString(), "yyyy-mm-dd hh24:mi:ss.ff");
                break;
            case BYTES: {
                // Uppercase hex, so the bytes 0x0A 0xFF become HEXTORAW('0AFF').
                sqlStr = String.format("HEXTORAW('%s')", DatatypeConverter.printHexBinary((byte[]) column.getValue()));
                break;
            }
            // TIME has no case here and, like any other unlisted type, becomes a plain quoted
            // string.
            default:
                sqlStr = String.format("'%s'", column.getString());
                break;
        }
        return sqlStr;
    }
}
