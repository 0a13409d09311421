package com.veldevel.partition.metadata.desc;

import com.google.common.collect.Lists;
import com.veldevel.partition.calculator.enums.ObPartFuncTypeOld;
import com.veldevel.partition.calculator.enums.ObPartFuncTypeV4;
import com.veldevel.partition.calculator.enums.ObServerMode;
import com.veldevel.partition.calculator.utils.CommonUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObHashPartDesc extends ObPartDesc {
  private static final Logger log = LoggerFactory.getLogger(ObHashPartDesc.class);

  /** is oracle mode */
  private final boolean oracleMode;
  /** is subsequent from 3.0 */
  private final boolean subsequentFromV3;
  /** Target table */
  private String tableName;
  /** Number of partitions */
  private int partNum;
  /** Hash partition stride count */
  private int partSpace;
  /** Ordered collection of partition key columns */
  private List<ObPartColumn> partColumns;

  public ObHashPartDesc(ObServerMode serverMode, boolean subsequentFromV4) {
    // From 4.0 the position maps start empty. getPartId returns null until the partition position
    // map is filled.
    super(subsequentFromV4);
    oracleMode = serverMode.isOracleMode();
    subsequentFromV3 = serverMode.isSubsequentFrom("3.0");
    if (subsequentFromV4) {
      super.setPartFuncType(ObPartFuncTypeV4.HASH);
      super.setPartPositionIdMap(new HashMap<>());
      super.setSubPartPositionIdMap(new HashMap<>());
    } else {
      super.setPartFuncType(ObPartFuncTypeOld.HASH);
    }
  }

  /**
   * Get a random partition, without calculation
   *
   * @return Partition ID
   */
  @Override
  public Long getRandomPartId() {
    log.debug("Return a random partition id for the table: \"{}\"", tableName);
    // randomInt(0, partNum) reduces to nextInt(partNum), so the result is a position in
    // 0..partNum-1, for example 0..3 for four partitions.
    return partNum > 0 ? Long.valueOf(CommonUtils.randomInt(0, partNum)) : null;
  }

  /**
   * Get the partition id of a single partition key value
   *
   * @param value Partition key value
   * @return Partition ID
   */
  @Override
  public Long getPartId(Object value) {
    return getPartId(Lists.newArrayList(value));
  }

  /**
   * Get the partition id of the partition key values
   *
   * @param values Partition key value collection
   * @return Partition ID
   */
  @Override
  public Long getPartId(List<Object> values) {
    // Returns null for empty input, for any failure during calculation, and, from 4.0, for a
    // position that is absent from the position map.
    if (CollectionUtils.isEmpty(values)) {
      log.warn("Input values are empty. table: {}", getTableName());
      return null;
    }
    try {
      if (isOracleMode()) {
        Long partPosition = getPartIdForOracleMode(values);
        //From 4.0 on, map the part position to the actual partition id
        return super.isSubsequentFromV4() ? getPartPositionIdMap().get(partPosition) : partPosition;
      }
      Long partPosition = getPartIdForMySqlMode(values);
      return super.isSubsequentFromV4() ? getPartPositionIdMap().get(partPosition) : partPosition;
    } catch (Exception e) {
      log.warn("Calculate partId failed. table: {}, values: {}", getTableName(), values, e);
      return null;
    }
  }

  /**
   * Get the sub-partition id of the partition key values
   *
   * @param values Partition key value collection
   * @param firstPartId Part ID
   * @return Part ID
   */
  @Override
  public Long getSubPartId(List<Object> values, Long firstPartId) {
    if (CollectionUtils.isEmpty(values)) {
      log.warn("Input values are empty. table: {}", getTableName());
      return null;
    }
    try {
      Map<Long, Long> subPartPositionIdMap = null;
      boolean subPartPositionIdMapNotEmpty = false;
      // From 4.0, when the first part has no sub-partition position map, the raw position is
      // returned instead of a mapped id.
      if (isSubsequentFromV4()) {
        subPartPositionIdMap = getSubPartPositionIdMap().get(firstPartId);
        subPartPositionIdMapNotEmpty = MapUtils.isNotEmpty(subPartPositionIdMap);
        if (!subPartPositionIdMapNotEmpty) {
          log.warn("The sub-partition position map of the first part {} is empty", firstPartId);
        }
      }
      if (isOracleMode()) {
        Long partPosition = getPartIdForOracleMode(values, true, firstPartId);
        return super.isSubsequentFromV4() && subPartPositionIdMapNotEmpty
            ? subPartPositionIdMap.get(partPosition)
            : partPosition;
      }
      Long partPosition = getPartIdForMySqlMode(values, true, firstPartId);
      return super.isSubsequentFromV4() && subPartPositionIdMapNotEmpty
          ? subPartPositionIdMap.get(partPosition)
          : partPosition;
    } catch (Exception e) {
      log.warn("Calculate sub-partId failed. table: {}, values: {}", getTableName(), values, e);
      return null;
    }
  }

  /**
   * Get partition id for mysql mode
   *
   * @param values partition key values
   * @return partition id
   */
  private Long getPartIdForMySqlMode(List<Object> values) {
    return getPartIdForMySqlMode(values, false, 0);
  }

  private Long getPartIdForMySqlMode(List<Object> values, boolean isSubPart, long firstPartId) {
    // MySQL mode takes exactly one key value. A null value or an unhandled type yields null.
    if (values.size() > 1) {
      throw new IllegalArgumentException(
          "At most one partition key for hash partition. table: " + getTableName());
    }
    Object value = values.get(0);
    if (value == null) {
      return null;
    }
    boolean subNoTemplate = isSubPart && !isUseTemplate();
    int partNum = getPartNum();
    // It is not a template secondary partition, and the number of subpartitions corresponding
    // to the primary partition is used
    if (subNoTemplate) {
      // A first part that is missing from the map throws here, and the public callers turn that
      // into null.
      partNum = getPartIdSubNamesMap().get(firstPartId).size();
    }
    if (value instanceof Integer) {
      //noinspection UnnecessaryLocalVariable
      int n = (Integer) value;
      return hashingForMySqlMode(n, partNum);
    } else if (value instanceof Long) {
      //noinspection UnnecessaryLocalVariable
      long n = (Long) value;
      return hashingForMySqlMode(n, partNum);
    } else if (value instanceof BigDecimal) {
      //noinspection UnnecessaryLocalVariable
      BigDecimal n = (BigDecimal) value;
      return hashingForMySqlMode(n, partNum);
    } else if (value instanceof BigInteger) {
      //noinspection UnnecessaryLocalVariable
      BigInteger n = (BigInteger) value;
      return hashingForMySqlMode(n, partNum);
    } else if (value instanceof String) {
      // A numeric string hashes as its number, so "42" and 42 land in the same partition. Other
      // strings fall back to String.hashCode().
      String string = String.valueOf(value);
      try {
        return hashingForMySqlMode(NumberUtils.createNumber(string), partNum);
      } catch (Exception e) {
        log.debug("Get hash value for mysql failed. Reason : {}", e.getMessage());
        return hashingForMySqlMode(string.hashCode(), partNum);
      }
    } else if (value instanceof Float || value instanceof Double) {
      // Floats and doubles go through their string form so that createNumber picks the numeric
      // type.
      return hashingForMySqlMode(NumberUtils.createNumber(String.valueOf(value)), partNum);
    }
    return null;
  }

  private Long hashingForMySqlMode(Number value, int partNumber) {
    if (value == null) {
      return null;
    }
    if (value instanceof BigDecimal) {
      BigDecimal bd = (BigDecimal) value;
      // a zero BigDecimal stays zero, as a zero long does below
      if (BigDecimal.ZERO.compareTo(bd) == 0) {
        return 0L;
      }
      return Math.abs(
          (getPartSpace() << 28) | bd.abs().divideAndRemainder(BigDecimal.valueOf(partNumber))[1].longValue());
    } else {
      // Result is (partSpace << 28) | (|value| mod partNumber). Example: partSpace 1, value -7 and
      // partNumber 4 give 268435456 | 3 = 268435459. A partNumber of zero throws
      // ArithmeticException, which the callers turn into null.
      Long hashValue = value.longValue();
      // Zero stays zero, other values are hashed by their absolute value
      if (hashValue != 0) {
        hashValue = Math.abs(hashValue);
        return (getPartSpace() << 28) | hashValue % partNumber;
      }
      return hashValue;
    }
  }

  /**
   * Get partition id for oracle mode
   *
   * @param values partition key values
   * @return partition id
   */
  private Long getPartIdForOracleMode(List<Object> values) {
    return getPartIdForOracleMode(values, false, 0);
  }

  private Long getPartIdForOracleMode(List<Object> values, boolean isSubPart, long firstPartId) {
    List<ObPartColumn> partColumns = getPartColumns();
    // Each partition key column needs exactly one value
    if (values == null || partColumns == null || values.size() != partColumns.size()) {
      log.warn(
          "Invalid table: {}, columns: {}, values: {}", getTableName(), partColumns, values);
      return null;
    }
    boolean isSubFromV3 = isSubsequentFromV3();
    // The hash is chained across columns in order, so reordering partColumns changes every result.
    // A column whose converted object is null adds nothing to the hash.
    BigInteger hashValue = BigInteger.valueOf(0);
    for (int i = 0; i < partColumns.size(); i++) {
      ObPartColumn partColumn = partColumns.get(i);
      Object value = values.get(i);
      // Trailing whitespace of char type values is not hashed
      if (value != null && partColumn.isCharType()) {
        value = CommonUtils.trimTrailingWhitespace(String.valueOf(value));
      }
      // Convert the value to the object type of the column before hashing
      ObObject targetObject = toObObject(value, partColumn);
      if (targetObject != null) {
        boolean isNStringType = partColumn.isNStringType();
        boolean isVarcharType = partColumn.isVarcharType();
        hashValue = targetObject.hash(hashValue, isSubFromV3, isNStringType, isVarcharType, true);
      }
    }
    // longValue keeps only the low 64 bits of the accumulated hash.
    long signedHashValue = Math.abs(hashValue.longValue());
    // Obtain the part or the number of minor partitions of a specific part based on the parameter isSubPart
    long partNum =
        (isSubPart && !isUseTemplate())
            ? getPartIdSubNamesMap().get(firstPartId).size()
            : getPartNum();
    // n is floor(log2(partNum)). Example: partNum 6 gives n 2 and powN 4. A low-bits value x of 0
    // or 1 becomes x + 4 when bit 2 of the hash is set, so positions stay within 0..5. partNum 1
    // always gives 0.
    long n = (long) (Math.log(partNum) / Math.log(2));
    // With x the low n bits of the hash and y the number of partitions:
    // if (x + 2^n) < y and bit n of the hash is set, partId == x | 2^n,
    // otherwise x is the part position.
    if (n > 64L) {
      log.warn(
          "Result is too big, n: {}, part_num): {}, hash: {}", n, partNum, signedHashValue);
      return null;
    }
    // The largest power of 2 not greater than the number of partitions
    long powN = 1L << (int) n;
    long partId = signedHashValue & (powN - 1);
    if (partId + powN < partNum && (signedHashValue & powN) == powN) {
      partId += powN;
    }
    log.debug(
        "table: {}, hash: {}, partNum: {}, partId( or part position for oceanbase 4.0.0.0): {}",
        getTableName(),
        hashValue,
        partNum,
        partId);
    return Math.abs(partId);
  }

  /**
   * Basic details
   *
   * @return String
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("ObHashPartDesc [ ");
    sb.append("PartType: ").append(getPartFuncType());
    sb.append(", PartExpr: ").append(getPartExpr());
    sb.append(", PartNum: ").append(getPartNum());
    sb.append(", PartSpace: ").append(getPartSpace());
    return sb.append(" ]").toString();
  }

  public boolean isOracleMode() {
    return oracleMode;
  }

  public boolean isSubsequentFromV3() {
    return subsequentFromV3;
  }

  @Override
  public String getTableName() {
    return tableName;
  }

  @Override
  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public int getPartNum() {
    return partNum;
  }

  public void setPartNum(int partNum) {
    this.partNum = partNum;
  }

  public int getPartSpace() {
    return partSpace;
  }

  public void setPartSpace(int partSpace) {
    this.partSpace = partSpace;
  }

  @Override
  public List<ObPartColumn> getPartColumns() {
    return partColumns;
  }

  @Override
  public void setPartColumns(List<ObPartColumn> partColumns) {
    this.partColumns = partColumns;
  }
}
