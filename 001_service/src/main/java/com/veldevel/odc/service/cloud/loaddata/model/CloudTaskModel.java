/*
 * Holds a load-data task for the service layer. Its parameters are a map and its results are
 * ObjectStatus objects, rather than the entity's JSON text.
 */
package com.veldevel.odc.service.cloud.loaddata.model;

import com.veldevel.tools.loaddump.common.model.ObjectStatus;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A load-data task with its parameters and per-object results.
 */
@Data
public class CloudTaskModel {
    /**
     * A primitive long, so an absent id reads as 0.
     */
    private long id;
    private long creatorId;
    private long organizationId;
    private String instanceId;
    private String tenantId;
    private String dbUsername;
    private String environment;
    private String errorMessage;
    private String executorInfo;
    private Double progress;
    private String type;
    private Long duration;
    private Date createTime;
    private Date updateTime;
    private Map<String, Object> parameters;
    private List<ObjectStatus> results;
    private TaskStatus status;

    /**
     * The three states that Context.getStatus reports.
     */
    public enum TaskStatus {
        RUNNING,
        DONE,
        FAILED
    }
}
