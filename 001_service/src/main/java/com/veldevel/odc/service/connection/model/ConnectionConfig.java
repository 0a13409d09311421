package com.veldevel.odc.service.connection.model;

import lombok.Data;

/**
 * Network address of a database connection, with the tenant endpoint it may go through.
 */
@Data
public class ConnectionConfig {
    private String host;
    private Integer port;
    /**
     * port is an Integer, so it can stay unset.
     */
    private OBTenantEndpoint endpoint;
}
