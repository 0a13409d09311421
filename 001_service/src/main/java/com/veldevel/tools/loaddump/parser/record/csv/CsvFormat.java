package com.veldevel.tools.loaddump.parser.record.csv;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.With;

/**
 * How CSV text is laid out; each with* call gives a new format.
 */
@Getter
@With
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CsvFormat {

    /**
     * Comma separated, double quoted, no escape character, one record a line.
     */
    public static final CsvFormat DEFAULT = new CsvFormat(',', '"', null, "\n");

    /**
     * A single character; a separator of several characters cannot be expressed.
     */
    private final char delimiter;
    /**
     * Inside quotes, two in a row stand for one, e.g. "a""b" reads as a"b.
     */
    private final char quote;
    /**
     * The character after it is taken as it stands; null for none.
     */
    private final Character escape;
    /**
     * What a writer puts between records. Reading ends a record at any line end (LF, CRLF or CR)
     * whatever this holds, as callers may hand it over in escaped form.
     */
    private final String recordSeparator;
}
