/*
 * Enumerates the file formats for file-system data sources; CSV is its only constant.
 */
package com.veldevel.tools.migrator.datasource.fs;

public enum FileFormat {
    CSV
}
