package com.veldevel.tools.migrator.core.writer;

import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Writes rows into PostgreSQL tables. The driver reports every error with code 0 (the kind is in
 * the SQL state only), so 0 stands for a duplicate key.
 */
public class PostgresDataWriter extends AbstractDatabaseWriter {

    private static final Set<Integer> DUPLICATE_ERROR_CODES = Collections.singleton(0);

    public PostgresDataWriter(DataSourceAdapter datasource) {
        super(datasource);
    }

    @Override
    protected Set<Integer> getDuplicateErrorCodes() {
        return DUPLICATE_ERROR_CODES;
    }

    /**
     * insert into s.t("a","b") values(?,?); column names are quoted as in the PostgreSQL SQL builder.
     */
    @Override
    protected String generateWriteStmt(String schemaName, String tableName, List<ColumnMeta> columns) {
        // Schema and table go in unquoted, so PostgreSQL folds them to lower case; only the column
        // names are quoted.
        return "insert into " + schemaName + "." + tableName + "("
            + SqlUtils.getColumnListStr(DatasourceType.POSTGRESQL, columns) + ") values"
            + SqlUtils.getColumnRefList(columns.size());
    }

    /**
     * The insert followed by on conflict (shard key) do update set c = excluded.c for every other
     * column, or do nothing when the key holds every column.
     */
    @Override
    protected String generateInsertOnDuplicatedUpdateStmt(String schemaName, String tableName, List<ColumnMeta> columns) {
        // PostgreSQL accepts this conflict target only if the shard-key columns match a unique
        // index or constraint of the table.
        String keys = columns.stream().filter(ColumnMeta::isShardKeyColumn).map(c -> SqlUtils.quotePostgresIdentifier(c.getName()))
            .collect(Collectors.joining(","));
        // excluded is the row proposed for insertion, so each other column takes the incoming
        // value, e.g. "b" = excluded."b".
        String updates = columns.stream().filter(c -> !c.isShardKeyColumn()).map(c -> SqlUtils.quotePostgresIdentifier(c.getName()))
            .map(name -> name + " = excluded." + name).collect(Collectors.joining(", "));
        // With every column in the key there is nothing to set, so a duplicate row is skipped.
        return generateWriteStmt(schemaName, tableName, columns) + " on conflict (" + keys + ") do "
            + (updates.isEmpty() ? "nothing" : "update set " + updates);
    }
}
