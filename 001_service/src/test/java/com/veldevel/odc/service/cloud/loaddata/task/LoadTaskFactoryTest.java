/*
 * Loads a CSV object from a bucket served by S3Proxy into the connected database through
 * LoadTaskFactory.generate and RecordLoadTask.submit. Before each test the odc_load database is
 * dropped and recreated. config writes the CSV and builds a configuration whose columns come from
 * fileManager.parse when a new table is made, or from DataPreviewHandler.preview against an
 * existing table. submit expects the local-SDK task; the CBS test passes properties carrying a key
 * and expects the CBS task. assertStatus waits on the returned Context and checks its single
 * ObjectStatus, and rows reads the table back.
 */
package com.veldevel.odc.service.cloud.loaddata.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.veldevel.odc.core.shared.constant.ConnectType;
import com.veldevel.odc.core.shared.constant.DialectType;
import com.veldevel.odc.service.cloud.loaddata.accessor.SimpleDBSchemaAccessor;
import com.veldevel.odc.service.cloud.loaddata.file.DataPreviewHandler;
import com.veldevel.odc.service.cloud.loaddata.file.LoadDataFileManager;
import com.veldevel.odc.service.cloud.loaddata.model.CloudTaskModel.TaskStatus;
import com.veldevel.odc.service.cloud.loaddata.model.ColumnPreview;
import com.veldevel.odc.service.cloud.loaddata.model.DBConnectionCredential;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataConfiguration;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataProperties;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataResource;
import com.veldevel.odc.service.cloud.loaddata.model.ObjectStorageCredential;
import com.veldevel.odc.service.cloud.loaddata.model.SimpleCsvConfig;
import com.veldevel.odc.service.connection.model.ConnectionConfig;
import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration.CloudProvider;
import com.veldevel.odc.stub.CbsStandIn;
import com.veldevel.odc.stub.S3StandIn;
import com.veldevel.tools.loaddump.common.model.ObjectStatus;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.gaul.s3proxy.S3Proxy;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Loads a CSV from a bucket of the S3 stand-in into MariaDB through LoadTaskFactory and submit, with
 * the started program's beans: locally into a new table and an existing one whose columns stand in
 * another order, stopping on a bad row, and through the CBS stand-in.
 */
@SpringBootTest(properties = "cloud.load-data.local-load-threads=2")
class LoadTaskFactoryTest {

    /**
     * Dropped and recreated by freshDatabase, so no table outlives a test.
     */
    private static final String DATABASE = "odc_load";
    // a header, a quoted field holding the separator, an empty field, doubled quotes, CRLF line ends
    private static final String PEOPLE =
            "id,name,note\r\n1,\"Lee, Ann\",\r\n2,Bo,hello\r\n3,\"Cy \"\"C\"\"\",x\r\n";
    /**
     * CONCAT_WS skips NULLs, so the trailing bar in "1|Lee, Ann|" shows that the empty note was
     * loaded as an empty string, not NULL.
     */
    private static final List<String> PEOPLE_ROWS = List.of("1|Lee, Ann|", "2|Bo|hello", "3|Cy \"C\"|x");
    private static Path s3Folder;
    private static S3Proxy s3;
    private static HttpServer cbs;

    @Autowired
    private LoadDataFileManager fileManager;
    @Autowired
    private LoadDataProperties properties;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private ThreadPoolTaskExecutor executor;

    /**
     * The servers start on free ports. The CBS address is set as a system property so the settings
     * read for it see this server's port, and it is cleared in stopStandIns.
     */
    @BeforeAll
    static void startStandIns() throws Exception {
        s3Folder = Files.createTempDirectory("odc-load-s3");
        s3 = S3StandIn.start(0, s3Folder.toFile());
        cbs = CbsStandIn.start(0);
        System.setProperty("cloud.load-data.cbs-address", "http://127.0.0.1:" + cbs.getAddress().getPort());
    }

    @AfterAll
    static void stopStandIns() throws Exception {
        System.clearProperty("cloud.load-data.cbs-address");
        cbs.stop(0);
        s3.stop();
    }

    @BeforeEach
    void freshDatabase() {
        jdbcTemplate.execute("DROP DATABASE IF EXISTS " + DATABASE);
        jdbcTemplate.execute("CREATE DATABASE " + DATABASE);
    }

    @Test
    void loadsIntoNewTable() throws Exception {
        LoadDataConfiguration config = config("people.csv", PEOPLE);
        // The load creates the table from the parsed preview columns.
        config.setNewTable(true);
        config.setColumns(fileManager.parse(config.getResource(), DialectType.MYSQL));

        Context context = submit(config);
        assertStatus(context, TaskStatus.DONE, ObjectStatus.Status.SUCCESS, 3, 0);
        assertEquals(PEOPLE_ROWS, rows());
    }

    @Test
    void loadsIntoExistingTable() throws Exception {
        // the table's columns stand in another order than the header's
        jdbcTemplate.execute("CREATE TABLE odc_load.people (note VARCHAR(20), name VARCHAR(20) NOT NULL, "
                + "extra INT, id INT PRIMARY KEY)");
        LoadDataConfiguration config = config("people.csv", PEOPLE);
        // The preview matches the file's columns to the table's, so id, name and note land in
        // their columns despite the order. The extra column is left out.
        config.setColumns(previewAgainstTable(config));

        Context context = submit(config);
        assertStatus(context, TaskStatus.DONE, ObjectStatus.Status.SUCCESS, 3, 0);
        assertEquals(PEOPLE_ROWS, rows());
    }

    @Test
    void stopsAtTheFirstBadRowOnlyWhenAsked() throws Exception {
        jdbcTemplate.execute("CREATE TABLE odc_load.people (id INT PRIMARY KEY, name VARCHAR(20), note VARCHAR(20))");
        // the second data row repeats the first one's key
        LoadDataConfiguration config = config("dup.csv", "id,name,note\r\n1,a,\r\n1,b,\r\n3,c,\r\n");
        config.setColumns(previewAgainstTable(config));
        // Makes the duplicate key end the load.
        config.setStopWhenError(true);

        Context context = submit(config);
        // One row loaded and one failed; the third data row is never attempted.
        ObjectStatus status = assertStatus(context, TaskStatus.FAILED, ObjectStatus.Status.FAILURE, 1, 1);
        // "Row 3" counts the header as row 1, so the first duplicate, 1,b, is row 3.
        assertTrue(status.getErrorMessage().startsWith("Row 3: ") && status.getErrorMessage().contains("Duplicate"),
                status.getErrorMessage());
        assertEquals(List.of("1|a|"), rows());

        // without stopWhenError the bad row is skipped and counted
        jdbcTemplate.execute("TRUNCATE TABLE odc_load.people");
        config.setStopWhenError(false);
        // Without stopping, the duplicate counts as one failure while the task still ends DONE
        // with status SUCCESS and two rows loaded.
        assertStatus(submit(config), TaskStatus.DONE, ObjectStatus.Status.SUCCESS, 2, 1);
        assertEquals(List.of("1|a|", "3|c|"), rows());
    }

    @Test
    void submitsToCbsUnderItsKey() throws Exception {
        LoadDataConfiguration config = config("people.csv", PEOPLE);
        config.setNewTable(true);
        config.setColumns(fileManager.parse(config.getResource(), DialectType.MYSQL));
        // A fresh LoadDataProperties with only the CBS key set; with it, generate returns
        // LoadDataByCbs.
        LoadDataProperties cbsProperties = new LoadDataProperties();
        cbsProperties.setCbsKey("cbs-test-key");

        RecordLoadTask task = new LoadTaskFactory(2, config, "logs", accessor()).generate(cbsProperties);
        assertTrue(task instanceof LoadDataByCbs);
        Context context = task.submit(executor);
        assertStatus(context, TaskStatus.DONE, ObjectStatus.Status.SUCCESS, 3, 0);
        assertEquals(PEOPLE_ROWS, rows());
    }

    /**
     * Uses the autowired properties, with which generate must return the local-SDK task.
     */
    private Context submit(LoadDataConfiguration config) {
        RecordLoadTask task = new LoadTaskFactory(1, config, "logs", accessor()).generate(properties);
        assertTrue(task instanceof LoadDataByLocalSdk);
        return task.submit(executor);
    }

    /**
     * Waits up to 60 seconds for the single result for table people. The four values are compared
     * as one list so a mismatch shows all of them, with the task's error message as the failure
     * text.
     */
    private static ObjectStatus assertStatus(Context context, TaskStatus taskStatus, ObjectStatus.Status status,
            long count, long failedCount) throws Exception {
        List<ObjectStatus> results = context.get(60, TimeUnit.SECONDS);
        assertEquals(taskStatus, context.getStatus());
        assertEquals(1, results.size());
        ObjectStatus result = results.get(0);
        assertEquals(List.of("people", status, count, failedCount),
                List.of(result.getName(), result.getStatus(), result.getCount(), result.getFailedCount()),
                result.getErrorMessage());
        return result;
    }

    /**
     * Reads the existing table's columns and at most 100 CSV rows so the preview maps file columns
     * onto that table.
     */
    private List<ColumnPreview> previewAgainstTable(LoadDataConfiguration config) throws Exception {
        return DataPreviewHandler.preview(accessor().listTableColumns(DATABASE, config.getTable()),
                fileManager.getFirstNRowsFromCsv(config.getResource(), 100), true);
    }

    private SimpleDBSchemaAccessor accessor() {
        return new SimpleDBSchemaAccessor(jdbcTemplate);
    }

    /**
     * Ordered by id so the list compares the same on every run.
     */
    private List<String> rows() {
        return jdbcTemplate.queryForList("SELECT CONCAT_WS('|', id, name, note) FROM odc_load.people ORDER BY id",
                String.class);
    }

    /**
     * Writes the CSV into load-bucket under the given key. The header is skipped and the
     * connection targets port 3306 on loopback as root.
     */
    private static LoadDataConfiguration config(String key, String csv) throws Exception {
        Path object = s3Folder.resolve("load-bucket").resolve(key);
        Files.createDirectories(object.getParent());
        Files.write(object, csv.getBytes(StandardCharsets.UTF_8));
        ObjectStorageCredential storage = new ObjectStorageCredential();
        storage.setProvider(CloudProvider.AWS);
        storage.setEndpoint("http://127.0.0.1:" + s3.getPort());
        storage.setRegion("us-east-1");
        storage.setAccessKeyId(S3StandIn.ACCESS_KEY);
        storage.setAccessKeySecret(S3StandIn.SECRET_KEY);
        storage.setBucket("load-bucket");
        storage.setKey(key);
        LoadDataResource resource = LoadDataResource.ofCloud(storage);
        SimpleCsvConfig csvConfig = new SimpleCsvConfig();
        csvConfig.setSkipHeader(true);
        // escaped, as the UI sends it
        csvConfig.setLineSeparator("\\r\\n");
        resource.setCsvConfig(csvConfig);

        ConnectionConfig connection = new ConnectionConfig();
        connection.setHost("127.0.0.1");
        connection.setPort(3306);
        DBConnectionCredential credential = new DBConnectionCredential();
        credential.setConnectType(ConnectType.OB_MYSQL);
        credential.setConnectionConfig(connection);
        credential.setUsername("root");
        credential.setPassword("");
        LoadDataConfiguration config = new LoadDataConfiguration();
        config.setResource(resource);
        config.setConnectionCredential(credential);
        config.setDatabase(DATABASE);
        config.setTable("people");
        return config;
    }
}
