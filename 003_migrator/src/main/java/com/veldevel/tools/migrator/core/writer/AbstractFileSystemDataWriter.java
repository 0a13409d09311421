/*
 * Writes migrated rows to a file system target, with subclasses choosing the record type T and how
 * rows become records. write translates each row of the main batch, joins the results with concat
 * into one record, and writes it in one call. When a source data source is given, the same
 * TransRows is also handed to a database writer built for it. close releases the file system
 * adapter and then that second writer, logging failures instead of throwing them.
 */
package com.veldevel.tools.migrator.core.writer;

import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.core.data.Row;
import com.veldevel.tools.migrator.core.data.TransRows;
import com.veldevel.tools.migrator.datasource.DataSourceFactory;
import com.veldevel.tools.migrator.datasource.fs.FileSystemAdapter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 基于 FileSystem 的数据写入
 */
public abstract class AbstractFileSystemDataWriter<T> extends AbstractDataWriter {

    private static final Logger log = LoggerFactory.getLogger(AbstractFileSystemDataWriter.class);
    protected FileSystemAdapter fileSystemAdapter;

    /**
     * This stays null with the single-argument constructor, so write then touches only the file.
     */
    protected IDataWriter tempTableWriter = null;

    public AbstractFileSystemDataWriter(DataSourceInfo dataSourceInfo) throws IOException {
        fileSystemAdapter = new FileSystemAdapter(dataSourceInfo);
    }

    public AbstractFileSystemDataWriter(DataSourceInfo sourceDatasourceInfo, DataSourceInfo targetDatasourceInfo) throws Exception {
        fileSystemAdapter = new FileSystemAdapter(targetDatasourceInfo);
        if (sourceDatasourceInfo != null) {
            log.info("Start to init temporary table writer.");
            try {
                // The second writer is built by DataWriterFactory from the source data source, not
                // the target.
                tempTableWriter = DataWriterFactory.create(DataSourceFactory.getDataSource(sourceDatasourceInfo));
            } catch (Exception e) {
                // the caller never gets this writer to close
                fileSystemAdapter.close();
                throw e;
            }
        }
    }

    public void write(TransRows transRows) throws Exception {
        if (transRows == null || transRows.getRowCount() == 0) {
            return;
        }
        // The record starts as null, so concat must accept a null left side. Only rows of the main
        // batch reach the file, while the second writer receives the whole TransRows.
        T record = null;
        for (Row row : transRows.getMainBatchRows().getRows()) {
            record = concat(record, translate(row));
        }
        write(record);
        if (tempTableWriter != null) {
            tempTableWriter.write(transRows);
        }
    }

    public void close() {
        if (fileSystemAdapter != null) {
            try {
                fileSystemAdapter.close();
                log.info("Close file system success.");
            } catch (IOException ignored) {
                log.warn("Close fileSystemAdapter failed.", ignored);
            }
        }
        if (tempTableWriter != null) {
            try {
                tempTableWriter.close();
                log.info("Close temporary writer success.");
            } catch (Exception ignored) {
                log.warn("Close temporary table writer failed.", ignored);
            }
        }
    }

    protected abstract T translate(Row row);

    protected abstract long write(T record) throws IOException;

    protected abstract T concat(T left, T right);

}
