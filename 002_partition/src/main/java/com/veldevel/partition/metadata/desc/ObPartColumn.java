/*
 * Describes one partitioning column for the calculators. Key hashing reads charType to decide
 * whether to trim trailing spaces and passes nStringType to ObObject.hash. The ObObject factories
 * copy partKeyPrecision and partKeyScale into NUMBER and DECIMALINT values. A new column starts
 * with index -1, type UNKNOWN and utf8mb4 general case-insensitive collation until the setters are
 * called.
 */
package com.veldevel.partition.metadata.desc;

import com.alibaba.druid.sql.ast.SQLExpr;
import com.veldevel.partition.calculator.enums.ObCollationType;
import com.veldevel.partition.calculator.enums.ObObjType;

public class ObPartColumn {
    private String columnName;
    private SQLExpr columnExpr;
    private int columnIndex;
    /**
     * When true, ObKeyPartDesc trims trailing whitespace so that 'ab  ' and 'ab' hash alike.
     */
    private boolean charType;
    private boolean nStringType;
    private boolean varcharType;
    private ObObjType objType;
    private ObCollationType collationType;
    /**
     * Only NUMBER and DECIMALINT conversions read this and the scale; zero is the default if
     * neither is set.
     */
    private int partKeyPrecision;
    private int partKeyScale;


    public ObPartColumn() {
        // An empty name stands in for an unnamed column, so getColumnName never returns null
        // unless it is set to null.
        this("");
    }

    public ObPartColumn(String columnName) {
        this.columnName = columnName;
        // Stays -1 until setColumnIndex assigns a real position.
        this.columnIndex = -1;
        this.objType = ObObjType.UNKNOWN;
        this.collationType = ObCollationType.CS_TYPE_UTF8MB4_GENERAL_CI;
    }

    @Override
    public String toString() {
        // Prints only the name, expression, index, type, precision and scale; the type flags and
        // collation are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("ObPartColumn [ ");
        sb.append("ColumnName: ").append(getColumnName());
        sb.append(", ColumnExpr: ").append(getColumnExpr());
        sb.append(", ColumnIndex: ").append(getColumnIndex());
        sb.append(", ObObjType: ").append(getObjType());
        sb.append(", Precision: ").append(getPartKeyPrecision());
        sb.append(", Scale: ").append(getPartKeyScale());
        return sb.append(" ]").toString();
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public SQLExpr getColumnExpr() {
        return columnExpr;
    }

    public void setColumnExpr(SQLExpr columnExpr) {
        this.columnExpr = columnExpr;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public boolean isCharType() {
        return charType;
    }

    public void setCharType(boolean charType) {
        this.charType = charType;
    }

    public boolean isNStringType() {
        return nStringType;
    }

    public void setNStringType(boolean nStringType) {
        this.nStringType = nStringType;
    }

    public boolean isVarcharType() {
        return varcharType;
    }

    public void setVarcharType(boolean varcharType) {
        this.varcharType = varcharType;
    }

    public ObObjType getObjType() {
        return objType;
    }

    public void setObjType(ObObjType objType) {
        this.objType = objType;
    }

    public ObCollationType getCollationType() {
        return collationType;
    }

    public void setCollationType(ObCollationType collationType) {
        this.collationType = collationType;
    }

    public int getPartKeyPrecision() {
        return partKeyPrecision;
    }

    public void setPartKeyPrecision(int partKeyPrecision) {
        this.partKeyPrecision = partKeyPrecision;
    }

    public int getPartKeyScale() {
        return partKeyScale;
    }

    public void setPartKeyScale(int partKeyScale) {
        this.partKeyScale = partKeyScale;
    }
}
