package com.veldevel.odc.service.cloud.loaddata.model;

import lombok.Data;

/**
 * CSV options as the user sets them; the line separator is escaped text such as "\r\n".
 */
@Data
public class SimpleCsvConfig {
    private char fieldSeparator = ',';
    /**
     * The quote character around field values.
     */
    private char columnDelimiter = '"';
    /**
     * A Character, unlike the two chars above, so it can be null.
     */
    private Character escapeChar = '\\';
    /**
     * Stored escaped: the default is a backslash and an n, two characters, not a newline.
     */
    private String lineSeparator = "\\n";
    private boolean skipHeader;
}
