package com.veldevel.tools.migrator.parser.csv;

import com.veldevel.tools.migrator.parser.csv.Constants.CsvConsts;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The CSV layout archive files are written in: delimiter, quote and escape characters, record
 * separator, and the markers that keep null apart from an empty string.
 */
@Getter
@AllArgsConstructor
public class CsvFormat {

    /**
     * Comma-separated, double-quoted, backslash-escaped, CRLF-terminated records with no trimming;
     * nullString and emptyString mark null and empty.
     */
    public static final CsvFormat MYSQL = new CsvFormat(CsvConsts.COMMA, CsvConsts.DOUBLE_QUOTE_CHAR,
        CsvConsts.BACKSLASH, CsvConsts.CRLF, CsvConsts.NULL_STRING, CsvConsts.EMPTY_STRING, false);

    // Oracle-family rows are written in the same layout
    public static final CsvFormat ORACLE = MYSQL;

    private final char delimiter;
    private final Character quoteCharacter;
    private final Character escapeCharacter;
    private final String recordSeparator;
    private final String nullString;
    private final String emptyString;
    /**
     * Boxed, so it may hold null as well as true or false.
     */
    private final Boolean trim;
}
