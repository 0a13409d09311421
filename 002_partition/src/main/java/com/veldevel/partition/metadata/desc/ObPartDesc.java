package com.veldevel.partition.metadata.desc;

import com.veldevel.partition.calculator.enums.ObPartFuncType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The partitioning of one level of a table: its function, expression and partitions, and the
 * rule that maps key values to a partition id.
 */
@Getter
@Setter
public abstract class ObPartDesc {

    /**
     * Stands for the DEFAULT partition of a list; it equals no item built from values.
     */
    public static final ObPartItem DEFAULT_PART_ITEM = new ObPartItem(new ArrayList<>());

    /**
     * Fixed at construction. Subclasses choose the V4 or old function-type enum from it.
     */
    private final boolean subsequentFromV4;

    private ObPartFuncType partFuncType;

    private String partExpr;

    /**
     * Set on a subpartition desc whose subpartitions follow one template for every partition.
     */
    private boolean useTemplate;

    private Map<String, Long> partNameIdMap = new HashMap<>();

    /**
     * Partition id to the names of its subpartitions, for subpartitions without a template.
     */
    private Map<Long, List<String>> partIdSubNamesMap = new HashMap<>();

    /**
     * From 4.0 on: hash position to partition id, and per partition id, position to subpartition
     * id.
     */
    private Map<Long, Long> partPositionIdMap = new HashMap<>();

    private Map<Long, Map<Long, Long>> subPartPositionIdMap = new HashMap<>();

    protected ObPartDesc(boolean subsequentFromV4) {
        this.subsequentFromV4 = subsequentFromV4;
    }

    /**
     * Converts a key value to the column's type and collation; null if the value does not convert.
     */
    public ObObject toObObject(Object value, ObPartColumn partColumn) {
        // Conversion goes by the column's own type. The collation is set only when the value
        // converts.
        ObObject obObject = ObObject.convertToObObject(partColumn, partColumn.getObjType(), value);
        if (obObject != null) {
            obObject.setCollationType(partColumn.getCollationType());
        }
        return obObject;
    }

    /**
     * The list and range descs return null when they hold no partitions.
     */
    public abstract Long getRandomPartId();

    public abstract Long getPartId(Object value);

    public abstract Long getPartId(List<Object> values);

    /**
     * Without a template, firstPartId selects the subpartitions of one partition.
     */
    public abstract Long getSubPartId(List<Object> values, Long firstPartId);

    public abstract String getTableName();

    public abstract void setTableName(String tableName);

    public abstract List<ObPartColumn> getPartColumns();

    public abstract void setPartColumns(List<ObPartColumn> partColumns);
}
