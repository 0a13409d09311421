package com.veldevel.tools.migrator.parser.csv;

/**
 * Fields that need quoting under each mode; CsvRecordTranslator always quotes non-empty values
 * regardless of this setting.
 */
public enum QuoteMode {

    /**
     * Quotes all fields.
     */
    ALL,

    /**
     * Quotes all non-null fields.
     */
    ALL_NON_NULL,

    /**
     * Quotes fields which contain special characters such as the delimiter, comment character or any of the
     * characters in the line separator string.
     */
    MINIMAL,

    /**
     * Quotes all non-numeric fields.
     */
    NON_NUMERIC,

    /**
     * Never quotes fields.
     */
    NONE
}
