/*
 * Static factories for JPA Specifications that filter CloudTaskEntity rows by one column each.
 * They can be combined with Specification.where and and.
 */
package com.veldevel.odc.service.cloud.loaddata.model;

import com.veldevel.odc.common.jpa.SpecificationUtil;
import com.veldevel.odc.metadb.cloud.loaddata.CloudTaskEntity;

import org.springframework.data.jpa.domain.Specification;

public class LoadDataTaskSpecs {

    /**
     * The string passed on must match the CloudTaskEntity attribute name; renaming that attribute
     * breaks this query at runtime.
     */
    public static Specification<CloudTaskEntity> instanceIdEquals(String instanceId) {
        return SpecificationUtil.columnEqual("instanceId", instanceId);
    }

    public static Specification<CloudTaskEntity> tenantIdEquals(String tenantId) {
        return SpecificationUtil.columnEqual("tenantId", tenantId);
    }

    /**
     * Takes a Long, matching the creatorId the mapper copies.
     */
    public static Specification<CloudTaskEntity> creatorIdEquals(Long creatorId) {
        return SpecificationUtil.columnEqual("creatorId", creatorId);
    }
}
