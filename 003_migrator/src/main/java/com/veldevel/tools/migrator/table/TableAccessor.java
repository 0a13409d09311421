/*
 * Defines what a database-specific table reader supplies. It returns full table metadata through a
 * data source adapter, plus a column list and a map from key name to column names through an open
 * connection, each selected by schema and table name.
 */
package com.veldevel.tools.migrator.table;

import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface TableAccessor {
    TableMeta getTableMeta(
            DataSourceAdapter sourceDSAdapter, String schemaName, String tableName);

    List<ColumnMeta> getTableColumns(
            Connection conn, String schemaName, String tableName) throws SQLException;

    Map<String, List<String>> getTableIndex2Columns(
            Connection conn, String schemaName, String tableName) throws SQLException;

}
