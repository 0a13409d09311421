/*
 * Supplies the MySQL dialect to AbstractDatabaseWriter: a backtick-quoted insert, an upsert built
 * on that insert, and the set of error codes that mark a duplicate key.
 */
package com.veldevel.tools.migrator.core.writer;

import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;
import com.veldevel.tools.migrator.sql.SqlUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Writes rows into MySQL-family tables; 1062 (ER_DUP_ENTRY) marks a duplicate key.
 */
public class MySQLDataWriter extends AbstractDatabaseWriter {

    /**
     * The set holds one code and never changes.
     */
    private static final Set<Integer> DUPLICATE_ERROR_CODES = Collections.singleton(1062);

    public MySQLDataWriter(DataSourceAdapter datasource) {
        super(datasource);
    }

    @Override
    protected Set<Integer> getDuplicateErrorCodes() {
        return DUPLICATE_ERROR_CODES;
    }

    /**
     * INSERT INTO `s`.`t`(`a`,`b`) VALUES(?,?)
     */
    @Override
    protected String generateWriteStmt(String schemaName, String tableName, List<ColumnMeta> columns) {
        // Schema and table are quoted as given, with no change of case. The VALUES list holds one
        // placeholder per column, in the order of the column list.
        return "INSERT INTO " + SqlUtils.quoteMySQLIdentifier(schemaName) + "." + SqlUtils.quoteMySQLIdentifier(tableName)
            + "(" + SqlUtils.getColumnListStr(DatasourceType.MYSQL, columns) + ") VALUES"
            + SqlUtils.getColumnRefList(columns.size());
    }

    /**
     * The insert followed by ON DUPLICATE KEY UPDATE of every column outside the shard key.
     */
    @Override
    protected String generateInsertOnDuplicatedUpdateStmt(String schemaName, String tableName, List<ColumnMeta> columns) {
        // The upsert starts with the plain insert, so both statements bind the same columns in the
        // same order.
        return generateWriteStmt(schemaName, tableName, columns) + " ON DUPLICATE KEY UPDATE"
            + SqlUtils.getUpdateListString(columns);
    }
}
