/*
 * Lombok @Data bean bundling one load job's inputs: data resource, database credential, target
 * database and table, column previews and error behaviour.
 */
package com.veldevel.odc.service.cloud.loaddata.model;

import java.util.List;

import lombok.Data;

@Data
public class LoadDataConfiguration {
    private LoadDataResource resource;
    private DBConnectionCredential connectionCredential;
    private boolean stopWhenError;
    private String table;
    private boolean newTable;
    private List<ColumnPreview> columns;
    private String database;

}
