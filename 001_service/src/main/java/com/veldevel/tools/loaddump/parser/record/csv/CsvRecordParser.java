/*
 * Parses records on demand from a character stream with a small state machine in readRecord, using
 * one pushed-back character to look past a quote or a CR. The iterator reads one record ahead in
 * hasNext and hands it out in next, so hasNext may block on the stream, and read errors surface as
 * UncheckedIOException.
 */
package com.veldevel.tools.loaddump.parser.record.csv;

import com.veldevel.tools.loaddump.parser.record.Record;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Reads CSV records from a stream as they are asked for, so taking the first rows of a large file
 * reads only those. Quoted fields may hold delimiters, line ends and doubled quotes; empty lines
 * hold no record. The caller closes the stream.
 */
public class CsvRecordParser {

    private final PushbackReader reader;
    private final CsvFormat format;

    private CsvRecordParser(PushbackReader reader, CsvFormat format) {
        this.reader = reader;
        this.format = format;
    }

    public static CsvRecordParser parse(InputStream inputStream, Charset charset, CsvFormat format) {
        // PushbackReader's default one-character buffer is enough, as at most one character is
        // unread before the next read.
        return new CsvRecordParser(
                new PushbackReader(new BufferedReader(new InputStreamReader(inputStream, charset))), format);
    }

    public Iterator<Record> iterator() {
        return new Iterator<Record>() {
            private Record next;

            @Override
            public boolean hasNext() {
                // The cached record lets repeated hasNext calls go without consuming a record.
                if (next == null) {
                    try {
                        next = readRecord();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
                return next != null;
            }

            @Override
            public Record next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                Record record = next;
                next = null;
                return record;
            }
        };
    }

    /**
     * started marks that the line has content (a character, quote, escape or delimiter), so empty
     * lines are skipped while "" yields one empty field; e.g. a,"b""c", gives [a, b"c, ""].
     */
    private Record readRecord() throws IOException {
        List<String> values = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean started = false;
        int c;
        while ((c = reader.read()) != -1) {
            if (quoted) {
                if (c == format.getQuote()) {
                    int next = reader.read();
                    if (next == c) {
                        field.append((char) c);
                        continue;
                    }
                    // Text after a closing quote joins the same field, e.g. "ab"cd gives abcd.
                    quoted = false;
                    if (next != -1) {
                        reader.unread(next);
                    }
                } else if (isEscape(c)) {
                    // Inside quotes an escape still takes the next character as it stands, even a
                    // quote.
                    appendNext(field);
                } else {
                    field.append((char) c);
                }
            } else if (c == format.getQuote()) {
                quoted = true;
                started = true;
            } else if (isEscape(c)) {
                appendNext(field);
                started = true;
            } else if (c == format.getDelimiter()) {
                values.add(field.toString());
                field.setLength(0);
                started = true;
            } else if (c == '\n' || c == '\r') {
                if (c == '\r') {
                    int next = reader.read();
                    if (next != '\n' && next != -1) {
                        reader.unread(next);
                    }
                }
                if (started) {
                    values.add(field.toString());
                    return new Record(values);
                }
            } else {
                field.append((char) c);
                started = true;
            }
        }
        // Nothing read before the end of the stream means no more records; otherwise the last line
        // needs no line end.
        if (!started) {
            return null;
        }
        values.add(field.toString());
        return new Record(values);
    }

    private boolean isEscape(int c) {
        return format.getEscape() != null && c == format.getEscape();
    }

    /**
     * An escape as the stream's last character adds nothing.
     */
    private void appendNext(StringBuilder field) throws IOException {
        int next = reader.read();
        if (next != -1) {
            field.append((char) next);
        }
    }
}
