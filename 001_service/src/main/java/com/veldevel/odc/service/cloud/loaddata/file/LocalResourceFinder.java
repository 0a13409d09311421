/*
 * Resolves LOCAL resources to files under a per-user directory, baseDataDir followed by the
 * current user's id, and reports their length or opens them as streams.
 */
package com.veldevel.odc.service.cloud.loaddata.file;

import com.veldevel.odc.service.cloud.loaddata.model.LoadDataResource;
import com.veldevel.odc.service.iam.auth.AuthenticationFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * {@link LocalResourceFinder}
 * <p>
 * read LOCAL data source from the current user's local file storage
 */
@Component(value = "LOCAL")
public class LocalResourceFinder implements ResourceFinder {

    @Autowired
    private AuthenticationFacade authenticationFacade;

    /**
     * With the default this is ./data/load-data/, so user 42's files live under
     * ./data/load-data/42.
     */
    @Value("${file.storage.dir:./data}/load-data/")
    private String baseDataDir;

    @Override
    public long getResourceSizeInByte(LoadDataResource resource) throws IOException {
        // Runs through the containment and existence checks in getLocalFile before reading the
        // length.
        return getLocalFile(resource).length();
    }

    @Override
    public InputStream openResourceStream(LoadDataResource resource) throws IOException {
        return Files.newInputStream(getLocalFile(resource).toPath());
    }

    private File getLocalFile(LoadDataResource resource) throws FileNotFoundException {
        String dataDir = baseDataDir + authenticationFacade.currentUserId();
        File file = new File(dataDir + File.separator + resource.getObjectName());
        // object names must not lead outside of the user's data directory
        if (!file.toPath().toAbsolutePath().normalize()
                .startsWith(Paths.get(dataDir).toAbsolutePath().normalize())) {
            // Path.startsWith compares whole path components, so load-data/420 does not count as
            // inside load-data/42. An escaping name such as ../7/a.csv is reported just like a
            // missing file.
            throw new FileNotFoundException();
        }
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
        return file;
    }
}
