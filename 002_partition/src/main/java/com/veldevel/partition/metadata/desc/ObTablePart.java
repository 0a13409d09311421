package com.veldevel.partition.metadata.desc;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.veldevel.partition.calculator.enums.ObPartLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * A table's partitioning: its level, the desc of each level and the key columns of each.
 */
@Getter
@Setter
public class ObTablePart {

    /**
     * A new instance starts at LEVEL_ZERO, so isSubPartitioned is false until the level is set.
     */
    private ObPartLevel level = ObPartLevel.LEVEL_ZERO;

    private ObPartDesc partDesc;

    private ObPartDesc subPartDesc;

    private final List<ObPartColumn> partColumns = new ArrayList<>();

    private final List<ObPartColumn> subPartColumns = new ArrayList<>();

    /**
     * Columns that generated key columns refer to; their values come from addRefColumn.
     */
    private final List<ObPartColumn> refPartColumns = new ArrayList<>();

    private final List<ObPartColumn> refSubPartColumns = new ArrayList<>();

    /**
     * From 4.0 on: (sub)partition id to tablet id.
     */
    private final Map<Long, Long> partIdTabletIdMap = new HashMap<>();

    /**
     * Unlike the other collections this field is not final, so its setter can replace the whole
     * map.
     */
    private Map<Long, Set<String>> partIdNameMap = new HashMap<>();

    /**
     * Generated key column name to the expression it is computed by.
     */
    private final Map<String, SQLExpr> partGeneratedColumnExprMap = new HashMap<>();

    /**
     * Both add methods also record the column's expression when it has one. The ref-column adds
     * below record the column only.
     */
    public void addPartColumn(ObPartColumn column) {
        partColumns.add(column);
        addGeneratedColumnExpr(column);
    }

    public void addSubPartColumn(ObPartColumn column) {
        subPartColumns.add(column);
        addGeneratedColumnExpr(column);
    }

    public void addRefPartColumn(ObPartColumn column) {
        refPartColumns.add(column);
    }

    public void addRefSubPartColumn(ObPartColumn column) {
        refSubPartColumns.add(column);
    }

    public boolean isSubPartitioned() {
        return level == ObPartLevel.LEVEL_TWO;
    }

    /**
     * Partition and subpartition columns share this one map. A later column with the same name
     * replaces the expression stored for an earlier one.
     */
    private void addGeneratedColumnExpr(ObPartColumn column) {
        if (column.getColumnExpr() != null) {
            partGeneratedColumnExprMap.put(column.getColumnName(), column.getColumnExpr());
        }
    }
}
