/*
 * Maps a row's partition-key values to a KEY partition by hashing them and placing the result in a
 * partition slot. getPartId and getSubPartId follow the same path: trim trailing spaces for char
 * columns, convert each value with toObObject, fold each converted value into one running
 * BigInteger through ObObject.hash, take the hash modulo the partition count, then OR in the
 * partition space shifted left by 28 bits. In V4 mode the resulting position is then looked up in
 * the position-to-id maps from the superclass. In older modes the position itself is returned as
 * the id.
 */
package com.veldevel.partition.metadata.desc;

import com.google.common.collect.Lists;
import com.veldevel.partition.calculator.constants.Constants;
import com.veldevel.partition.calculator.enums.ObPartFuncTypeOld;
import com.veldevel.partition.calculator.enums.ObPartFuncTypeV4;
import com.veldevel.partition.calculator.enums.ObServerMode;
import com.veldevel.partition.calculator.utils.CommonUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObKeyPartDesc extends ObPartDesc {
    private static final Logger log = LoggerFactory.getLogger(ObKeyPartDesc.class);
    /**
     * Computed once from the server mode and passed to ObObject.hash as its isSubFromV3 flag, so
     * V3-and-later servers get their own string hashing.
     */
    private final boolean subsequentFromV3;

    private String tableName;
    private int partNum;
    private int partSpace;
    private List<ObPartColumn> partColumns;

    public ObKeyPartDesc(ObServerMode serverMode, boolean subsequentFromV4) {
        super(subsequentFromV4);
        this.subsequentFromV3 = serverMode.isSubsequentFrom("3.0");
        // In V4 mode both position maps start empty, so lookups return null until they are filled.
        if (subsequentFromV4) {
            super.setPartFuncType(ObPartFuncTypeV4.KEY);
            super.setPartPositionIdMap(new HashMap<>());
            super.setSubPartPositionIdMap(new HashMap<>());
        } else {
            super.setPartFuncType(ObPartFuncTypeOld.KEY);
        }
    }

    @Override
    public Long getRandomPartId() {
        log.debug("Return a random partition id for the table: \"{}\"", tableName);
        // A non-positive partition count gives null instead of calling randomInt with an empty
        // range.
        return partNum > 0 ? (long) CommonUtils.randomInt(0, partNum) : null;
    }

    @Override
    public Long getPartId(Object value) {
        // Wraps the single value so a one-column key goes through the same path as the list form.
        return getPartId(Lists.newArrayList(value));
    }

    @Override
    public Long getPartId(List<Object> values) {
        List<ObPartColumn> partColumns = getPartColumns();
        // The value count is not compared with the column count here; values must have at least
        // one entry per column.
        if (values == null || partColumns == null) {
            log.warn("Invalid table: {}, columns: {}, values: {}", getTableName(), partColumns, values);
            return null;
        }

        boolean isSubFromV3 = isSubsequentFromV3();
        BigInteger hashValue = Constants.BIGINTEGER_ZERO;

        // Columns and values are paired by index, and hashes are chained in column order, so
        // reordering either list changes the result.
        for (int i = 0; i < partColumns.size(); i++) {
            ObPartColumn partColumn = partColumns.get(i);
            Object value = values.get(i);
            // fix char terminate space(example: 'oceanBase  ', 'oceanBase' and so on)
            if (value != null && partColumn.isCharType()) {
                value = CommonUtils.trimTrailingWhitespace(String.valueOf(value));
            }
            ObObject targetObject = toObObject(value, partColumn);
            // A value that cannot be converted is skipped and leaves the running hash unchanged.
            if (targetObject == null) {
                continue;
            }

            boolean isNStringType = partColumn.isNStringType();
            // The last two arguments are false, so STRING values are hashed without counting end
            // spaces.
            hashValue = targetObject.hash(hashValue, isSubFromV3, isNStringType, false, false);
        }

        // partNum must be positive or the modulo throws ArithmeticException; for example, low 64
        // bits 13 with partNum 4 give 13 % 4 = 1.
        long longHashValue = Math.abs(hashValue.longValue()) % getPartNum();
        // With partSpace 1 and slot 1 this gives (1 << 28) | 1 = 268435457; with partSpace 0 the
        // position is just the slot.
        Long partPosition = (getPartSpace() << 28) | longHashValue;

        return isSubsequentFromV4()
                ? getPartPositionIdMap().get(partPosition)
                : partPosition;
    }

    @Override
    public Long getSubPartId(List<Object> values, Long firstPartId) {
        List<ObPartColumn> partColumns = getPartColumns();
        if (values == null || partColumns == null || values.size() != partColumns.size()) {
            log.warn("Invalid table: {}, columns: {}, values: {}", getTableName(), partColumns, values);
            return null;
        }

        Map<Long, Long> subPartPositionIdMap = null;
        boolean subPartPositionIdMapNotEmpty = false;
        if (isSubsequentFromV4()) {
            // firstPartId selects that partition's own sub-partition position map.
            subPartPositionIdMap = getSubPartPositionIdMap().get(firstPartId);
            subPartPositionIdMapNotEmpty = MapUtils.isNotEmpty(subPartPositionIdMap);
            // An empty map is only logged; the method still hashes and then returns the raw
            // position.
            if (!subPartPositionIdMapNotEmpty) {
                log.warn("The sub-partition position map of the first part {} is empty", firstPartId);
            }
        }

        BigInteger hashValue = Constants.BIGINTEGER_ZERO;
        for (int i = 0; i < partColumns.size(); i++) {
            ObPartColumn partColumn = partColumns.get(i);
            Object value = values.get(i);
            // fix char terminate space(example: 'oceanBase  ', 'oceanBase' and so on)
            if (value != null && partColumn.isCharType()) {
                value = CommonUtils.trimTrailingWhitespace(String.valueOf(value));
            }
            ObObject targetObject = toObObject(value, partColumn);
            if (targetObject == null) {
                continue;
            }

            hashValue = targetObject.hash(hashValue,
                    isSubsequentFromV3(),
                    partColumn.isNStringType(),
                    false,
                    false);
        }

        // With a template every first-level partition shares getPartNum; otherwise the count is
        // the number of sub-partition names recorded for firstPartId.
        int partNum = isUseTemplate()
                ? getPartNum()
                : getPartIdSubNamesMap().get(firstPartId).size();

        // Here the remainder is taken before Math.abs, so a negative hash such as -7 with 4 slots
        // gives |-3| = 3.
        long longHashValue = Math.abs(hashValue.longValue() % partNum);
        Long partPosition = (getPartSpace() << 28) | longHashValue;

        return isSubsequentFromV4() && subPartPositionIdMapNotEmpty
                ? subPartPositionIdMap.get(partPosition)
                : partPosition;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ObKeyPartDesc [ ");
        sb.append(", PartType: ").append(getPartFuncType());
        sb.append(", PartNum: ").append(getPartNum());
        sb.append(", PartExpr: ").append(getPartExpr());
        sb.append(", PartSpace: ").append(getPartSpace());
        return sb.append(" ]").toString();
    }

    public boolean isSubsequentFromV3() {
        return this.subsequentFromV3;
    }

    @Override
    public String getTableName() {
        return this.tableName;
    }

    @Override
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getPartNum() {
        return this.partNum;
    }

    public void setPartNum(int partNum) {
        this.partNum = partNum;
    }

    public int getPartSpace() {
        return this.partSpace;
    }

    public void setPartSpace(int partSpace) {
        this.partSpace = partSpace;
    }

    @Override
    public List<ObPartColumn> getPartColumns() {
        return this.partColumns;
    }

    @Override
    public void setPartColumns(List<ObPartColumn> partColumns) {
        this.partColumns = partColumns;
    }
}
