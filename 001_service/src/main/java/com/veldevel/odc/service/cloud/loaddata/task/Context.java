package com.veldevel.odc.service.cloud.loaddata.task;

/**
 * What {@link RecordLoadTask#submit} returns for a submitted load.
 */
public class Context {
}
