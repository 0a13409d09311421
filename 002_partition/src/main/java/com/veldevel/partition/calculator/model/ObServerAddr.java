/*
 * Holds a server's IP and port. toString gives the "ip:port" form that leader addresses are
 * reported in.
 */
package com.veldevel.partition.calculator.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ObServerAddr {
    private String ip;
    private long port;

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
