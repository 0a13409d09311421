/*
 * Loads CSV rows from object storage into database tables over JDBC, one table at a time. The
 * constructor creates a PENDING ObjectStatus for each whitelisted table; load() then runs a
 * TableLoad per entry, which opens the object, parses it and submits batches to a bounded thread
 * pool whose insert tasks share a pool of connections. Counts and outcome go to the table's
 * ObjectStatus under that object's own lock. The table's ControlContext is the stop signal that
 * ends reading and inserting once a connection fails or too many rows are rejected.
 */
package com.veldevel.tools.loaddump.client;

import com.veldevel.odc.service.objectstorage.cloud.CloudResourceConfigurations;
import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration;
import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration.CloudProvider;
import com.veldevel.tools.loaddump.common.enums.ObjectType;
import com.veldevel.tools.loaddump.common.model.LoadParameter;
import com.veldevel.tools.loaddump.common.model.MapObject;
import com.veldevel.tools.loaddump.common.model.ObjectStatus;
import com.veldevel.tools.loaddump.common.model.storage.BaseStorageConfig;
import com.veldevel.tools.loaddump.common.model.storage.remote.cloud.OssStorageConfig;
import com.veldevel.tools.loaddump.common.model.storage.remote.cloud.S3StorageConfig;
import com.veldevel.tools.loaddump.function.context.ControlContext;
import com.veldevel.tools.loaddump.manager.ControlManager;
import com.veldevel.tools.loaddump.parser.record.Record;
import com.veldevel.tools.loaddump.parser.record.csv.CsvFormat;
import com.veldevel.tools.loaddump.parser.record.csv.CsvRecordParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * Loads the CSV object that a LoadParameter names into each whitelisted table over JDBC (MariaDB
 * driver, MySQL protocol). The calling thread reads and parses the object and hands its rows on in
 * batches; the given number of threads insert them, and when as many rows as the buffer size wait,
 * the reader inserts a batch itself. A batch that fails is inserted again row by row, so bad rows
 * are counted and skipped until more than maxErrors of them stop the table's load (-1: never).
 */
@Slf4j
public class LoadClient {

    /**
     * Caps the rows in one batch; a bufferSize below this makes each batch bufferSize rows
     * instead.
     */
    private static final int MAX_BATCH_ROWS = 1000;

    private final LoadParameter parameter;
    private final int threads;
    private final int bufferSize;
    private final ControlManager controlManager;
    /**
     * Quoted table name to the status of its load.
     */
    private final Map<String, ObjectStatus> tables = new LinkedHashMap<>();

    /**
     * Keys stay as the whitelist gives them (quoted), while each status carries the unquoted name;
     * with no TABLE entry in the whitelist nothing is registered and load() does nothing.
     */
    public LoadClient(LoadParameter parameter, int threads, int bufferSize) {
        this.parameter = parameter;
        this.threads = threads;
        this.bufferSize = bufferSize;
        // Without a caller's manager, a private one is created, so its contexts can only be
        // stopped from inside this client.
        this.controlManager = parameter.getControlManager() == null ? ControlManager.newInstance()
                : parameter.getControlManager();
        for (String table : parameter.getWhiteListMap().getOrDefault(ObjectType.TABLE, Collections.emptySet())) {
            ObjectStatus status = new ObjectStatus();
            status.setName(unquote(table));
            status.setStatus(ObjectStatus.Status.PENDING);
            tables.put(table, status);
        }
    }

    /**
     * A new list holding the same status objects, which running loads keep updating.
     */
    public List<ObjectStatus> getObjectStatuses() {
        return new ArrayList<>(tables.values());
    }

    /**
     * Loads the tables one after another; how each went is told by its ObjectStatus.
     */
    public void load() {
        // Tables load strictly in sequence; an exception from building or running one TableLoad
        // marks only that table FAILURE and moves on to the next.
        tables.forEach((table, status) -> {
            status.setStatus(ObjectStatus.Status.RUNNING);
            try {
                new TableLoad(table, status).run();
            } catch (Exception e) {
                log.warn("Failed to load table {}", table, e);
                synchronized (status) {
                    status.setStatus(ObjectStatus.Status.FAILURE);
                    status.setErrorMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * Opens the object with the client the preview read it with.
     */
    private InputStream openObject() {
        // OSS storage gets only its endpoint; any other storage is read as S3, with its endpoint
        // and region.
        BaseStorageConfig storage = parameter.getStorageConfig();
        ObjectStorageConfiguration configuration = new ObjectStorageConfiguration();
        configuration.setAccessKeyId(storage.getAccessKey());
        configuration.setAccessKeySecret(storage.getSecretKey());
        if (storage instanceof OssStorageConfig) {
            configuration.setCloudProvider(CloudProvider.ALIBABA_CLOUD);
            configuration.setEndpoint(((OssStorageConfig) storage).getEndpoint());
        } else {
            configuration.setCloudProvider(CloudProvider.AWS);
            configuration.setEndpoint(((S3StorageConfig) storage).getEndpoint());
            configuration.setRegion(((S3StorageConfig) storage).getRegion());
        }
        // The returned stream is abortable, so when run() closes it before the end (after a stop)
        // the rest of the object is not downloaded.
        return new CloudResourceConfigurations().cloudClient(() -> configuration)
                .getObject(storage.getBucket(), storage.getPath()).getAbortableContent();
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://" + parameter.getHost() + ":" + parameter.getPort() + "/"
                + unquote(parameter.getConnectDatabaseName()), unquote(parameter.getUser()), parameter.getPassword());
    }

    /**
     * A name in backticks or double quotes, as the dialects quote them, without its quotes.
     */
    private static String unquote(String name) {
        if (name == null || name.length() < 2) {
            return name;
        }
        char quote = name.charAt(0);
        // Since && binds tighter than ||, the name is returned unchanged when it does not start
        // with ` or ", or does not end with the same character; e.g. `a``b` becomes a`b, while `ab
        // stays as is.
        if (quote != '`' && quote != '"' || name.charAt(name.length() - 1) != quote) {
            return name;
        }
        return name.substring(1, name.length() - 1).replace("" + quote + quote, "" + quote);
    }

    /**
     * The load of one table: its insert statement, its connections and its counts.
     */
    private class TableLoad {
        private final String table;
        private final ObjectStatus status;
        private final ControlContext control;
        /**
         * For each inserted column, in table order, the CSV index its value comes from.
         */
        private final int[] sources;
        /**
         * Built once per table and shared by every insert task.
         */
        private final String sql;
        /**
         * Shared by the reader and the workers: each insert polls one connection and puts it back
         * when done.
         */
        private final BlockingQueue<Connection> connections = new LinkedBlockingQueue<>();

        TableLoad(String table, ObjectStatus status) {
            this.table = table;
            this.status = status;
            // A context registered beforehand under the unquoted database and table names lets the
            // caller stop this table's load.
            this.control = controlManager.getContext(unquote(parameter.getDatabaseName()), status.getName());
            // A table without a column mapping throws here, and load() records that as the table's
            // FAILURE.
            List<Map.Entry<String, MapObject>> columns =
                    new ArrayList<>(parameter.getColumnNameMapping().get(status.getName()).entrySet());
            // Sorting by destination position keeps the column list and sources aligned; e.g. name
            // (dest 1, CSV 0) and id (dest 0, CSV 1) give columns (id, name) and sources [1, 0].
            columns.sort(Comparator.comparingInt(column -> column.getValue().getDestPosition()));
            this.sources = columns.stream().mapToInt(column -> column.getValue().getSourceCsvIndex()).toArray();
            // the table comes quoted in its dialect's way; its columns get the same quotes
            String quote = table.substring(0, 1);
            // The database name is used as given, so it must already be quoted; e.g. `db` and `t`
            // with columns id and name give INSERT INTO `db`.`t` (`id`, `name`) VALUES (?, ?),
            // with any quote inside a column name doubled.
            this.sql = "INSERT INTO " + parameter.getDatabaseName() + "." + table
                    + columns.stream().map(column -> quote + column.getKey().replace(quote, quote + quote) + quote)
                            .collect(Collectors.joining(", ", " (", ")"))
                    + columns.stream().map(column -> "?").collect(Collectors.joining(", ", " VALUES (", ")"));
        }

        void run() throws Exception {
            // E.g. bufferSize 5000 gives 1000-row batches and room for 5 waiting batches;
            // bufferSize 300 gives 300-row batches and room for 1.
            int batchRows = Math.min(MAX_BATCH_ROWS, bufferSize);
            // The bounded queue caps the parsed rows held in memory; once it is full,
            // CallerRunsPolicy runs the insert on the reading thread, which pauses parsing until
            // that batch is done.
            ThreadPoolExecutor workers = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(bufferSize / batchRows),
                    new ThreadPoolExecutor.CallerRunsPolicy());
            try (InputStream inputStream = openObject()) {
                // one connection for each worker and one for the reader
                for (int i = 0; i <= threads; i++) {
                    // At most threads workers plus the reader insert at once, so poll() in insert
                    // always finds a free connection; if a connect fails, the finally block closes
                    // those already opened.
                    connections.add(connect());
                }
                // The parameter's column separator is the field delimiter and its column delimiter
                // the quote character; text is decoded as UTF-8.
                CsvFormat format = CsvFormat.DEFAULT.withDelimiter(parameter.getColumnSeparator())
                        .withQuote(parameter.getColumnDelimiter())
                        .withEscape(parameter.getEscapeCharacter())
                        .withRecordSeparator(parameter.getLineSeparator());
                Iterator<Record> records =
                        CsvRecordParser.parse(inputStream, StandardCharsets.UTF_8, format).iterator();
                // Counts every record read, header included, so row numbers in error messages are
                // 1-based positions in the file; with a skipped header, the first data row is row
                // 2.
                long row = 0;
                if (parameter.isSkipHeader() && records.hasNext()) {
                    records.next();
                    row++;
                }
                List<Record> batch = new ArrayList<>();
                while (!control.isStopped() && records.hasNext()) {
                    batch.add(records.next());
                    row++;
                    // hasNext() reads one record ahead, so the last partial batch is flushed with
                    // the final record; if a stop ends the loop, a partial batch is not submitted.
                    if (batch.size() == batchRows || !records.hasNext()) {
                        List<Record> rows = batch;
                        // E.g. with a skipped header and 1000-row batches, after the first batch
                        // row is 1001, so firstRow is 1001 - 1000 + 1 = 2.
                        long firstRow = row - rows.size() + 1;
                        workers.execute(() -> insert(rows, firstRow));
                        batch = new ArrayList<>();
                    }
                }
            } finally {
                // shutdown still runs the queued batches; waiting for them before closing keeps
                // every connection out of use, as each insert returns its connection in its own
                // finally block.
                workers.shutdown();
                workers.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                for (Connection connection : connections) {
                    connection.close();
                }
            }
            synchronized (status) {
                // A FAILURE set by a worker is kept; a load stopped from outside with no failure
                // recorded still ends as SUCCESS.
                if (status.getStatus() == ObjectStatus.Status.RUNNING) {
                    status.setStatus(ObjectStatus.Status.SUCCESS);
                }
            }
            log.info("Loaded table {}: {} rows, {} bad rows", table, status.getCount(), status.getFailedCount());
        }

        private void insert(List<Record> batch, long firstRow) {
            // Batches still queued after a stop return at once without touching a connection.
            if (control.isStopped()) {
                return;
            }
            Connection connection = connections.poll();
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                try {
                    // With auto-commit off, the batch commits or rolls back as a whole; restoring
                    // it in finally lets each row of the retry below commit on its own.
                    connection.setAutoCommit(false);
                    for (Record record : batch) {
                        bind(statement, record);
                        statement.addBatch();
                    }
                    statement.executeBatch();
                    connection.commit();
                    loaded(batch.size());
                    return;
                } catch (SQLException | IndexOutOfBoundsException e) {
                    connection.rollback();
                } finally {
                    connection.setAutoCommit(true);
                }
                // some row of the batch is bad: insert them one by one to skip and count the bad ones
                statement.clearBatch();
                for (int i = 0; i < batch.size() && !control.isStopped(); i++) {
                    try {
                        bind(statement, batch.get(i));
                        statement.executeUpdate();
                        loaded(1);
                    } catch (SQLException | IndexOutOfBoundsException e) {
                        // The bad row's file position is firstRow plus its index in the batch.
                        reject(firstRow + i, e instanceof SQLException ? e.getMessage() : "too few columns");
                    }
                }
            } catch (SQLException e) {
                // the connection itself failed, so no further row can be loaded
                synchronized (status) {
                    status.setStatus(ObjectStatus.Status.FAILURE);
                    status.setErrorMessage(e.getMessage());
                    control.stop();
                }
            } finally {
                connections.add(connection);
            }
        }

        /**
         * Every value is bound as a string, so converting it to the column's type is left to the
         * driver and the server; an empty CSV field binds "" rather than NULL.
         */
        private void bind(PreparedStatement statement, Record record) throws SQLException {
            for (int i = 0; i < sources.length; i++) {
                statement.setString(i + 1, record.getValues().get(sources[i]));
            }
        }

        /**
         * Several workers add to the count at once, hence the lock on the status.
         */
        private void loaded(int rows) {
            synchronized (status) {
                status.setCount(status.getCount() + rows);
            }
        }

        private void reject(long row, String error) {
            synchronized (status) {
                // Once stopped, no further rejects are counted, so failedCount and the message
                // stop changing.
                if (control.isStopped()) {
                    return;
                }
                status.setFailedCount(status.getFailedCount() + 1);
                // Only the latest bad row's message is kept.
                status.setErrorMessage(String.format("Row %d: %s", row, error));
                // E.g. maxErrors 0 fails on the first bad row (1 > 0) and maxErrors 2 on the
                // third; -1 skips the check.
                if (parameter.getMaxErrors() >= 0 && status.getFailedCount() > parameter.getMaxErrors()) {
                    status.setStatus(ObjectStatus.Status.FAILURE);
                    control.stop();
                }
            }
        }
    }
}
