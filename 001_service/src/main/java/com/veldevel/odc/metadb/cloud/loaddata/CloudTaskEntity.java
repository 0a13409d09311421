/*
 * Maps one row of the cloud_task table through JPA, with Lombok @Data supplying accessors, equals
 * and hashCode over all fields.
 */
package com.veldevel.odc.metadb.cloud.loaddata;

import java.util.Date;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;
import lombok.Data;

/**
 * A load-data task as stored in the metadata database; parameters and results are JSON text.
 */
@Data
@Entity
@Table(name = "cloud_task")
public class CloudTaskEntity {

    /**
     * Null until saved; the database's identity column assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long creatorId;
    private Long organizationId;
    private String instanceId;
    private String tenantId;
    private String dbUsername;
    private String environment;
    @Lob
    private String errorMessage;
    private String executorInfo;
    private Double progress;
    private String type;
    private Long duration;
    private Date createTime;
    private Date updateTime;
    @Lob
    private String parametersJson;
    @Lob
    private String resultsJson;
    /**
     * Status is stored as free text, not as an enum.
     */
    private String status;
}
