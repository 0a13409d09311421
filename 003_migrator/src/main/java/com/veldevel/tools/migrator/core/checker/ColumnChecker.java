/*
 * Compares one source column with one target column by delegating to the source column's isMatch.
 */
package com.veldevel.tools.migrator.core.checker;

import com.veldevel.tools.migrator.common.element.Column;

public class ColumnChecker {

    public static boolean check(Column source, Column target) {
        return source.isMatch(target);
    }
}
