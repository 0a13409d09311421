package com.veldevel.partition.metadata.desc;

import com.google.common.collect.Lists;
import com.veldevel.partition.calculator.enums.ObObjType;
import com.veldevel.partition.calculator.enums.ObPartFuncTypeOld;
import com.veldevel.partition.calculator.enums.ObPartFuncTypeV4;
import com.veldevel.partition.calculator.model.ObCmpKV;
import com.veldevel.partition.calculator.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections.CollectionUtils;

/**
 * Range partitioning: a row goes to the first partition whose upper bound is greater than its key.
 */
@Getter
@Setter
public class ObRangePartDesc extends ObPartDesc {

    private String tableName;

    private List<ObPartColumn> partColumns;

    /**
     * The type of each value of a bound, in bound order.
     */
    private List<ObObjType> types;

    /**
     * Upper bounds in ascending order, each with its partition id.
     */
    private List<ObCmpKV<ObPartItem, Long>> bounds = new ArrayList<>();

    /**
     * Subpartitions without a template: partition id to its sorted subpartition bounds.
     */
    private Map<Long, List<ObCmpKV<ObPartItem, Long>>> subBoundsMap = new HashMap<>();

    public ObRangePartDesc(boolean subsequentFromV4) {
        super(subsequentFromV4);
        setPartFuncType(subsequentFromV4 ? ObPartFuncTypeV4.RANGE : ObPartFuncTypeOld.RANGE);
    }

    @Override
    public Long getRandomPartId() {
        // Each bound is one partition, so every partition is equally likely.
        return CollectionUtils.isEmpty(bounds) ? null : bounds.get(CommonUtils.randomInt(0, bounds.size())).getValue();
    }

    @Override
    public Long getPartId(Object value) {
        return getPartId(Lists.newArrayList(value));
    }

    @Override
    public Long getPartId(List<Object> values) {
        return findPartId(bounds, values);
    }

    @Override
    public Long getSubPartId(List<Object> values, Long firstPartId) {
        // With a template, the partition bounds serve every partition. Without one, an unknown
        // firstPartId gives null.
        return findPartId(isUseTemplate() ? bounds : subBoundsMap.get(firstPartId), values);
    }

    /**
     * The id of the first bound greater than the key, or null when the key reaches past the last
     * bound.
     */
    private Long findPartId(List<ObCmpKV<ObPartItem, Long>> sortedBounds, List<Object> values) {
        if (CollectionUtils.isEmpty(sortedBounds) || CollectionUtils.isEmpty(values)) {
            return null;
        }
        // The value side stays null, because compareTo reads only the key.
        ObCmpKV<ObPartItem, Long> key = new ObCmpKV<>(ObPartItem.getObPartItem(getPartColumns(), getTypes(), values), null);
        // Bounds are exclusive. With bounds 10 and 20, key 10 goes to the partition of 20, and key
        // 20 goes to none. The check below confirms that the found bound really exceeds the key.
        int index = CommonUtils.upperBound(sortedBounds, key);
        // upperBound stops at the last bound without comparing it
        return sortedBounds.get(index).compareTo(key) > 0 ? sortedBounds.get(index).getValue() : null;
    }
}
