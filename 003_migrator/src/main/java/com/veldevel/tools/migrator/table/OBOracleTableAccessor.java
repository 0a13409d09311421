/*
 * Reuses the Oracle accessor unchanged, with its queries and type mapping.
 */
package com.veldevel.tools.migrator.table;

public class OBOracleTableAccessor extends OracleTableAccessor {
}
