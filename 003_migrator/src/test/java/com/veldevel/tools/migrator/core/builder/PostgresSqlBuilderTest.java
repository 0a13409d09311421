package com.veldevel.tools.migrator.core.builder;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The count SQL of the PostgreSQL builder; the jobs' tests run the others.
 */
class PostgresSqlBuilderTest {

    /**
     * A partition is a table of its own, named as the table for the key conditions, and a page is
     * LIMIT n OFFSET m.
     */
    @Test
    void countReadsThePartitionAsATableAndPagesInPostgresSyntax() {
        PostgresSqlBuilder builder = new PostgresSqlBuilder();
        builder.setTableName("logs");
        builder.setPartitionName("logs_p0");
        builder.addUserDefinedCondition("day < 5");
        builder.setOffset(20);
        builder.setLimit(10);

        assertEquals("SELECT  COUNT(*)  FROM logs_p0 logs WHERE (day < 5) LIMIT 10 offset 20", builder.getReadCountSql());
    }
}
