package com.veldevel.odc.service.connection.model;

import lombok.Data;

/**
 * How a tenant is reached; a proxy host and port name the SOCKS proxy in front of it.
 */
@Data
public class OBTenantEndpoint {
    private String proxyHost;
    /**
     * An Integer, so an unset port stays null rather than 0.
     */
    private Integer proxyPort;
}
