package com.veldevel.odc.service.cloud.loaddata.accessor;

/**
 * What a load needs of its target database's schema.
 */
public class SimpleDBSchemaAccessor {
}
