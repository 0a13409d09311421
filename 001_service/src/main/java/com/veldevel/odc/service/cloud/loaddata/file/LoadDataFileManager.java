/*
 * Checks and reads a CSV load-data resource from whichever storage holds it. resourceFinderRouter
 * is filled by Spring with ResourceFinder beans keyed by bean name, so the names LOCAL,
 * CLOUD_OBJECT_STORAGE and UPLOAD select a finder from the resource's source. parse calls validate
 * first (non-empty, within the size limit, detected as text), then reads up to 100 rows and hands
 * them to Csv2TableUtil.translate. The resource stream is opened twice, once for type detection
 * and once for parsing, so a finder must be able to reopen a resource.
 */
package com.veldevel.odc.service.cloud.loaddata.file;

import com.veldevel.odc.common.unit.BinarySize;
import com.veldevel.odc.common.unit.BinarySizeUnit;
import com.veldevel.odc.core.shared.constant.DialectType;
import com.veldevel.odc.service.cloud.loaddata.csv2table.Csv2TableUtil;
import com.veldevel.odc.service.cloud.loaddata.model.ColumnPreview;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataProperties;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataResource;
import com.veldevel.odc.service.cloud.loaddata.model.SimpleCsvConfig;
import com.veldevel.odc.service.objectstorage.cloud.InvalidFileFormatException;
import com.veldevel.tools.loaddump.parser.record.Record;
import com.veldevel.tools.loaddump.parser.record.csv.CsvFormat;
import com.veldevel.tools.loaddump.parser.record.csv.CsvRecordParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tika.Tika;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Component
public class LoadDataFileManager {

    /**
     * Caps how many rows parse reads for the table preview, keeping large files from being read in
     * full.
     */
    private static final int PARSE_LINE_NUM = 100;

    private final Tika tika = new Tika();

    @Autowired
    private Map<String, ResourceFinder> resourceFinderRouter;

    @Autowired
    private LoadDataProperties properties;

    public boolean validate(LoadDataResource resource) throws IOException {
        ResourceFinder resourceFinder = getResourceFinder(resource.getSource());

        long size = resourceFinder.getResourceSizeInByte(resource);
        // An empty file is rejected before the size comparison.
        if (size == 0) {
            throw new InvalidFileFormatException("File cannot be empty!");
        }
        // Both sizes become BinarySize values so that a raw byte count is compared against the
        // configured megabyte limit in a common unit.
        BinarySize sizeInByte = BinarySizeUnit.B.of(size);
        BinarySize maxSizeInMegabyte = BinarySizeUnit.MB.of(properties.getMaxFileSizeFromObjectStorageMegabyte());

        if (sizeInByte.compareTo(maxSizeInMegabyte) > 0) {
            throw new InvalidFileFormatException(String.format("The target file size %s exceeds the limit sizeInByte %s !",
                    sizeInByte, maxSizeInMegabyte));
        }
        // text check
        try (InputStream inputStream = resourceFinder.openResourceStream(resource)) {
            // Tika inspects the stream's leading bytes, and any detected media type beginning with
            // "text", such as text/plain or text/csv, is accepted.
            if (!tika.detect(inputStream).startsWith("text")) {
                throw new InvalidFileFormatException("File maybe not a valid CSV file!");
            }
        }
        return true;
    }

    public List<ColumnPreview> parse(LoadDataResource resource, DialectType type) throws IOException {
        // validate throws on failure rather than returning false, so its result needs no check
        // here.
        validate(resource);

        List<List<String>> records = getFirstNRowsFromCsv(resource, PARSE_LINE_NUM);
        return Csv2TableUtil.translate(records, resource.getCsvConfig().isSkipHeader(), type);
    }

    /**
     * Unlike parse, this reports the size without any validation.
     */
    public Long getFileSize(LoadDataResource resource) throws IOException {
        return getResourceFinder(resource.getSource()).getResourceSizeInByte(resource);
    }

    public List<List<String>> getFirstNRowsFromCsv(LoadDataResource resource, int rowNum) throws IOException {
        try (InputStream inputStream = getResourceFinder(resource.getSource()).openResourceStream(resource)) {
            SimpleCsvConfig config = resource.getCsvConfig();
            // The config's field separator becomes the delimiter, its column delimiter becomes the
            // quote character, and its escape and line separator map directly.
            CsvFormat format = CsvFormat.DEFAULT.withDelimiter(config.getFieldSeparator())
                    .withQuote(config.getColumnDelimiter())
                    .withEscape(config.getEscapeChar())
                    .withRecordSeparator(config.getLineSeparator());

            // The stream is always decoded as UTF-8, whatever encoding the file has.
            CsvRecordParser parser = CsvRecordParser.parse(inputStream, StandardCharsets.UTF_8, format);

            List<List<String>> records = new ArrayList<>();
            Iterator<Record> iterator = parser.iterator();
            if (!iterator.hasNext()) {
                throw new IllegalArgumentException(
                        "Failed to parse records, maybe you should edit the CSV configuration and retry");
            }
            // Stops early when the file has fewer rows, so a 30-row file returns 30 records for a
            // rowNum of 100.
            for (long i = 0; i < rowNum; i++) {
                if (iterator.hasNext()) {
                    records.add(iterator.next().getValues());
                } else {
                    break;
                }
            }
            return records;
        }
    }

    /**
     * The key is the source's toString, which must equal a finder's bean name; by Map semantics an
     * unregistered name returns null.
     */
    private ResourceFinder getResourceFinder(LoadDataResource.Source source) {
        return resourceFinderRouter.get(source.toString());
    }

}
