/*
 * Builds writers in two ways. create(DataSourceAdapter) picks a JDBC writer by database type:
 * Oracle and OB_ORACLE, MySQL and OB_MYSQL, or PostgreSQL. create(sourceInfo, targetInfo) builds a
 * CSV writer for a file system target, which also feeds a database writer for the source when
 * sourceInfo is non-null. Unsupported types and formats throw instead of returning null.
 */
package com.veldevel.tools.migrator.core.writer;

import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.exception.UnExpectedException;
import com.veldevel.tools.migrator.datasource.DataSourceAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 写数据者工厂
 */
public class DataWriterFactory {

    private static final Logger log = LoggerFactory.getLogger(DataWriterFactory.class);

    public static IDataWriter create(DataSourceAdapter datasource) {
        IDataWriter dataWriter;
        log.info("Start to init database writer.");
        switch (datasource.getDataBaseType()) {
            case ORACLE:
            case OB_ORACLE:
                dataWriter = new OracleDataWriter(datasource);
                break;
            case MYSQL:
            case OB_MYSQL:
                dataWriter = new MySQLDataWriter(datasource);
                break;
            case POSTGRESQL:
                dataWriter = new PostgresDataWriter(datasource);
                break;
            default:
                // Any other database type fails here with the type named in the message.
                throw new IllegalArgumentException(String.format("Unsupported datasource,type=%s", datasource.getDataBaseType()));
        }
        return dataWriter;
    }

    public static IDataWriter create(DataSourceInfo sourceInfo, DataSourceInfo targetInfo) throws Exception {
        log.info("Start to init file writer.");
        // A target that is not a file system is rejected before its file format is read.
        if (!targetInfo.getType().isFileSystem()) {
            throw new UnExpectedException("Write temp table only supports for file system.");
        }
        IDataWriter dataWriter;
        switch (targetInfo.getFileFormat()) {
            case CSV:
                dataWriter = new CsvDataWriter(sourceInfo, targetInfo);
                break;
            default:
                // CSV is the only format handled; any other throws UnExpectedException with no
                // message.
                throw new UnExpectedException();
        }
        return dataWriter;

    }
}
