/*
 * Renders rows as CSV text and writes them to one file on the file system target, creating the
 * file only on the first non-empty record. The dialect is fixed from the first row translated:
 * MYSQL if its table's data source is MySQL, otherwise ORACLE. Each column becomes the null
 * marker, the empty marker, plain text, or quoted and escaped text, joined by the delimiter and
 * ended by the record separator. The file is named after the table, with a numbered _part suffix
 * when that name exists, and it is flushed and closed before the base class close runs.
 */
package com.veldevel.tools.migrator.core.writer;

import com.veldevel.tools.migrator.common.configure.DataSourceInfo;
import com.veldevel.tools.migrator.common.element.BytesColumn;
import com.veldevel.tools.migrator.common.element.Column;
import com.veldevel.tools.migrator.core.data.Row;
import com.veldevel.tools.migrator.parser.csv.CsvFormat;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: CSV 写数据
 */
public class CsvDataWriter extends AbstractFileSystemDataWriter<String> {

    private static final Logger log = LoggerFactory.getLogger(CsvDataWriter.class);
    /**
     * This is null until the first translate call. formatRecord and escapeString depend on
     * translate having set it.
     */
    private CsvFormat csvFormat;
    /**
     * This is created lazily by write, so no file appears when nothing non-empty is ever written.
     */
    private BufferedWriter bw;

    public CsvDataWriter(DataSourceInfo dataSourceInfo) throws IOException {
        super(dataSourceInfo);
    }

    public CsvDataWriter(DataSourceInfo sourceDatasourceInfo, DataSourceInfo targetDatasourceInfo) throws Exception {
        super(sourceDatasourceInfo, targetDatasourceInfo);
    }

    @Override
    protected String translate(Row row) {
        // Later rows keep the first row's dialect, even if their table meta differs.
        if (csvFormat == null) {
            csvFormat = row.getOwnerBatchRows().getTableMeta().getDatasourceType().isMySQL() ? CsvFormat.MYSQL : CsvFormat.ORACLE;
        }
        StringBuilder sb = new StringBuilder();
        List<Column> columns = row.getColumnList();
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            // A delimiter goes after every column except the last; bytes are written as their content.
            formatRecord(sb, column instanceof BytesColumn ? column.getString() : column.getValue(), i != columns.size() - 1);
        }
        sb.append(csvFormat.getRecordSeparator());
        return sb.toString();
    }

    @Override
    protected long write(String record) throws IOException {
        // An empty or null record returns 0 without creating the file.
        if (StringUtils.isEmpty(record)) {
            return 0;
        }
        if (bw == null) {
            bw = createBufferWriter();
        }
        bw.write(record);
        // The returned size is the record's length from String.getBytes().
        return record.getBytes().length;
    }

    @Override
    protected String concat(String left, String right) {
        // When either side is empty, the other is returned unchanged, so the base class's null
        // start yields the first record as is. For example, concat(null, "a,b\n") gives "a,b\n".
        if (StringUtils.isEmpty(left)) {
            return right;
        } else if (StringUtils.isEmpty(right)) {
            return left;
        } else {
            return left + right;
        }
    }

    public void close() {
        // A failure here is only logged, so super.close still releases the adapter and the second
        // writer.
        if (bw != null) {
            try {
                bw.flush();
                bw.close();
            } catch (IOException ignored) {
                log.warn("Close file writer failed", ignored);
            }
        }
        super.close();
    }

    private BufferedWriter createBufferWriter() throws IOException {
        String filePath = getUniqueFilePath();
        log.info("Start to create file writer for file: {}", filePath);
        // The file is created with overwrite set to false, and getUniqueFilePath has already
        // picked a name not in use.
        OutputStream os = fileSystemAdapter.get().create(new Path(filePath), false);
        return new BufferedWriter(new OutputStreamWriter(os, fileSystemAdapter.getDataSourceInfo().getDefaultCharset()), 1024 * 1024);
    }

    private String getUniqueFilePath() throws IOException {
        // The extension is the file format's enum name in lower case, so CSV gives "csv".
        String extension = fileSystemAdapter.getDataSourceInfo().getFileFormat().name().toLowerCase();
        String fileName = tableName + "." + extension;
        // The data source's host serves as the directory, and a trailing slash is added if it is
        // missing.
        String filePath = fileSystemAdapter.getDataSourceInfo().getHost();
        filePath = filePath.endsWith("/") ? filePath : (filePath + "/");
        // For table orders, if orders.csv and orders_part1.csv exist, the loop tries _part1 and
        // then _part2, and returns orders_part2.csv.
        int partIndex = 1;
        while (fileSystemAdapter.get().exists(new Path(filePath + fileName))) {
            fileName = tableName + "_part" + partIndex + "." + extension;
            partIndex++;
        }
        return filePath + fileName;
    }

    /**
     * A null value writes the null marker and an empty string writes the empty marker. A delimiter
     * follows only when hasNext is true.
     */
    protected void formatRecord(StringBuilder record, Object columnValue, boolean hasNext) {
        if (columnValue == null) {
            record.append(csvFormat.getNullString());
        } else if (StringUtils.isEmpty(columnValue.toString())) {
            record.append(csvFormat.getEmptyString());
        } else {
            String strValue = columnValue.toString();
            // Trimming happens after the empty check, so a whitespace-only value is written as
            // plain empty text rather than the empty marker.
            if (csvFormat.getTrim()) {
                strValue = strValue.trim();
            }
            // A quote, escape or line break is escaped and a delimiter quoted, so the value stays
            // one field of one record and never reads as the null or empty marker.
            boolean shouldEscape = StringUtils.containsAny(strValue, new char[] {csvFormat.getQuoteCharacter(),
                csvFormat.getEscapeCharacter(), '\n', '\r'});
            // A value that holds the delimiter but nothing escapable is wrapped in quote
            // characters without any other change.
            boolean isNeedQuote = strValue.indexOf(csvFormat.getDelimiter()) >= 0;
            if (shouldEscape) {
                strValue = escapeString(strValue, csvFormat);
            }
            if (shouldEscape || isNeedQuote) {
                Character quoteCharacter = csvFormat.getQuoteCharacter();
                record.append(quoteCharacter).append(strValue).append(quoteCharacter);
            } else {
                record.append(strValue);
            }
        }
        if (hasNext) {
            record.append(csvFormat.getDelimiter());
        }
    }

    /**
     * Puts the escape character before each quote, escape, tab, newline or carriage return. For
     * example, if the quote is " and the escape is \, then a"b becomes a\"b. A tab is escaped only
     * when another character has already triggered escaping in formatRecord.
     */
    public String escapeString(String columnValue, CsvFormat csvFormat) {

        int length = columnValue.length();
        Character quote = csvFormat.getQuoteCharacter();
        Character escape = csvFormat.getEscapeCharacter();

        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char c = columnValue.charAt(i);
            if (c == quote || c == escape) {
                sb.append(escape).append(c);
            } else {
                switch (c) {
                    case '\t':
                        sb.append(escape).append("\t");
                        break;
                    case '\n':
                        sb.append(escape).append("\n");
                        break;
                    case '\r':
                        sb.append(escape).append("\r");
                        break;
                    default:
                        sb.append(c);
                }
            }
        }
        return sb.toString();
    }

}
