package com.veldevel.odc.service.cloud.loaddata.model;

import com.veldevel.odc.core.shared.constant.ConnectType;
import com.veldevel.odc.service.connection.model.ConnectionConfig;

import lombok.Data;

/**
 * Where and as whom a load connects to its target database.
 */
@Data
public class DBConnectionCredential {
    private String instanceId;
    private String tenantId;
    private String username;
    private String password;
    /**
     * Gives the dialect that prepareTable uses to build a new table's DDL.
     */
    private ConnectType connectType;
    private ConnectionConfig connectionConfig;
}
