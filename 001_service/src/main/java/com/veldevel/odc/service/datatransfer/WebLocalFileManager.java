/*
 * Registers the inherited DefaultLocalFileManager as a Spring service, marked SkipAuthorize, only
 * when the annotated profile is active, adding just its own logger.
 */
package com.veldevel.odc.service.datatransfer;

import com.veldevel.odc.core.authority.util.SkipAuthorize;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Profile(value = "alipay")
@Service
@SkipAuthorize("odc internal usage")
public class WebLocalFileManager extends DefaultLocalFileManager {
    private static final Logger log = LoggerFactory.getLogger(WebLocalFileManager.class);
}
