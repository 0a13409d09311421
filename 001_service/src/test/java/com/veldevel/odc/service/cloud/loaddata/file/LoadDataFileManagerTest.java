/*
 * Checks CSV files from three sources through the running application's LoadDataFileManager: LOCAL
 * files on disk, objects in a bucket served by S3Proxy, and UPLOAD objects in the environment's
 * bucket. The properties fix the current user at 7, so LOCAL names resolve under load-data/7 of
 * the storage folder, and they cap object-storage files at one megabyte. settings starts the S3
 * server and points the storage folder and object-storage endpoint at temp folders before the
 * context is built. Each helper writes content where its source reads from, then builds the
 * LoadDataResource that validate, getFileSize and parse receive.
 */
package com.veldevel.odc.service.cloud.loaddata.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.odc.core.shared.constant.DialectType;
import com.veldevel.odc.core.shared.exception.BadArgumentException;
import com.veldevel.odc.service.cloud.loaddata.csv2table.Csv2TableUtil;
import com.veldevel.odc.service.cloud.loaddata.model.ColumnPreview;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataProperties;
import com.veldevel.odc.service.cloud.loaddata.model.LoadDataResource;
import com.veldevel.odc.service.cloud.loaddata.model.ObjectStorageCredential;
import com.veldevel.odc.service.cloud.loaddata.model.SimpleCsvConfig;
import com.veldevel.odc.service.objectstorage.cloud.InvalidFileFormatException;
import com.veldevel.odc.service.objectstorage.cloud.model.ObjectStorageConfiguration.CloudProvider;
import com.veldevel.odc.stub.S3StandIn;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.gaul.s3proxy.S3Proxy;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Checks and previews CSV files through the started program's beans, reading LOCAL files, a
 * bucket of the S3 stand-in (CLOUD_OBJECT_STORAGE) and the environment's bucket (UPLOAD).
 */
@SpringBootTest(properties = {"odc.iam.auth.type=obcloud", "odc.stand-in.current-user-id=7",
        "cloud.load-data.max-file-size-from-object-storage-megabyte=1", "cloud.load-data.local-load-threads=3"})
class LoadDataFileManagerTest {

    // The first row's quoted field holds the separator and the second row's holds doubled quotes.
    // The price and timestamp values drive the column types that parse infers. All characters are
    // ASCII, so length() equals the byte count that getFileSize reports.
    private static final String PEOPLE = "id,name,price,born,created\r\n"
            + "1,\"Lee, Ann\",12.50,2001-02-03,2024-01-02 03:04:05.123\r\n"
            + "2,\"Bo \"\"B\"\" Chan\",3.5,1999-12-31,2024-05-06 07:08:09.5\r\n";
    // Static and created while the class loads, so settings can register it before the context
    // starts.
    private static final Path STORAGE = tempDir("odc-storage");
    // The helpers write objects here as bucket/key paths, and s3 serves them from this folder.
    private static final Path S3_FOLDER = tempDir("odc-s3");
    // Set in settings and stopped in stopS3; cloud reads its port for every credential.
    private static S3Proxy s3;

    @Autowired
    private LoadDataFileManager fileManager;
    @Autowired
    private LoadDataProperties properties;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    // Runs before the context is built, so the server must start here for its port to go into the
    // endpoint property. Port 0 takes any free port.
    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws Exception {
        s3 = S3StandIn.start(0, S3_FOLDER.toFile());
        registry.add("file.storage.dir", STORAGE::toString);
        registry.add("odc.cloud.object-storage.endpoint", () -> "http://127.0.0.1:" + s3.getPort());
    }

    @AfterAll
    static void stopS3() throws Exception {
        s3.stop();
    }

    @Test
    void validatesAndSizesFromEverySource() throws IOException {
        // Each resource carries the same content, one per source, so every source must give the
        // same answer.
        List<LoadDataResource> resources = List.of(local("people.csv", PEOPLE),
                cloud("user-bucket", "in/people.csv", PEOPLE), upload("people.csv", PEOPLE));
        for (LoadDataResource resource : resources) {
            assertTrue(fileManager.validate(resource), resource.getSource().name());
            assertEquals(PEOPLE.length(), fileManager.getFileSize(resource));
        }
    }

    @Test
    void refusesEmptyBinaryOversizedAndUnreachableFiles() throws IOException {
        assertThrows(InvalidFileFormatException.class, () -> fileManager.validate(local("empty.csv", "")));
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        assertThrows(InvalidFileFormatException.class, () -> fileManager.validate(local("image.csv", png)));
        // 4 bytes × 2^18 = 1,048,576 bytes, exactly one MiB; the trailing "c" makes it 1,048,577,
        // one byte past the one-megabyte cap.
        String overOneMegabyte = "a,b\n".repeat(1 << 18) + "c";
        assertThrows(InvalidFileFormatException.class,
                () -> fileManager.validate(cloud("user-bucket", "big.csv", overOneMegabyte)));

        // Null content writes nothing, so the key is absent and the size lookup fails as a bad
        // argument.
        assertThrows(BadArgumentException.class, () -> fileManager.getFileSize(cloud("user-bucket", "none.csv", null)));
        LoadDataResource unreachable = cloud("user-bucket", "in/people.csv", PEOPLE);
        // The same object, but requested on port 1 where the server is not listening; that failure
        // is also reported as BadArgumentException.
        unreachable.getCredential().setEndpoint("http://127.0.0.1:1");
        assertThrows(BadArgumentException.class, () -> fileManager.getFileSize(unreachable));
        // another user's file is out of reach
        write(STORAGE.resolve("load-data/8/theirs.csv"), PEOPLE.getBytes(StandardCharsets.UTF_8));
        // From load-data/7 the name climbs into user 8's folder, where the file does exist, yet
        // the lookup reports it as not found. The byte[] cast picks the overload that skips
        // writing on null.
        assertThrows(FileNotFoundException.class, () -> fileManager.getFileSize(local("../8/theirs.csv", (byte[]) null)));
    }

    @Test
    void parsesPreviewsForBothDialectsAndMariaDbTakesTheDdl() throws IOException {
        LoadDataResource resource = upload("people.csv", PEOPLE);
        // With the header skipped, its names become the column names and the first data row
        // supplies getFirstColumnValue.
        resource.getCsvConfig().setSkipHeader(true);
        List<ColumnPreview> mysql = fileManager.parse(resource, DialectType.MYSQL);
        // DECIMAL(4,2) covers 12.50 and 3.5: two integer and two fraction digits. The .123
        // fraction gives DATETIME(3).
        assertEquals(List.of("INT", "VARCHAR(32)", "DECIMAL(4,2)", "DATE", "DATETIME(3)"), types(mysql));
        assertTrue(mysql.get(0).isPrimary());
        assertEquals("Lee, Ann", mysql.get(1).getFirstColumnValue());
        // Positions count from zero, so the fifth column is at 4.
        assertEquals(4, mysql.get(4).getDestColumnPosition());
        // The same file under the Oracle dialect changes only the decimal and timestamp type
        // names.
        assertEquals(List.of("INT", "VARCHAR(32)", "NUMBER(4,2)", "DATE", "TIMESTAMP(3)"),
                types(fileManager.parse(resource, DialectType.ORACLE)));

        // The DDL built from the MySQL preview must run on the connected database;
        // information_schema then shows each column's type and which column carries the primary
        // key.
        jdbcTemplate.execute("CREATE DATABASE IF NOT EXISTS odc_preview");
        jdbcTemplate.execute("DROP TABLE IF EXISTS odc_preview.people");
        jdbcTemplate.execute(Csv2TableUtil.buildCreateTableDdl("odc_preview", "people", mysql, DialectType.MYSQL));
        assertEquals(List.of("id:int(11):PRI", "name:varchar(32):", "price:decimal(4,2):", "born:date:",
                "created:datetime(3):"), jdbcTemplate.queryForList("SELECT CONCAT_WS(':', column_name, column_type, "
                        + "column_key) FROM information_schema.columns WHERE table_schema = ? AND table_name = ? "
                        + "ORDER BY ordinal_position", String.class, "odc_preview", "people"));

        // The data row has three fields against the header's two, and parse rejects it.
        assertThrows(BadArgumentException.class,
                () -> fileManager.parse(local("ragged.csv", "a,b\n1,2,3\n"), DialectType.MYSQL));
        // Only blank lines, so there are no rows to read, even with a limit of 100.
        assertThrows(IllegalArgumentException.class,
                () -> fileManager.getFirstNRowsFromCsv(local("blank.csv", "\r\n\r\n"), 100));
    }

    @Test
    void readsLoadDataPropertiesFromSettings() {
        assertEquals("changeme", properties.getCbsKey());
        // Threads and size come from the @SpringBootTest properties; the other two values come
        // from the application's own settings.
        assertEquals(3, properties.getLocalLoadThreads());
        assertEquals(1, properties.getMaxFileSizeFromObjectStorageMegabyte());
        assertEquals(100_000, properties.getMaxLoadBufferSize());
    }

    private static List<String> types(List<ColumnPreview> columns) {
        return columns.stream().map(ColumnPreview::getDataType).collect(Collectors.toList());
    }

    // getBytes would fail on a null String, so the missing-file cases call the byte[] overload
    // directly.
    private static LoadDataResource local(String name, String content) {
        return local(name, content.getBytes(StandardCharsets.UTF_8));
    }

    // Writes under load-data/7 to match current user 7, while the resource keeps only the relative
    // name. Null content creates no file.
    private static LoadDataResource local(String name, byte[] content) {
        if (content != null) {
            write(STORAGE.resolve("load-data/7").resolve(name), content);
        }
        LoadDataResource resource = new LoadDataResource();
        resource.setSource(LoadDataResource.Source.LOCAL);
        resource.setObjectName(name);
        resource.setCsvConfig(new SimpleCsvConfig());
        return resource;
    }

    // Null content leaves the object absent. The credential targets the running S3 server with
    // S3StandIn's keys, and the region is fixed.
    private static LoadDataResource cloud(String bucket, String key, String content) {
        if (content != null) {
            write(S3_FOLDER.resolve(bucket).resolve(key), content.getBytes(StandardCharsets.UTF_8));
        }
        ObjectStorageCredential credential = new ObjectStorageCredential();
        credential.setProvider(CloudProvider.AWS);
        credential.setEndpoint("http://127.0.0.1:" + s3.getPort());
        credential.setRegion("us-east-1");
        credential.setAccessKeyId(S3StandIn.ACCESS_KEY);
        credential.setAccessKeySecret(S3StandIn.SECRET_KEY);
        credential.setBucket(bucket);
        credential.setKey(key);
        LoadDataResource resource = LoadDataResource.ofCloud(credential);
        resource.setCsvConfig(new SimpleCsvConfig());
        return resource;
    }

    private static LoadDataResource upload(String name, String content) {
        // the environment's bucket, as application.properties names it
        write(S3_FOLDER.resolve("odc-upload").resolve(name), content.getBytes(StandardCharsets.UTF_8));
        // Only the name is given; the bucket comes from the environment's settings.
        LoadDataResource resource = LoadDataResource.ofUpload(name);
        resource.setCsvConfig(new SimpleCsvConfig());
        return resource;
    }

    // Creates parent folders first. IOException is rethrown unchecked so the helpers can be called
    // from field initializers and lambdas.
    private static void write(Path path, byte[] content) {
        try {
            Files.createDirectories(path.getParent());
            Files.write(path, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Used in static field initializers, which cannot throw checked exceptions.
    private static Path tempDir(String prefix) {
        try {
            return Files.createTempDirectory(prefix);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
