/*
 * Resolves list-partition key values to partition ids. The values become a typed ObPartItem built
 * from the key columns and types, which is looked up in a value map; when no listed value matches,
 * the DEFAULT entry is used. Subpartition lookups use the shared map when a template applies,
 * otherwise the map of the given first-level partition.
 */
package com.veldevel.partition.metadata.desc;

import com.google.common.collect.Lists;
import com.veldevel.partition.calculator.enums.ObObjType;
import com.veldevel.partition.calculator.enums.ObPartFuncTypeOld;
import com.veldevel.partition.calculator.enums.ObPartFuncTypeV4;
import com.veldevel.partition.calculator.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * List partitioning: a row goes to the partition that lists its key, else to the DEFAULT one.
 */
@Getter
@Setter
public class ObListPartDesc extends ObPartDesc {

    private String tableName;

    private List<ObPartColumn> partColumns;

    /**
     * The type of each key column.
     */
    private List<ObObjType> types;

    /**
     * Maps each listed value to its partition id. A DEFAULT partition is stored under
     * DEFAULT_PART_ITEM.
     */
    private Map<ObPartItem, Long> maps = new HashMap<>();

    /**
     * Subpartitions without a template: partition id to its subpartition values.
     */
    private Map<Long, Map<ObPartItem, Long>> subMaps = new HashMap<>();

    public ObListPartDesc(boolean subsequentFromV4) {
        super(subsequentFromV4);
        setPartFuncType(subsequentFromV4 ? ObPartFuncTypeV4.LIST : ObPartFuncTypeOld.LIST);
    }

    @Override
    public Long getRandomPartId() {
        if (MapUtils.isEmpty(maps)) {
            return null;
        }
        // Several values can map to one partition, so the ids are de-duplicated before one is
        // drawn. The result of randomInt indexes that list.
        List<Long> ids = new ArrayList<>(new LinkedHashSet<>(maps.values()));
        return ids.get(CommonUtils.randomInt(0, ids.size()));
    }

    @Override
    public Long getPartId(Object value) {
        return getPartId(Lists.newArrayList(value));
    }

    @Override
    public Long getPartId(List<Object> values) {
        return findPartId(maps, values);
    }

    @Override
    public Long getSubPartId(List<Object> values, Long firstPartId) {
        // Without a template, a partition id that has no entry in subMaps gives null.
        return findPartId(isUseTemplate() ? maps : subMaps.get(firstPartId), values);
    }

    private Long findPartId(Map<ObPartItem, Long> valueIds, List<Object> values) {
        if (MapUtils.isEmpty(valueIds) || CollectionUtils.isEmpty(values)) {
            return null;
        }
        Long partId = valueIds.get(ObPartItem.getObPartItem(getPartColumns(), getTypes(), values));
        // With no exact match the lookup falls back to the DEFAULT entry. If there is no DEFAULT
        // entry either, the result is null.
        return partId != null ? partId : valueIds.get(DEFAULT_PART_ITEM);
    }
}
