package com.veldevel.odc.service.cloud.loaddata.model;

import com.veldevel.odc.service.cloud.loaddata.csv2table.DataTypeWithPrecision;

import lombok.Data;

/**
 * One CSV column as previewed against its target column: name, type, constraints, a sample value
 * and the position it maps to.
 */
@Data
public class ColumnPreview {
    private final String name;
    private String dataType;
    private DataTypeWithPrecision internalDataType;
    private boolean primary;
    private boolean notNull;
    private String firstColumnValue;
    private int destColumnPosition;

    /**
     * The type as SQL text; an inferred type without text is rendered, e.g. VARCHAR(64),
     * DECIMAL(5,2), DATETIME(3).
     */
    public String getDataType() {
        // Explicit SQL text wins over the inferred type. With neither set, the result is null.
        if (dataType != null || internalDataType == null) {
            return dataType;
        }
        DataTypeWithPrecision.DataType type = internalDataType.getType();
        if (type.supportLength()) {
            // A length is always printed, even 0. A precision is added only for types that take
            // one, e.g. VARCHAR(64) but DECIMAL(5,2).
            return type + "(" + internalDataType.getLength()
                    + (type.supportPrecision() ? "," + internalDataType.getPrecision() : "") + ")";
        }
        // A time type with precision 0 prints no parentheses, e.g. DATETIME rather than
        // DATETIME(0).
        if (type.supportPrecision() && internalDataType.getPrecision() > 0) {
            return type + "(" + internalDataType.getPrecision() + ")";
        }
        return type.name();
    }
}
