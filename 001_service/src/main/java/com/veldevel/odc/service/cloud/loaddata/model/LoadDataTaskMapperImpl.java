/*
 * Implements the mapper by hand: a null argument gives null, and otherwise every field is copied
 * one by one. JSON fields go through the interface's default helpers, and status passes through
 * valueOf and toString.
 */
package com.veldevel.odc.service.cloud.loaddata.model;

import com.veldevel.odc.metadb.cloud.loaddata.CloudTaskEntity;

public class LoadDataTaskMapperImpl implements LoadDataTaskMapper {

    /**
     * Parameters and results are decoded first, so bad JSON fails before any other field is
     * copied.
     */
    public CloudTaskModel entityToModel(CloudTaskEntity entity) {
        if (entity == null) {
            return null;
        }

        CloudTaskModel cloudTaskModel = new CloudTaskModel();

        cloudTaskModel.setParameters(this.stringToMap(entity.getParametersJson()));
        cloudTaskModel.setResults(this.stringToList(entity.getResultsJson()));
        // Id, creatorId and organizationId are copied only when non-null. A null leaves the
        // model's own default for that field.
        if (entity.getId() != null) {
            cloudTaskModel.setId(entity.getId());
        }
        if (entity.getCreatorId() != null) {
            cloudTaskModel.setCreatorId(entity.getCreatorId());
        }
        if (entity.getOrganizationId() != null) {
            cloudTaskModel.setOrganizationId(entity.getOrganizationId());
        }
        cloudTaskModel.setInstanceId(entity.getInstanceId());
        cloudTaskModel.setTenantId(entity.getTenantId());
        cloudTaskModel.setDbUsername(entity.getDbUsername());
        cloudTaskModel.setEnvironment(entity.getEnvironment());
        cloudTaskModel.setErrorMessage(entity.getErrorMessage());
        cloudTaskModel.setExecutorInfo(entity.getExecutorInfo());
        cloudTaskModel.setProgress(entity.getProgress());
        cloudTaskModel.setType(entity.getType());
        cloudTaskModel.setDuration(entity.getDuration());
        cloudTaskModel.setCreateTime(entity.getCreateTime());
        cloudTaskModel.setUpdateTime(entity.getUpdateTime());
        // An unknown status string throws here, so the whole conversion fails rather than
        // returning a partly filled model.
        cloudTaskModel.setStatus(CloudTaskModel.TaskStatus.valueOf(entity.getStatus()));

        return cloudTaskModel;
    }

    /**
     * Unlike entityToModel, no field here is null-guarded, so null ids pass straight to the
     * entity.
     */
    public CloudTaskEntity modelToEntity(CloudTaskModel task) {
        if (task == null) {
            return null;
        }

        CloudTaskEntity cloudTaskEntity = new CloudTaskEntity();

        cloudTaskEntity.setParametersJson(this.mapToString(task.getParameters()));
        cloudTaskEntity.setResultsJson(this.listToString(task.getResults()));
        cloudTaskEntity.setId(task.getId());
        cloudTaskEntity.setCreatorId(task.getCreatorId());
        cloudTaskEntity.setOrganizationId(task.getOrganizationId());
        cloudTaskEntity.setInstanceId(task.getInstanceId());
        cloudTaskEntity.setTenantId(task.getTenantId());
        cloudTaskEntity.setDbUsername(task.getDbUsername());
        cloudTaskEntity.setProgress(task.getProgress());
        cloudTaskEntity.setEnvironment(task.getEnvironment());
        cloudTaskEntity.setErrorMessage(task.getErrorMessage());
        cloudTaskEntity.setExecutorInfo(task.getExecutorInfo());
        cloudTaskEntity.setType(task.getType());
        cloudTaskEntity.setDuration(task.getDuration());
        cloudTaskEntity.setCreateTime(task.getCreateTime());
        cloudTaskEntity.setUpdateTime(task.getUpdateTime());
        // A model with a null status throws NullPointerException here.
        cloudTaskEntity.setStatus(task.getStatus().toString());

        return cloudTaskEntity;
    }
}
