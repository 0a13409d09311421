package com.veldevel.odc.service.cloud.loaddata.file;

import com.veldevel.odc.service.cloud.loaddata.model.LoadDataResource;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.stereotype.Component;

/**
 * {@link ResourceFinder}
 * <p>
 * To get load data resource
 */
@Component
public interface ResourceFinder {

    /**
     * Get resource size in bytes
     * 
     * @param resource
     * @return resource size in byte
     * @throws IOException
     */
    long getResourceSizeInByte(LoadDataResource resource) throws IOException;

    /**
     * Open the resource as an input stream
     *
     * @param resource
     * @return inputstream of the resource
     * @throws IOException
     */
    InputStream openResourceStream(LoadDataResource resource) throws IOException;

}
