/*
 * Builds an Oracle DataSourceAdapter from connection settings, takes the writer DataWriterFactory
 * gives it, and compares the INSERT and MERGE text it generates. The three STRING columns have ID
 * and DAY as key columns, while NOTE is not a key.
 */
package com.veldevel.tools.migrator.core.writer;

import static org.junit.jupiter.api.Assertions.*;

import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.element.DataType;
import com.veldevel.tools.migrator.common.enums.DatasourceType;
import com.veldevel.tools.migrator.common.meta.ColumnMeta;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;
import com.veldevel.tools.migrator.datasource.DataSourceFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The statements of the writer that DataWriterFactory gives an Oracle adapter; the adapter's pools
 * open no connection until one is asked for, so no server is needed.
 */
class OracleDataWriterTest {

    @Test
    void insertAndMergeNameOwnerTableAndKeyInUpperCase() throws Exception {
        DataSourceInfo info = new DataSourceInfo();
        info.setType(DatasourceType.ORACLE);
        info.setHost("127.0.0.1");
        info.setPort(1521);
        info.setDatabaseName("FREE");
        info.setSchema("SCOTT");
        info.setUsername("scott");
        info.setPassword("tiger");
        DataSourceAdapter adapter = DataSourceFactory.getDataSource(info);
        List<ColumnMeta> columns = new ArrayList<>();
        for (String name : new String[] {"ID", "DAY", "NOTE"}) {
            ColumnMeta column = new ColumnMeta();
            column.setName(name);
            column.setType(DataType.STRING);
            // ID and DAY get key indexes 0 and 1 and NOTE gets -1. The MERGE's ON clause uses only
            // the first two, so -1 keeps NOTE out of the key.
            column.setShardKeyIndex(columns.size() < 2 ? columns.size() : -1);
            columns.add(column);
        }
        try {
            // The factory picks the writer class from the adapter's type, so this cast holds for
            // an Oracle adapter.
            OracleDataWriter writer = (OracleDataWriter) DataWriterFactory.create(adapter);

            // Owner and table passed in lower case come out upper-cased and quoted, with one
            // placeholder per column.
            assertEquals("INSERT INTO \"SCOTT\".\"ORDERS\"(\"ID\",\"DAY\",\"NOTE\") VALUES(?,?,?)",
                writer.generateWriteStmt("scott", "orders", columns));
            // The bound values are selected from DUAL under the column names. ON joins the key
            // columns, UPDATE sets only the non-key columns, and INSERT fills them all.
            assertEquals("MERGE INTO \"SCOTT\".\"ORDERS\" t USING (SELECT ? \"ID\", ? \"DAY\", ? \"NOTE\" FROM DUAL) s "
                    + "ON (t.\"ID\" = s.\"ID\" AND t.\"DAY\" = s.\"DAY\") WHEN MATCHED THEN UPDATE SET t.\"NOTE\" = s.\"NOTE\" "
                    + "WHEN NOT MATCHED THEN INSERT (\"ID\",\"DAY\",\"NOTE\") VALUES (s.\"ID\", s.\"DAY\", s.\"NOTE\")",
                writer.generateInsertOnDuplicatedUpdateStmt("scott", "orders", columns));
            // a table of key columns only has nothing to update
            assertFalse(writer.generateInsertOnDuplicatedUpdateStmt("scott", "orders", columns.subList(0, 2))
                .contains("WHEN MATCHED"));
        } finally {
            // The pools are closed even if an assertion fails.
            adapter.closeDataSource();
        }
    }
}
