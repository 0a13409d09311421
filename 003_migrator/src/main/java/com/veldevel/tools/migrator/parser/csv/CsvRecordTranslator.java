/*
 * Turns column values into delimited text using the settings of a CsvFormat. formatRecord appends
 * one field: the format's null or empty marker for null or empty input, otherwise an escaped,
 * quoted value, then the delimiter when more fields follow. appendLineSeparator ends a record, and
 * escapeString puts the escape character before quote and escape characters and before carriage
 * return, line feed and tab.
 */
package com.veldevel.tools.migrator.parser.csv;

import org.apache.commons.lang.StringUtils;

public class CsvRecordTranslator {

    private CsvFormat csvFormat;

    public CsvRecordTranslator(CsvFormat csvFormat) {
        this.csvFormat = csvFormat;
    }

    /**
     * Example with quote '"' and escape '\': the value a"b with hasNext true appends "a\"b" and
     * then the delimiter; the last column passes hasNext false, after which appendLineSeparator
     * closes the line.
     */
    protected StringBuilder formatRecord(StringBuilder record, String columnValue, int index, boolean hasNext) {
        if (columnValue == null) {
            record.append(csvFormat.getNullString());
        } else if (StringUtils.isEmpty(columnValue)) {
            record.append(csvFormat.getEmptyString());
        } else {
            // Trimming happens after the null and empty checks, so a value of only spaces becomes
            // an empty string but is still written quoted, not as the empty marker.
            if (csvFormat.getTrim()) {
                columnValue = columnValue.trim();
            }
            boolean shouldEscape = true;
            boolean isNeedQuote = true;

            if (shouldEscape) {
                columnValue = escapeString(columnValue, csvFormat);
            }
            if (shouldEscape || isNeedQuote) {
                Character quoteCharacter = csvFormat.getQuoteCharacter();
                record.append(quoteCharacter).append(columnValue).append(quoteCharacter);
            } else {
                record.append(columnValue);
            }
        }
        if (hasNext) {
            record.append(csvFormat.getDelimiter());
        }
        return record;
    }

    protected StringBuilder appendLineSeparator(StringBuilder record) {
        return record.append(csvFormat.getRecordSeparator());
    }

    public String escapeString(String columnValue, CsvFormat csvFormat) {
        int length = columnValue.length();
        Character quote = csvFormat.getQuoteCharacter();
        Character escape = csvFormat.getEscapeCharacter();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char c = columnValue.charAt(i);
            // The comparison unboxes the Character quote and escape, so the format must supply
            // both as non-null.
            if (c == quote || c == escape) {
                sb.append(escape).append(c);
                continue;
            }
            switch (c) {
                case '\r':
                    sb.append(escape).append("\r");
                    break;
                case '\n':
                    sb.append(escape).append("\n");
                    break;
                case '\t':
                    sb.append(escape).append("\t");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
}
