package com.veldevel.odc.service.cloud.loaddata.accessor;

import com.veldevel.odc.common.util.StringUtils;
import com.veldevel.odc.service.cloud.loaddata.csv2table.Csv2TableUtil;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataConfiguration;
import com.veldevel.tools.dbbrowser.model.DBTableColumn;

import java.util.List;

import org.springframework.jdbc.core.JdbcOperations;

/**
 * What a load needs of its target database's schema: the new table it fills, and the columns of an
 * existing table to preview the file against. Columns are read from information_schema, as the
 * MySQL dialect offers it.
 */
public class SimpleDBSchemaAccessor {

    private final JdbcOperations jdbcOperations;

    public SimpleDBSchemaAccessor(JdbcOperations jdbcOperations) {
        this.jdbcOperations = jdbcOperations;
    }

    /**
     * Creates the table from the column previews when the configuration names a new one.
     */
    public void prepareTable(LoadDataConfiguration config) {
        // Only a new table is created. An existing table is loaded as it stands, and its columns
        // are never altered here.
        if (config.isNewTable()) {
            // The dialect comes from the connection type, so the DDL matches the target database.
            jdbcOperations.execute(Csv2TableUtil.buildCreateTableDdl(config.getDatabase(), config.getTable(),
                    config.getColumns(), config.getConnectionCredential().getConnectType().getDialectType()));
        }
    }

    /**
     * The table's columns in their order, as DataPreviewHandler.preview takes them.
     */
    public List<DBTableColumn> listTableColumns(String database, String table) {
        // Schema and table names are bound as parameters, not pasted into the SQL. An unknown
        // table yields an empty list, not an error.
        return jdbcOperations.query("SELECT column_name, data_type, character_maximum_length, numeric_precision, "
                + "numeric_scale, is_nullable, column_key FROM information_schema.columns "
                + "WHERE table_schema = ? AND table_name = ? ORDER BY ordinal_position", (rs, rowNum) -> {
                    DBTableColumn column = new DBTableColumn();
                    column.setName(rs.getString(1));
                    column.setTypeName(rs.getString(2));
                    // getObject with Long keeps SQL NULL as null, where getLong would give 0. The
                    // same holds for precision and scale.
                    column.setMaxLength(rs.getObject(3, Long.class));
                    column.setPrecision(rs.getObject(4, Long.class));
                    column.setScale(rs.getObject(5, Long.class));
                    // information_schema gives YES or NO here; anything other than YES counts as
                    // not nullable.
                    column.setNullable("YES".equals(rs.getString(6)));
                    String key = rs.getString(7);
                    // An empty key means the column has none and maps to null. Any other text must
                    // name a KeyType constant, or valueOf throws IllegalArgumentException.
                    column.setKeyType(StringUtils.isEmpty(key) ? null : DBTableColumn.KeyType.valueOf(key));
                    return column;
                }, database, table);
    }
}
