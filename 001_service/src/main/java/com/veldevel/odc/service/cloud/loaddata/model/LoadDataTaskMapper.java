/*
 * MapStruct contract converting between the stored CloudTaskEntity and the CloudTaskModel. The
 * parameter map and the result list live in the entity as JSON strings and pass through the named
 * default helpers. Status is stored as a string and rebuilt with the enum's valueOf.
 */
package com.veldevel.odc.service.cloud.loaddata.model;

import com.veldevel.odc.common.json.JsonUtils;
import com.veldevel.odc.metadb.cloud.loaddata.CloudTaskEntity;
import com.veldevel.tools.loaddump.common.model.ObjectStatus;

import java.util.List;
import java.util.Map;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

@Mapper
public interface LoadDataTaskMapper {
    /**
     * Mappers.getMapper loads the implementation class named after this interface plus "Impl".
     */
    LoadDataTaskMapper INSTANCE = Mappers.getMapper(LoadDataTaskMapper.class);

    /**
     * valueOf throws IllegalArgumentException for a status string that names no TaskStatus
     * constant, and NullPointerException for a null one.
     */
    @Mappings(value = {
 @Mapping(source = "parametersJson", target = "parameters", qualifiedByName = "stringToMap"),
            @Mapping(source = "resultsJson", target = "results", qualifiedByName = "stringToList"),
 @Mapping(target = "status", expression = "java(com.veldevel.odc.service.cloud.loaddata.model.CloudTaskModel."
         + "TaskStatus.valueOf(entity.getStatus()))")
    })
    CloudTaskModel entityToModel(CloudTaskEntity entity);

    /**
     * The status string round-trips through entityToModel only while TaskStatus.toString returns
     * the constant's name.
     */
    @Mappings(value = {
 @Mapping(source = "parameters", target = "parametersJson", qualifiedByName = "mapToString"),
            @Mapping(source = "results", target = "resultsJson", qualifiedByName = "listToString"),
 @Mapping(target = "status", expression = "java(task.getStatus().toString())")
    })
    CloudTaskEntity modelToEntity(CloudTaskModel task);

    @Named("stringToMap")
    default Map<String, Object> stringToMap(String parametersJson) {
        return JsonUtils.fromJsonMap(parametersJson, String.class, Object.class);
    }

    @Named("mapToString")
    default String mapToString(Map<String, Object> parameters) {
        return JsonUtils.toJson(parameters);
    }

    /**
     * Results are read back as ObjectStatus elements, so stored JSON must be an array of that
     * shape.
     */
    @Named("stringToList")
    default List<ObjectStatus> stringToList(String resultsJson) {
        return JsonUtils.fromJsonList(resultsJson, ObjectStatus.class);
    }

    @Named("listToString")
    default String listToString(List<ObjectStatus> results) {
        return JsonUtils.toJson(results);
    }

}
