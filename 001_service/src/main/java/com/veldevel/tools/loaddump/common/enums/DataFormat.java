package com.veldevel.tools.loaddump.common.enums;

/**
 * Format of the files a load reads.
 */
public enum DataFormat {
    CSV(".csv");

    private final String defaultFileSuffix;

    DataFormat(String defaultFileSuffix) {
        this.defaultFileSuffix = defaultFileSuffix;
    }

    public String getDefaultFileSuffix() {
        return defaultFileSuffix;
    }
}
