/*
 * Periodically removes old files from local storage. Each run walks the storage tree and deletes
 * regular files modified before now minus the expiry; the next run starts a fixed delay after the
 * previous one ends.
 */
package com.veldevel.odc.service.flow.task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;

import lombok.extern.slf4j.Slf4j;

/**
 * Clears files that tasks left in local file storage once they have expired.
 */
@Slf4j
public class ExpiredDocumentClearSchedules {

    @Value("${file.storage.dir:./data}")
    private String fileStorageDir;

    @Value("${file.storage.expire-hours:24}")
    private long expireHours;

    /**
     * Deletes every file under the storage directory last modified before the expiry; directories
     * stay.
     */
    @Scheduled(fixedDelayString = "${file.storage.clear-interval-millis:3600000}")
    public void clearExpiredDocuments() throws IOException {
        Path root = Paths.get(fileStorageDir);
        // A missing or non-directory storage root ends the run early, since Files.walk would
        // otherwise throw.
        if (!Files.isDirectory(root)) {
            return;
        }
        // With the default 24 hours and a run at 100,000,000 ms, files modified before 13,600,000
        // ms are expired.
        long expiredBefore = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(expireHours);
        try (Stream<Path> paths = Files.walk(root)) {
            // Deletion happens inside the filter, so only files actually removed are logged. A
            // file that fails to delete stays and is tried again on the next run.
            paths.map(Path::toFile)
                    .filter(file -> file.isFile() && file.lastModified() < expiredBefore)
                    .filter(File::delete)
                    .forEach(file -> log.info("Expired file deleted, path={}", file));
        }
    }
}
