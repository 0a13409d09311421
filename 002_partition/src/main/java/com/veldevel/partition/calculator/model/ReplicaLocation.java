package com.veldevel.partition.calculator.model;

import com.veldevel.partition.calculator.utils.CommonUtils;

import lombok.Data;

/**
 * One replica of a partition: where it is, its role and its type.
 */
@Data
public class ReplicaLocation {
    private ObServerAddr addr;
    private ObServerRole role;
    private ObReplicaType replicaType;

    /**
     * Needs an address with a valid IP and a positive port, and both role and type set. An UNKNOWN
     * type still passes.
     */
    public boolean isValid() {
        return addr != null && CommonUtils.isIpValid(addr.getIp()) && addr.getPort() > 0 && role != null && replicaType != null;
    }

    public boolean isLeader() {
        return role == ObServerRole.LEADER;
    }
}
