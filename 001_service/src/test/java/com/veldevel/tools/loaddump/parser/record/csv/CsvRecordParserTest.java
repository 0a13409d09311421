/*
 * Unit tests of CsvRecordParser. One covers quoted fields, an escape character, an escaped record
 * separator, another delimiter and another quote. The other checks that the iterator pulls records
 * on demand from a stream that never ends. read drains the iterator into lists of field values.
 */
package com.veldevel.tools.loaddump.parser.record.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.veldevel.tools.loaddump.parser.record.Record;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class CsvRecordParserTest {

    @Test
    void quotedFieldsKeepSeparatorsLineEndsAndQuotes() {
        // Quotes keep "b,c" and the newline in "multi\nline"; the doubled quote gives d"e;
        // backslash escapes the comma in f,g. The "\r\r" yields no empty record. The semicolon is
        // not the delimiter, so last;x stays whole, and the trailing ",," gives two empty fields.
        String csv = "a,\"b,c\",\"d\"\"e\"\r\n\"multi\nline\",f\\,g\r\rlast;x,,\n";
        List<List<String>> records = read(csv, CsvFormat.DEFAULT.withEscape('\\').withRecordSeparator("\\r\\n"));
        assertEquals(List.of(List.of("a", "b,c", "d\"e"), List.of("multi\nline", "f,g"), List.of("last;x", "", "")),
                records);
        // A semicolon delimiter with single quotes; the quotes are stripped from last.
        assertEquals(List.of(List.of("last", "x")), read("'last';x", CsvFormat.DEFAULT.withDelimiter(';')
                .withQuote('\'')));
    }

    @Test
    void readsOnlyTheRecordsAskedFor() {
        // Repeats "x,y\n" forever; reading to the end would never finish, so the preemptive
        // timeout fails the test.
        InputStream endless = new InputStream() {
            private long position;

            @Override
            public int read() {
                return "x,y\n".charAt((int) (position++ % 4));
            }
        };
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            Iterator<Record> iterator =
                    CsvRecordParser.parse(endless, StandardCharsets.UTF_8, CsvFormat.DEFAULT).iterator();
            for (int i = 0; i < 100; i++) {
                assertEquals(List.of("x", "y"), iterator.next().getValues());
            }
        });
    }

    private static List<List<String>> read(String csv, CsvFormat format) {
        Iterator<Record> iterator = CsvRecordParser.parse(
                new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8, format)
                .iterator();
        List<List<String>> records = new ArrayList<>();
        while (iterator.hasNext()) {
            records.add(iterator.next().getValues());
        }
        // Once the records are drained, hasNext must stay false.
        assertFalse(iterator.hasNext());
        return records;
    }
}
