package com.veldevel.tools.loaddump.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Format of the files a load reads.
 */
@Getter
@AllArgsConstructor
public enum DataFormat {
    /**
     * The only format; its suffix includes the leading dot.
     */
    CSV(".csv");

    private final String defaultFileSuffix;
}
