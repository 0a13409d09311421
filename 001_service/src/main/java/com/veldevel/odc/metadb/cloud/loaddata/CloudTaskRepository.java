package com.veldevel.odc.metadb.cloud.loaddata;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * Stores load-data tasks and finds them by LoadDataTaskSpecs specifications.
 */
public interface CloudTaskRepository
        extends JpaRepository<CloudTaskEntity, Long>, JpaSpecificationExecutor<CloudTaskEntity> {
}
