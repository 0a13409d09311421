package com.veldevel.partition.calculator.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The replicas of one partition; the leader among them takes writes.
 */
@Data
public class PartitionLocation {
    private Long partId;
    private long schemaVersion;
    private List<ReplicaLocation> replicas = new ArrayList<>();

    public void addReplica(ReplicaLocation replica) {
        replicas.add(replica);
    }

    public boolean existLeader() {
        return getLeader() != null;
    }

    /**
     * The first replica marked LEADER, in insertion order, or null when none is. existLeader and
     * getLeaderAddress both rest on this.
     */
    public ReplicaLocation getLeader() {
        return replicas.stream().filter(ReplicaLocation::isLeader).findFirst().orElse(null);
    }

    /**
     * "ip:port" of the leader, or null without one.
     */
    public String getLeaderAddress() {
        ReplicaLocation leader = getLeader();
        return leader == null ? null : leader.getAddr().toString();
    }
}
