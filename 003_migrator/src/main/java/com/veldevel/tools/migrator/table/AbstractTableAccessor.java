/*
 * Builds a TableMeta for one table by running a fixed sequence of lookups on a single read-only
 * connection: the columns, then a map of columns by name, then the shard key chosen from the
 * unique indexes, then the size statistics. Subclasses supply the database-specific parts: the
 * column read, the SQL whose rows name each unique index with its comma-joined columns, and the
 * size lookup. A failure in the column or key step aborts the whole build. A failed size lookup
 * only leaves a default TableSizeInfo.
 */
package com.veldevel.tools.migrator.table;

import com.veldevel.tools.migrator.common.dto.TableSizeInfo;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.common.meta.TableMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTableAccessor implements TableAccessor {

    private static final Logger log = LoggerFactory.getLogger(AbstractTableAccessor.class);

    /**
     * 获取表的元信息
     *
     * @param ds        数据源
     * @param schema    schema名称
     * @param tableName 表名
     * @return TableMeta
     */
    @Override
    public TableMeta getTableMeta(DataSourceAdapter ds, String schema, String tableName) {

        //get a readonly connection
        try (Connection connection = ds.getConnectionReadOnly()) {
            TableMeta tableMeta = new TableMeta();
            tableMeta.setName(tableName);
            tableMeta.setDatasourceType(ds.getDataBaseType());
            tableMeta.setSchema(schema);

            //1 init columns of table
            try {
                List<ColumnMeta> columnMetas = getTableColumns(connection, schema, tableName);
                tableMeta.setColumnMetas(columnMetas);
            } catch (Exception ex) {
                log.warn("Get table columns failed,errorMsg={}", ex.getMessage());
                throw new UnExpectedException("Get table columns failed.");
            }
            // This must run before initUniqueKey, which resolves key column names through this
            // map; Collectors.toMap throws on two columns with the same name, and the outer catch
            // turns that into UnExpectedException.
            tableMeta.setColumnMetaMap(tableMeta.getColumnMetas().stream()
                    .collect(Collectors.toMap(ColumnMeta::getName, columnMeta -> columnMeta)));

            //2 init unique key info
            try {
                initUniqueKey(connection, tableMeta);
            } catch (Exception ex) {
                log.warn("Get table unique key failed.", ex);
                throw new UnExpectedException("Get table unique key failed.");
            }

            //3 init table size
            try {
                TableSizeInfo tableSizeInfo = getTableSizeInfo(connection, schema, tableName);
                tableMeta.setTableSizeInfo(tableSizeInfo);
            } catch (Exception ex) {
                log.warn("Get table size info failed and ignore it,errorMsg={}", ex.getMessage());
                // Size figures are optional, so the build still succeeds with a default
                // TableSizeInfo.
                tableMeta.setTableSizeInfo(new TableSizeInfo());
            }

            tableMeta.refreshColumnListStr();
            return tableMeta;
        } catch (Exception ex) {
            // The outer catch rewraps every failure above, including the UnExpectedException
            // thrown by the column and key steps, so callers see only this message while the inner
            // cause goes to the log.
            log.warn("Get table structure failed,schema={},tableName={},errorMsg={}", schema, tableName, ex.getMessage());
            throw new UnExpectedException("Get table structure failed");
        }
    }

    //default implement
    @Override
    public List<ColumnMeta> getTableColumns(Connection conn, String schemaName, String tableName) throws SQLException {
        // Returns no columns, so a subclass has to override it: initUniqueKey needs each key
        // column to be present in the map built from this list.
        return Collections.emptyList();
    }

    /**
     * Runs the subclass SQL with the schema bound to the first placeholder and the table to the
     * second. Each row must give INDEX_NAME and UK_INDEX_COLUMNS, a comma-joined list such as
     * ID,NAME that becomes [ID, NAME]. The TreeMap orders entries by index name, and a repeated
     * index name keeps only its last row.
     */
    @Override
    public Map<String, List<String>> getTableIndex2Columns(Connection conn, String schemaName, String tableName) throws SQLException {
        TreeMap<String, List<String>> indexName2Columns = new TreeMap<>();
        try (PreparedStatement ps = conn.prepareStatement(getTableIndex2ColumnsSql())) {
            ps.setString(1, schemaName);
            ps.setString(2, tableName);
            ResultSet resultSet = ps.executeQuery();
            while (resultSet.next()) {
                String indexName = resultSet.getString("INDEX_NAME");
                String ukColumnName = resultSet.getString("UK_INDEX_COLUMNS");
                indexName2Columns.put(indexName, Arrays.asList(StringUtils.split(ukColumnName, ",")));
            }
        }
        return indexName2Columns;
    }


    /**
     * Picks the shard key: on MySQL the PRIMARY index if there is one, otherwise the index whose
     * name sorts first. For example, on a non-MySQL source with PRIMARY and uk_code, PRIMARY still
     * wins because upper-case letters sort before lower-case ones. The table needs at least one
     * such index or this throws.
     */
    private void initUniqueKey(Connection conn, TableMeta tableMeta) throws SQLException {
        String shardKeyName;
        List<String> shardKeyColumns;
        TreeMap<String, List<String>> indexName2Columns = new TreeMap<>(
                getTableIndex2Columns(conn, tableMeta.getSchema(), tableMeta.getName()));
        if (indexName2Columns.isEmpty()) {
            throw new UnExpectedException("tableUniqueIndexColumns is empty");
        }
        // 如果有primary key，且是MySQL，则使用primary key作为分片key
        if(indexName2Columns.containsKey("PRIMARY") && tableMeta.getDatasourceType().isMySQL()) {
            shardKeyName = "PRIMARY";
            shardKeyColumns = indexName2Columns.get("PRIMARY");
        } else {
            Map.Entry<String, List<String>> firstEntry = indexName2Columns.firstEntry();
            shardKeyName = firstEntry.getKey();
            shardKeyColumns = firstEntry.getValue();
        }
        tableMeta.setShardKeyName(shardKeyName);
        List<ColumnMeta> shardKeyColumnMetas = new LinkedList<>();
        for (int i = 0; i < shardKeyColumns.size(); i++) {
            // Trimmed before lookup, and every name must exist in the column map built earlier;
            // its list position i becomes its shard key index, so ID,NAME gives ID 0 and NAME 1.
            String columnName = shardKeyColumns.get(i).trim();
            ColumnMeta columnMeta = tableMeta.getColumnMetaMap().get(columnName);
            columnMeta.setShardKeyIndex(i);
            shardKeyColumnMetas.add(columnMeta);
        }
        tableMeta.setShardKeyColumns(shardKeyColumnMetas);
    }

    /**
     * Must return SQL with two placeholders, schema then table, whose result has INDEX_NAME and
     * UK_INDEX_COLUMNS columns.
     */
    protected abstract String getTableIndex2ColumnsSql();


    protected abstract TableSizeInfo getTableSizeInfo(Connection connection, String schema, String tableName) throws SQLException;
}
