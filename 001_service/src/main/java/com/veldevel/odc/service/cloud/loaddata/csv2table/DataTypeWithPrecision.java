package com.veldevel.odc.service.cloud.loaddata.csv2table;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * An inferred column type. Length is the VARCHAR length or the total digits of a NUMBER, DECIMAL,
 * INT or YEAR; precision is the fraction digits of a number, or the fractional seconds of a time
 * type.
 */
@Data
@AllArgsConstructor
public class DataTypeWithPrecision {
    private DataType type;
    private int length;
    private int precision;

    /**
     * Length and precision 0 mean that none is given.
     */
    public DataTypeWithPrecision(DataType type) {
        this(type, 0, 0);
    }

    public DataTypeWithPrecision(DataType type, int length) {
        this(type, length, 0);
    }

    public enum DataType {
        VARCHAR,
        YEAR,
        INT,
        DATE,
        TIMESTAMP,
        NUMBER,
        DECIMAL,
        TIME,
        DATETIME,
        MEDIUMTEXT,
        CLOB;

        /**
         * Types with a length always render it, as TYPE(length) in ColumnPreview.getDataType.
         */
        public boolean supportLength() {
            return this == VARCHAR || this == NUMBER || this == DECIMAL;
        }

        /**
         * NUMBER and DECIMAL take both values, e.g. DECIMAL(5,2). TIMESTAMP, TIME and DATETIME
         * take precision alone, e.g. DATETIME(3).
         */
        public boolean supportPrecision() {
            return this == NUMBER || this == DECIMAL || this == TIMESTAMP || this == TIME || this == DATETIME;
        }
    }
}
