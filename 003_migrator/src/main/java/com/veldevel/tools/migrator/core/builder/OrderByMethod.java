/*
 * Sort choice for read queries: no ORDER BY, ascending, or descending.
 */
package com.veldevel.tools.migrator.core.builder;

public enum OrderByMethod {
    NOT_ORDER_BY ,ASC,DESC
}
