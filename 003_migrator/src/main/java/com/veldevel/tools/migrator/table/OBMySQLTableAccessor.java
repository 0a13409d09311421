/*
 * Reuses the MySQL accessor unchanged, with its queries and type mapping.
 */
package com.veldevel.tools.migrator.table;

public class OBMySQLTableAccessor extends MySQLTableAccessor {
}
