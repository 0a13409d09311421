/*
 * Starts the application under the profile named in @SpringBootTest and checks that the web
 * variants of the local file manager and HTTP request provider are the beans, and that one
 * ExpiredDocumentClearSchedules bean exists. It then checks that the clearing schedule, set to run
 * every 100 ms, deletes a file last modified two days ago while keeping a new one. The storage
 * folder is a temp folder registered before the context starts.
 */
package com.veldevel.odc.service.flow.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.odc.service.datatransfer.DefaultLocalFileManager;
import com.veldevel.odc.service.datatransfer.WebLocalFileManager;
import com.veldevel.odc.service.dispatch.DefaultHttpRequestProvider;
import com.veldevel.odc.service.dispatch.WebHttpRequestProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(properties = {"spring.profiles.active=alipay", "file.storage.clear-interval-millis=100"})
class AlipayProfileTest {

    private static Path storage;

    @Autowired
    private ApplicationContext context;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) throws IOException {
        storage = Files.createTempDirectory("odc-alipay");
        registry.add("file.storage.dir", storage::toString);
    }

    @Test
    void webBeansRunAndTheScheduleClearsExpiredFiles() throws Exception {
        assertTrue(context.getBean(DefaultLocalFileManager.class) instanceof WebLocalFileManager);
        assertTrue(context.getBean(DefaultHttpRequestProvider.class) instanceof WebHttpRequestProvider);
        assertEquals(1, context.getBeansOfType(ExpiredDocumentClearSchedules.class).size());

        // Both files sit under tasks/1, so only modification time tells them apart.
        Path expired = Files.createDirectories(storage.resolve("tasks/1")).resolve("old.csv");
        Path fresh = storage.resolve("tasks/1/new.csv");
        Files.writeString(expired, "a");
        Files.writeString(fresh, "b");
        Files.setLastModifiedTime(expired, FileTime.from(Instant.now().minus(Duration.ofDays(2))));
        // Polls up to 100 times at 100 ms, about ten seconds, and stops as soon as the old file is
        // gone.
        for (int i = 0; i < 100 && Files.exists(expired); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.notExists(expired));
        // The new file stays, so the schedule removes only expired files.
        assertTrue(Files.exists(fresh));
    }
}
