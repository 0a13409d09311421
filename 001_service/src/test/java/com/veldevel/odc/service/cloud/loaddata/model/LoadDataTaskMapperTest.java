/*
 * Round-trips a CloudTaskEntity through LoadDataTaskMapper and runs LoadDataTaskSpecs queries
 * against the real CloudTaskRepository from the started context. The mapper test fills every
 * field, including JSON parameters and results, and expects the entity to come back equal. The
 * spec test saves four rows under a random instance id, combines the specs with and, and deletes
 * the rows afterwards.
 */
package com.veldevel.odc.service.cloud.loaddata.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.metadb.cloud.loaddata.CloudTaskEntity;
import com.veldevel.odc.metadb.cloud.loaddata.CloudTaskRepository;
import com.veldevel.tools.loaddump.common.model.ObjectStatus;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class LoadDataTaskMapperTest {

    @Autowired
    private CloudTaskRepository repository;

    @Test
    void mapsEntityToModelAndBack() {
        // Serialised into resultsJson; the model must give it back as an equal object.
        ObjectStatus status = new ObjectStatus();
        status.setName("people");
        status.setStatus(ObjectStatus.Status.SUCCESS);
        status.setCount(2);
        CloudTaskEntity entity = task("instance", "tenant", 3L);
        entity.setId(11L);
        entity.setOrganizationId(5L);
        entity.setDbUsername("loader");
        entity.setEnvironment("dev");
        entity.setErrorMessage("none");
        entity.setExecutorInfo("host-1");
        entity.setProgress(50.0);
        entity.setType("LOAD_DATA");
        entity.setDuration(1200L);
        entity.setCreateTime(new Date(1000L));
        entity.setUpdateTime(new Date(2000L));
        entity.setParametersJson(JsonUtils.toJson(Map.of("table", "people")));
        entity.setResultsJson(JsonUtils.toJson(List.of(status)));

        // entityToModel turns parametersJson into a map, resultsJson into an ObjectStatus list and
        // the "RUNNING" string into the TaskStatus enum. modelToEntity must rebuild an entity
        // equal to the original.
        CloudTaskModel model = LoadDataTaskMapper.INSTANCE.entityToModel(entity);
        assertEquals(Map.of("table", "people"), model.getParameters());
        assertEquals(List.of(status), model.getResults());
        assertEquals(CloudTaskModel.TaskStatus.RUNNING, model.getStatus());
        assertEquals(11L, model.getId());
        assertEquals(entity, LoadDataTaskMapper.INSTANCE.modelToEntity(model));
    }

    @Test
    void specsFindStoredTasksByInstanceTenantAndCreator() {
        // A random id keeps rows left by other runs from matching.
        String instance = UUID.randomUUID().toString();
        // Only the first row matches instance, tenant t1 and creator 1. Three rows share the
        // instance, and the fourth row's instance id differs.
        List<CloudTaskEntity> saved = repository.saveAll(List.of(task(instance, "t1", 1L), task(instance, "t1", 2L),
                task(instance, "t2", 1L), task("other-" + instance, "t1", 1L)));
        // finally removes the saved rows even when an assertion fails.
        try {
            List<CloudTaskEntity> found = repository.findAll(LoadDataTaskSpecs.instanceIdEquals(instance)
                    .and(LoadDataTaskSpecs.tenantIdEquals("t1")).and(LoadDataTaskSpecs.creatorIdEquals(1L)));
            assertEquals(List.of(saved.get(0).getId()),
                    found.stream().map(CloudTaskEntity::getId).collect(Collectors.toList()));
            assertEquals(3, repository.findAll(LoadDataTaskSpecs.instanceIdEquals(instance)).size());
        } finally {
            repository.deleteAll(saved);
        }
    }

    private static CloudTaskEntity task(String instanceId, String tenantId, Long creatorId) {
        CloudTaskEntity entity = new CloudTaskEntity();
        entity.setInstanceId(instanceId);
        entity.setTenantId(tenantId);
        entity.setCreatorId(creatorId);
        entity.setStatus("RUNNING");
        return entity;
    }
}
