/*
 * Holds one typed partition-key value and the operations the partition calculators need on it. The
 * two factories build it from a string or a Java object, and either returns null when a value
 * cannot be converted. compareTo orders values of the same type and treats MAXVALUE as greater
 * than everything. hash folds the value into a running BigInteger using a routine picked by type.
 * equals and hashCode compare type, collation and the string form of the value, so a Long 5 and a
 * String "5" of the same type are equal.
 */
package com.veldevel.partition.metadata.desc;

import com.alibaba.druid.sql.visitor.SQLEvalVisitor;
import com.veldevel.partition.calculator.constants.Constants;
import com.veldevel.partition.calculator.enums.ObCollationType;
import com.veldevel.partition.calculator.enums.ObObjType;
import com.veldevel.partition.calculator.struct.ObDecimalInt;
import com.veldevel.partition.calculator.struct.ObIntervalDsValue;
import com.veldevel.partition.calculator.struct.ObIntervalYmValue;
import com.veldevel.partition.calculator.struct.ObNumber;
import com.veldevel.partition.calculator.struct.ObTimestamp;
import com.veldevel.partition.calculator.utils.CommonUtils;
import com.veldevel.partition.calculator.utils.ObHashUtils;
import com.veldevel.utils.BigIntegerUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalTime;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObObject implements Comparable<ObObject> {
    private static final Logger log = LoggerFactory.getLogger(ObObject.class);
    /**
     * Starts as UNKNOWN, which hash rejects, so a type must be set before hashing.
     */
    private ObObjType type = ObObjType.UNKNOWN;

    /**
     * Kept as a raw Comparable so it can be a Long, Date, Timestamp, BigDecimal, BigInteger or
     * String, depending on type and on which factory built it.
     */
    private Comparable value;
    private int precision;
    private int scale;
    /**
     * Used by the STRING hash and by equality, and left at this default unless setCollationType is
     * called.
     */
    private ObCollationType collationType = ObCollationType.CS_TYPE_UTF8MB4_GENERAL_CI;

    /**
     * Parses a string into the given type and returns null when parsing throws.
     */
    public static ObObject getObObject(ObPartColumn partColumn, ObObjType type, String value) {
        ObObject obObject = new ObObject();
        obObject.setType(type);
        // MAXVALUE
        if (ObObjType.MAXVALUE.getName().equalsIgnoreCase(value)) {
            obObject.setType(ObObjType.MAXVALUE);
            return obObject;
        }
        // A null string gives an object that has a type but a null value.
        if (null == value) {
            return obObject;
        }

        try {
            if (ObObjType.LONG == type) {
                // Decimal text is parsed as a double and truncated, so "12.9" becomes 12.
                if (value.contains(".")) {
                    obObject.setValue(Double.valueOf(value).longValue());
                } else {
                    obObject.setValue(Long.valueOf(value));
                }
            } else if (ObObjType.DATE == type) {
                // Strings shorter than 9 characters, such as "2024", are kept as raw text instead
                // of being parsed as dates.
                if (value.length() < 9) {
                    obObject.setValue(value);
                } else {
                    Date date = CommonUtils.toDate(value);
                    if (null == date) {
                        obObject.setValue(value);
                    } else {
                        obObject.setValue(date);
                    }
                }
            } else if (ObObjType.DATETIME == type) {
                if (value.length() < 9) {
                    obObject.setValue(value);
                } else {
                    Timestamp ts = CommonUtils.toTimestamp(value);
                    if (ts == null) {
                        obObject.setValue(value);
                    } else {
                        obObject.setValue(ts);
                    }
                }
            } else if (ObObjType.TIMESTAMP == type || ObObjType.TIMESTAMPLTZ == type) {
                // Unlike DATE and DATETIME, there is no length check here, and an unparseable
                // string is kept as text.
                Timestamp ts = CommonUtils.toTimestamp(value);
                if (ts == null) {
                    obObject.setValue(value);
                } else {
                    obObject.setValue(ts);
                }
            } else if (ObObjType.NUMBER == type || ObObjType.DECIMALINT == type) {
                // NUMBER类型必须设置precision和scale参数
                obObject.setScale(partColumn.getPartKeyScale());
                obObject.setPrecision(partColumn.getPartKeyPrecision());
                // The number stays a string; the precision and scale from the column go with it to
                // hashing.
                obObject.setValue(value);
            } else {
                obObject.setValue(value);
            }
        } catch (Exception e) {
            log.warn("Cast object failed, type: {}, value: {}. Error: {}", type, value, e.getMessage());
            obObject = null;
        }

        return obObject;
    }

    /**
     * Converts an already evaluated Java value. Strings are passed to getObObject, and other
     * values are matched by runtime class for each target type.
     */
    public static ObObject convertToObObject(ObPartColumn partColumn, ObObjType type, Object value) {
        ObObject obj = new ObObject();
        obj.setType(type);
        if (value == null) {
            return obj;
        }
        if (value instanceof String) {
            return getObObject(partColumn, type, (String) value);
        }

        switch (type) {
            case STRING:
                obj.setValue(String.valueOf(value));
                break;
            case LONG:
                // MAXVALUE
                if (ObObjType.MAXVALUE.getName().equalsIgnoreCase(value.toString())) {
                    obj.setType(ObObjType.MAXVALUE);
                    return obj;
                }
                // 转换
                if (value instanceof Long) {
                    obj.setValue((Long) value);
                } else if (value instanceof Integer) {
                    obj.setValue(((Integer) value).longValue());
                } else if (value instanceof Double) {
                    obj.setValue(((Double) value).longValue());
                } else if (value instanceof Float) {
                    obj.setValue(((Float) value).longValue());
                } else if (value == SQLEvalVisitor.EVAL_VALUE_NULL) {
                    obj.setValue(0L);
                } else {
                    obj = null;
                }
                break;
            case DATE:
                if (value instanceof java.sql.Date) {
                    obj.setValue((java.sql.Date) value);
                } else if (value instanceof Timestamp) {
                    obj.setValue(new java.sql.Date(((Timestamp) value).getTime()));
                } else if (value == SQLEvalVisitor.EVAL_VALUE_NULL) {
                    obj.setValue(new java.sql.Date(0L));
                } else {
                    obj = null;
                }
                break;
            case DATETIME:
                if (value instanceof Timestamp) {
                    obj.setValue((Timestamp) value);
                } else if (value instanceof Integer) {
                    // An Integer is kept as it is; hash treats its four-digit string form as a
                    // year.
                    obj.setValue((Integer) value);
                } else if (value == SQLEvalVisitor.EVAL_VALUE_NULL) {
                    obj.setValue(new Timestamp(0));
                } else if (value instanceof java.sql.Date) {
                    obj.setValue(new Timestamp(((java.sql.Date) value).getTime()));
                } else {
                    obj = null;
                }
                break;
            case DECIMALINT:
            case NUMBER:
                obj.setPrecision(partColumn.getPartKeyPrecision());
                obj.setScale(partColumn.getPartKeyScale());
                if (value instanceof Double) {
                    obj.setValue(BigDecimal.valueOf((Double) value));
                } else if (value instanceof Float) {
                    obj.setValue(BigDecimal.valueOf((Float) value));
                } else if (value instanceof Long) {
                    obj.setValue((Long) value);
                } else if (value instanceof Integer) {
                    obj.setValue(((Integer) value).longValue());
                } else if (value instanceof BigDecimal) {
                    obj.setValue((BigDecimal) value);
                } else if (value instanceof BigInteger) {
                    obj.setValue((BigInteger) value);
                } else if (value == SQLEvalVisitor.EVAL_VALUE_NULL) {
                    obj.setValue(0L);
                } else {
                    obj = null;
                }
                break;
            // Types not listed, such as TIMESTAMP, accept only strings; any other value fails
            // here.
            default:
                obj = null;
                break;
        }

        // Each failed conversion ends here and is logged with the original class before null is
        // returned.
        if (obj == null) {
            String logInfo = "Origin Value: null";
            if (value != null) {
                logInfo = "Origin Value: " + value + ", Origin Type: " + value.getClass();
            }
            log.warn("Convert object failed, type: {}, {}", type, logInfo);
        }

        return obj;
    }

    @Override
    public int compareTo(ObObject o) throws ClassCastException {
        // MAXVALUE
        if (ObObjType.MAXVALUE == o.getType()) {
            // A MAXVALUE argument equals only another MAXVALUE and is greater than every other
            // value.
            return ObObjType.MAXVALUE == getType() ? 0 : -1;
        }
        if (ObObjType.MAXVALUE == getType()) {
            return 1;
        }

        if (getType() == o.getType()) {
            switch (getType()) {
                case LONG:
                    return ((Long) getValue()).compareTo((Long) o.getValue());
                case DATE:
                    return ((Date) getValue()).compareTo((Date) o.getValue());
                case DATETIME:
                    return ((Timestamp) getValue()).compareTo((Timestamp) o.getValue());
                case NUMBER:
                    // NUMBER values may be strings or numbers, so both are wrapped in ObNumber to
                    // compare them by number.
                    return new ObNumber(value).compareTo(new ObNumber(o.getValue()));
                case TIMESTAMP:
                    return ((Timestamp) getValue()).compareTo((Timestamp) o.getValue());
                default:
                    return getValue().compareTo(o.getValue());
            }
        } else {
            // Values of different types cannot be compared and raise ClassCastException instead of
            // being ordered.
            throw new ClassCastException("Unmatched obobject type: " + type + " <=> " + o.type);
        }
    }

    /**
     * Returns the new running hash built from hashCode and this value. Callers chain the result of
     * one column into the next, so column order matters.
     */
    public BigInteger hash(BigInteger hashCode, boolean isSubFromV3, boolean isNStringType, boolean isVarcharType, boolean oracleMode) {
        switch (type) {
            case STRING:
                String string = value == null ? null : String.valueOf(value);
                // Trailing spaces count toward the string hash only when Oracle mode and the
                // varchar flag are both set.
                boolean calcEndSpace = oracleMode && isVarcharType;
                return ObHashUtils.varcharHash(string, collationType, hashCode, calcEndSpace, isSubFromV3);
            case LONG:
                return ObHashUtils.longHash((Long) value, hashCode);
            case DATE:
                return ObHashUtils.dateHash((java.sql.Date) value, hashCode);
            case DATETIME:
                // the value may be a timestamp, a four-digit year or a time of day
                String str = value == null ? null : value.toString();
                try {
                    // A null or blank value returns zero, discarding the incoming running hash.
                    if (StringUtils.isBlank(str)){
                        return Constants.BIGINTEGER_ZERO;
                    }
                    // A four-character value is read as a year: 2024 becomes (2024 - 1900) % 256 =
                    // 124 and is hashed as a long.
                    if (str.length() == 4) {
                        long unsignedInt8 = (Long.parseLong(str) - 1900) % 256;
                        return ObHashUtils.longHash(unsignedInt8, hashCode);
                    }
                    // Timestamp.valueOf throws on text that is not in JDBC timestamp form, which
                    // sends the value to the time-of-day branch.
                    return ObHashUtils.datetimeHash(Timestamp.valueOf(str), hashCode);
                } catch (Exception e){
                    // This parse is not caught, so a value that is neither a timestamp nor a time
                    // makes hash throw.
                    LocalTime time = LocalTime.parse(str);
                    // The time becomes microseconds since midnight: 10:30:15 gives 37815 s, hashed
                    // as 37815000000 plus the nanoseconds divided by 1000.
                    long seconds = (time.getHour() * 3600 + time.getMinute() * 60) + time.getSecond();
                    long timeLongValue = BigIntegerUtils.add(BigIntegerUtils.multiply(BigInteger.valueOf(seconds), BigInteger.valueOf(1000000)), BigInteger.valueOf(time.getNano() / 1000)).longValue();
                    return ObHashUtils.longHash(timeLongValue, hashCode);
                }
            case DECIMALINT:
                // The precision and scale come from the part column through the factories.
                return new ObDecimalInt(value, precision, scale ,oracleMode).murmurhash64A(hashCode);
            case NUMBER:
                return new ObNumber(value, oracleMode).murmurhash64A(hashCode);
            case TIMESTAMP:
                return new ObTimestamp(value).murmurhash64A(hashCode);
            case TIMESTAMPTZ:
                return new ObTimestamp(value).murmurhash64A(hashCode);
            case TIMESTAMPLTZ:
                // The extra true flag is what separates local-time-zone timestamps from TIMESTAMP
                // and TIMESTAMPTZ.
                return new ObTimestamp(value, true).murmurhash64A(hashCode);
            case INTERVALYM:
                return new ObIntervalYmValue(value).murmurhash64A(hashCode);
            case INTERVALDS:
                return new ObIntervalDsValue(value).murmurhash64A(hashCode);
            // MAXVALUE, UNKNOWN and any other unlisted type cannot be hashed.
            default:
                throw new ClassCastException("Unexpected obobject type: " + getType());
        }
    }

    @Override
    public int hashCode() {
        // Uses the same string form as equals, so equal objects give equal hash codes; a null
        // value hashes as "null".
        final String stringValue = String.valueOf(getValue());
        return Objects.hash(getType(), stringValue, getCollationType());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (null == obj) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            final ObObject other = (ObObject) obj;
            final String thisValue = String.valueOf(getValue());
            final String otherValue = String.valueOf(other.getValue());
            return Objects.deepEquals(getType(), other.getType())
                    && Objects.deepEquals(thisValue, otherValue)
                    && Objects.deepEquals(getCollationType(), other.getCollationType());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ObObject [");
        // Calls hashCode, not the partition hash.
        sb.append(" hash: ").append(hashCode());
        sb.append(", value: ").append(getValue());
        sb.append(", type: ").append(getType());
        sb.append(", collate: ").append(getCollationType());
        return sb.append(" ]").toString();
    }

    public ObObjType getType() {
        return this.type;
    }

    public void setType(ObObjType type) {
        this.type = type;
    }

    public Comparable getValue() {
        return this.value;
    }

    public void setValue(Comparable value) {
        this.value = value;
    }

    public int getPrecision() {
        return this.precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return this.scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public ObCollationType getCollationType() {
        return this.collationType;
    }

    public void setCollationType(ObCollationType collationType) {
        this.collationType = collationType;
    }
}
