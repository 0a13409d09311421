/*
 * Supplies the Oracle dialect to AbstractDatabaseWriter: a plain insert and, for the upsert, a
 * MERGE that binds one row through a SELECT from DUAL. Both statements name the table through
 * getTableName. The set of duplicate-key codes is returned unchanged for every call.
 */
package com.veldevel.tools.migrator.core.writer;

import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Writes rows into Oracle-family tables; 1 (ORA-00001) marks a duplicate key. Owner and table are
 * upper-cased as in the Oracle SQL builder.
 */
public class OracleDataWriter extends AbstractDatabaseWriter {

    private static final Set<Integer> DUPLICATE_ERROR_CODES = Collections.singleton(1);

    public OracleDataWriter(DataSourceAdapter datasource) {
        super(datasource);
    }

    @Override
    protected Set<Integer> getDuplicateErrorCodes() {
        return DUPLICATE_ERROR_CODES;
    }

    /**
     * INSERT INTO "S"."T"("A","B") VALUES(?,?)
     */
    @Override
    protected String generateWriteStmt(String schemaName, String tableName, List<ColumnMeta> columns) {
        return "INSERT INTO " + getTableName(schemaName, tableName) + "("
            + SqlUtils.getColumnListStr(DatasourceType.ORACLE, columns) + ") VALUES"
            + SqlUtils.getColumnRefList(columns.size());
    }

    /**
     * MERGE on the shard key of one bound row: the row's other columns are updated when the key
     * exists, else the row is inserted.
     */
    @Override
    protected String generateInsertOnDuplicatedUpdateStmt(String schemaName, String tableName, List<ColumnMeta> columns) {
        // One placeholder per column, aliased by its quoted name and in column order, so the row
        // binds exactly as it does for the plain insert. For columns ID and NAME this gives ?
        // "ID", ? "NAME".
        String source = columns.stream().map(c -> "? " + SqlUtils.quoteOracleIdentifier(c.getName()))
            .collect(Collectors.joining(", "));
        Function<ColumnMeta, String> sameValue =
            c -> "t." + SqlUtils.quoteOracleIdentifier(c.getName()) + " = s." + SqlUtils.quoteOracleIdentifier(c.getName());
        // Target and source match on each shard key column, for example t."ID" = s."ID", joined
        // with AND in the order of the column list rather than by shardKeyIndex.
        String on = columns.stream().filter(ColumnMeta::isShardKeyColumn).map(sameValue).collect(Collectors.joining(" AND "));
        // The non-key columns are copied from the source when the key matches; if every column is
        // a key column the list is empty and the WHEN MATCHED branch is left out.
        String updates = columns.stream().filter(c -> !c.isShardKeyColumn()).map(sameValue)
            .collect(Collectors.joining(", "));
        String values = columns.stream().map(c -> "s." + SqlUtils.quoteOracleIdentifier(c.getName()))
            .collect(Collectors.joining(", "));
        // For key ID and column NAME the statement reads: MERGE INTO "S"."T" t USING (SELECT ?
        // "ID", ? "NAME" FROM DUAL) s ON (t."ID" = s."ID") WHEN MATCHED THEN UPDATE SET t."NAME" =
        // s."NAME" WHEN NOT MATCHED THEN INSERT (...) VALUES (s."ID", s."NAME").
        return "MERGE INTO " + getTableName(schemaName, tableName) + " t USING (SELECT " + source + " FROM DUAL) s ON ("
            + on + ")" + (updates.isEmpty() ? "" : " WHEN MATCHED THEN UPDATE SET " + updates)
            + " WHEN NOT MATCHED THEN INSERT (" + SqlUtils.getColumnListStr(DatasourceType.ORACLE, columns) + ") VALUES ("
            + values + ")";
    }

    private static String getTableName(String schemaName, String tableName) {
        // Schema and table are upper-cased before quoting, so s and t become "S"."T".
        return SqlUtils.quoteOracleIdentifier(schemaName.toUpperCase()) + "."
            + SqlUtils.quoteOracleIdentifier(tableName.toUpperCase());
    }
}
