package com.veldevel.odc.service.datatransfer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.springframework.beans.factory.annotation.Value;

/**
 * Keeps files in local storage under file.storage.dir.
 */
public class DefaultLocalFileManager {

    @Value("${file.storage.dir:./data}")
    private String fileStorageDir;

    /**
     * Stores the content at the relative path, replacing a file already there.
     */
    public Path save(String relativePath, InputStream content) throws IOException {
        Path target = resolve(relativePath);
        // Missing parent directories are created, so nested paths work on the first save.
        Files.createDirectories(target.getParent());
        // An existing file is overwritten. The stream is read to its end but not closed here.
        Files.copy(content, target, StandardCopyOption.REPLACE_EXISTING);
        return target;
    }

    public InputStream open(String relativePath) throws IOException {
        return Files.newInputStream(resolve(relativePath));
    }

    private Path resolve(String relativePath) throws FileNotFoundException {
        // Absolute and normalized, so the prefix check below compares paths of the same form.
        Path root = Paths.get(fileStorageDir).toAbsolutePath().normalize();
        // normalize folds .. parts. For example, a/../../x lands outside the root and is refused
        // below.
        Path target = root.resolve(relativePath).normalize();
        // relative paths must not lead outside of the storage directory
        if (!target.startsWith(root)) {
            throw new FileNotFoundException(relativePath);
        }
        return target;
    }
}
