/*
 * Parses a decimal value into a base-10^9 digit form: up to ten 9-digit groups, most significant
 * first, plus a sign flag and a biased 7-bit group exponent. It then rounds that form and hashes
 * it with MurmurHash 64A. The constructors hold the input as a BigDecimal and pass its plain
 * string to fill0, which fills digits, length, sign and exponent and then calls roundScaleV3 with
 * a floating scale of 72 digits, or 130 in Oracle mode. During rounding, getDecodeExp,
 * getDigitLenV2 and hasDecimal read that shared state, while setZero and setOne overwrite it. The
 * hash covers only sign, exponent and the first length groups, whereas compareTo uses the
 * BigDecimal.
 */
package com.veldevel.partition.calculator.struct;

import com.veldevel.partition.calculator.algo.hash.MurmurHash;
import com.veldevel.partition.calculator.utils.CommonUtils;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObNumber extends ObCommonStruct implements Comparable<ObNumber> {

  private static final Logger log = LoggerFactory.getLogger(ObNumber.class);
  private static final long serialVersionUID = 3990243913376970119L;
  /**
   * Bias added to the group exponent before it is kept in 7 bits; a stored 64 means the first
   * group is the units group.
   */
  private static final int EXP_ZERO = 64;
  private static final int MAX_STORE_LEN = 10;
  private static final long MAX_RANGE = 1_000_000_000L;
  /**
   * Equals 128 + 64: getDecodeExp subtracts it from the sign bit packed with the stored exponent,
   * which undoes the bias for positive numbers.
   */
  private static final int POSITIVE_EXP_BOUNDARY = 192;
  private static final int NEGATIVE_EXP_BOUNDARY = 64;
  private static final int DIGIT_LEN = 9;
  private static final int OB_MAX_NUMBER_PRECISION_INNER = 40;
  private static final int OB_MIN_NUMBER_SCALE = -84;
  private static final int OB_MAX_NUMBER_SCALE = 127;
  private static final int ORA_NUMBER_SCALE_UNKNOWN_YET = -85;
  private static final int PRECISION_UNKNOWN_YET = -1;
  private static final int OB_INVALID_INDEX = -1;

  private static final int POSITIVE = 1;
  private static final int NEGATIVE = 0;
  private static final long BASE = 1_000_000_000;
  private static final long MAX_VALUED_DIGIT = 999_999_999;
  private static final long MAX_INTEGER_EXP = 14;
  private static final int OB_INTEGER_PRECISION_OVERFLOW = -5088;
  private static final int OB_DECIMAL_PRECISION_OVERFLOW = -5089;
  private static final int OB_SUCCESS = 0;
  private static final int MAX_SCI_SIZE = 126;
  private static final int MIN_SCI_SIZE = -130;
  private static final int FLOATING_SCALE = 72;
  private static final int MAX_DECIMAL_EXP = 15;
  /**
   * MAX_INTEGER[k] is 10^k for k from 1 to 12 and serves as the thresholds in obFastDigits10;
   * index 0 holds 0.
   */
  final long[] MAX_INTEGER = {
    0, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000, 10000000000L,
    100000000000L, 1000000000000L
  };

  /**
   * ROUND_POWS[k] for k from 0 to 8 is 10^(9 - k), the divisor that clears all but the first k
   * digits of a 9-digit group; index 9 also holds 10^9, the divisor used when a whole integer
   * group is rounded away.
   */
  final long[] ROUND_POWS = {
    1_000_000_000,
    100_000_000,
    10_000_000,
    1_000_000,
    100_000,
    10_000,
    1_000,
    100,
    10,
    1_000_000_000
  };

  private boolean oracleMode;
  /**
   * Groups of 9 decimal digits, most significant first; only the first length entries are
   * meaningful, and entries past length can keep values from before rounding.
   */
  private int[] digits;
  private int length;
  private int sign; // 0: negative, 1: positive
  /**
   * Stored as (64 + group exponent) masked to 7 bits for positive numbers and as 128 minus that
   * for negative ones; 0 marks zero.
   */
  private long exponent;
  /**
   * The parsed input as given; compareTo uses it, and it stays null for a null or unparseable
   * input.
   */
  private BigDecimal value;
  /**
   * POWS[k] is 10^k; fill0 uses it to pad a short last decimal group with trailing zeros.
   */
  private long[] POWS = {
          1L, 10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L, 1000000000L, 10000000000L
  };

  public ObNumber(Object numberObj) {
    // The one-argument form uses non-Oracle mode, so rounding keeps 72 digits.
    this(numberObj, false);
  }

  /**
   * 计算Number类型的值，数据必须是数字化的格式
   *
   * @param numberObj 数值对象
   * @param oracleMode 是否为oracle模式
   */
  public ObNumber(Object numberObj, boolean oracleMode) {
    this.oracleMode = oracleMode;
    // A null input leaves digits and value null with length 0; an unparseable one is only logged
    // and leaves the same state.
    if (numberObj == null) {
      return;
    }

    if (numberObj instanceof BigDecimal) {
      this.value = (BigDecimal) numberObj;
      fill0(((BigDecimal) numberObj).toPlainString());
    } else {
      String str = numberObj.toString();
      if (NumberUtils.isCreatable(str)) {
        // The digits are parsed from the value's plain form, as for a BigDecimal, so exponent
        // notation and leading zeros read as the number they name.
        this.value = NumberUtils.createBigDecimal(str);
        fill0(this.value.toPlainString());
      } else {
        log.warn("Input number object: {} cannot be parsed", numberObj);
      }
    }
  }

  /**
   * Deprecated parser that writes the same digits, length, sign and exponent fields as fill0; the
   * constructors call fill0 instead.
   */
  @Deprecated
  private void fill1(String numberStr) {
    char[] chars = numberStr.toCharArray();

    BigDecimal bigDecimal = new BigDecimal(chars, 0, chars.length);
    int precision = bigDecimal.precision();
    int scale = bigDecimal.scale();
    long digitId = 0;
    int step = 0, start, end;
    boolean hasIntegerPart = false;
    long exp = 0;
    int currDigit = 0;

    start = 0;
    end = precision - scale;
    int integerLen = (precision - start - 1) / DIGIT_LEN + 1;
    int strPtr;

    length = MAX_STORE_LEN;

    boolean isNegative = BigDecimal.ZERO.compareTo(bigDecimal) > 0;
    this.digits = new int[MAX_STORE_LEN];
    if (precision - scale > 0) {
      step = ((end - start - 1) % DIGIT_LEN) + 1;
      strPtr = start;
      while (strPtr < end && digitId < length) {
        this.digits[currDigit++] = atoiPositiveUnchecked(chars, strPtr, step);
        strPtr += step;
        digitId++;
        step = DIGIT_LEN;
      }
      exp = integerLen - 1;
      hasIntegerPart = true;
    }

    if (digitId < length && end + 1 < chars.length) {
      strPtr = end + 1;
      int decimalEnd = chars.length;

      if (!hasIntegerPart) {
        while (strPtr != decimalEnd && chars[strPtr] == '0') {
          strPtr++;
        }

        int decimalZero = (strPtr - end - 1) / DIGIT_LEN + 1;
        exp = -decimalZero;
        step = DIGIT_LEN - ((strPtr - end - 1) % DIGIT_LEN);
      } else {
        step = DIGIT_LEN;
      }

      while (strPtr < decimalEnd && digitId < length) {
        if (strPtr + step < decimalEnd) {
          this.digits[currDigit++] = atoiPositiveUnchecked(chars, strPtr, step);
        } else {
          this.digits[currDigit] = atoiPositiveUnchecked(chars, strPtr, chars.length);
          this.digits[currDigit++] *= POWS[step - (decimalEnd - strPtr)];
        }
        strPtr += step;
        digitId++;
        step = DIGIT_LEN;
      }
    }

    currDigit = (int) digitId - 1;
    while (currDigit >= 0 && 0 == this.digits[currDigit]) {
      currDigit--;
    }
    length = currDigit >= 0 ? currDigit + 1 : 0;

    sign = isNegative ? NEGATIVE : POSITIVE;

    exponent = (EXP_ZERO + exp) & 0x7F;
    if (sign == NEGATIVE) {
      exponent = (~exponent & 0x7F) + 0x01;
    }

    if (length == 0) {
      sign = POSITIVE;
      exponent = 0;
    } else {
      if (this.digits == null) {
        log.error("alloc digits fail");
        return;
      }

      boolean ret = roundScaleV3(isOracleMode() ? OB_MIN_NUMBER_SCALE + 214 : FLOATING_SCALE, true, false);
      if (ret) {
        return;
      }

      log.warn("");

      if (expCheck() != 0) {
        log.warn("exponent precision check fail");
      }
    }
  }

  private void fill0(String numberStr) {
    char[] chars = numberStr.toCharArray();
    // A leading sign occupies chars[0], so group offsets start at 1 when it is present.
    boolean hasSimple = chars[0] == '-' || chars[0] == '+';

    BigDecimal bigDecimal = new BigDecimal(chars, 0, chars.length);
    // Taken from the absolute value, so for a value of one or more, precision - scale is its count
    // of integer digits, e.g. 5 - 2 = 3 for -123.45.
    int precision = bigDecimal.abs().precision();
    int scale = bigDecimal.abs().scale();
    long digitId = 0;
    int step = 0, strPtr, start, end;
    boolean hasIntegerPart = false;
    long exp = 0;
    int currDigit = 0;

    start = hasSimple ? 1 : 0; // skip '-'/'+'
    // the point's index; a value below one has no integer digits to read before it
    end = precision > scale ? precision - scale + (hasSimple ? 1 : 0) : numberStr.indexOf('.');
    // Caps the groups read at 10; digits past the tenth group are dropped before rounding, not
    // rounded.
    length = MAX_STORE_LEN;

    boolean isNegative = BigDecimal.ZERO.compareTo(bigDecimal) > 0;
    this.digits = new int[MAX_STORE_LEN];

    // 整数部分
    if (start < end && precision > scale) {
      // The first integer group takes the leftover digits so the others are full 9-digit groups;
      // e.g. 12345678901 has 11 integer digits, so integerLen is 2, the first group reads 12 and
      // the second 345678901, and exp is 1.
      int integerLen = (end - start - 1) / DIGIT_LEN + 1;
      step = ((end - start - 1) % DIGIT_LEN) + 1;
      strPtr = start;
      while (strPtr < end && digitId < length) {
        // Here the third argument is the end index of the run, not its length.
        this.digits[currDigit++] = atoiPositiveUnchecked(chars, strPtr, strPtr + step);
        strPtr += step;
        digitId++;
        step = DIGIT_LEN;
      }
      exp = integerLen - 1;
      hasIntegerPart = true;
    }

    // 小数部分
    if (digitId < length && end + 1 < chars.length) {
      strPtr = end + 1;
      int decimalEnd = chars.length;

      // With no integer part, leading zeros after the point set a negative exponent and shorten
      // the first group to what is left of its 9-digit slot. Example: 0.0012 skips 2 zeros, so exp
      // is -1 and step is 7, and the group reads 12, padded to 1200000, i.e. 001200000.
      if (!hasIntegerPart) {
        while (strPtr != decimalEnd && chars[strPtr] == '0') {
          strPtr++;
        }

        int decimalZero = (strPtr - end - 1) / DIGIT_LEN + 1;
        exp = -decimalZero;
        step = DIGIT_LEN - ((strPtr - end - 1) % DIGIT_LEN);
      } else {
        step = DIGIT_LEN;
      }

      while (strPtr < decimalEnd && digitId < length) {
        if (strPtr + step < decimalEnd) {
          this.digits[currDigit++] = atoiPositiveUnchecked(chars, strPtr, strPtr + step);
        } else {
          // The last group can be shorter than step; multiplying by 10 to the number of missing
          // digits restores its place value, e.g. the 5 of 12345678901.5 becomes 500000000.
          this.digits[currDigit] = atoiPositiveUnchecked(chars, strPtr, chars.length);
          this.digits[currDigit] *= POWS[step - (decimalEnd - strPtr)];
          currDigit++;
        }
        strPtr += step;
        digitId++;
        step = DIGIT_LEN;
      }
    }

    // Trailing all-zero groups are dropped so length ends at the last nonzero group; if every
    // group is zero, length becomes 0.
    currDigit = (int) digitId - 1;
    while (currDigit >= 0 && 0 == this.digits[currDigit]) {
      currDigit--;
    }
    length = currDigit >= 0 ? currDigit + 1 : 0;

    sign = isNegative ? NEGATIVE : POSITIVE;

    // Example: group exponent 1 is stored as 65 for a positive number and as 63 for a negative
    // one.
    exponent = (EXP_ZERO + exp) & 0x7F;
    if (sign == NEGATIVE) {
      exponent = (~exponent & 0x7F) + 0x01;
    }

    // Zero is held as length 0, positive sign and exponent 0.
    if (length == 0) {
      sign = POSITIVE;
      exponent = 0;
    } else {
      if (this.digits == null) {
        log.error("alloc digits fail");
        return;
      }

      // Oracle mode passes -84 + 214 = 130; with usingFloatingScale true, the limit applies from
      // the first stored group rather than from the point.
      boolean ret = roundScaleV3(isOracleMode() ? OB_MIN_NUMBER_SCALE + 214 : FLOATING_SCALE, true, false);
      if (ret) {
        return;
      }

      log.warn("");

      if (expCheck() != 0) {
        log.warn("exponent precision check fail");
      }
    }
  }

  private int expCheck() {
    // The integer code covers values whose group exponent is not negative and lies more than 14
    // groups from the bias (14 or more in Oracle mode); e.g. a positive value stored with exponent
    // 79 is 15 away and gets OB_INTEGER_PRECISION_OVERFLOW.
    long exp = Math.abs(exponent - EXP_ZERO);
    boolean ret =
            (sign == NEGATIVE ? EXP_ZERO >= exponent : EXP_ZERO <= exponent)
                    && (isOracleMode() ? MAX_INTEGER_EXP <= exp : MAX_INTEGER_EXP < exp);
    if (ret) {
      return OB_INTEGER_PRECISION_OVERFLOW;
    }
    ret = (MAX_DECIMAL_EXP < exp && NEGATIVE == sign) || exponent > 0 && exponent < EXP_ZERO;
    if (ret) {
      return OB_DECIMAL_PRECISION_OVERFLOW;
    }

    return OB_SUCCESS;
  }

  private boolean roundScaleV3(long scale, boolean usingFloatingScale, boolean forOracleToChar) {
    // Overload without result arrays, so the Oracle precision and scale outputs are not written.
    return roundScaleV3(scale, usingFloatingScale, forOracleToChar, null, null);
  }

  private boolean roundScaleV3(
          long scale,
          boolean usingFloatingScale,
          boolean forOracleToChar,
          short[] resPrecision,
          short[] resScale) {
    // Zero needs no rounding; both return points of this method return true.
    if (length == 0) {
      return true;
    }
    log.debug("Before round_scale_v3_");

    long digit0Len = getDigitLenV2(digits[0]);
    long exprValue = getDecodeExp();
    // integerLength is the number of groups before the point (exp + 1) and counts trailing zero
    // groups even after trimming. Example: 10^9 is stored as [1] with exp 1, so integerLength is
    // 2, validIntegerLength 1 and integerCount 1 + 9 = 10.
    long integerLength = exprValue >= 0 ? exprValue + 1 : 0;
    long validIntegerLength = length > integerLength ? integerLength : length;
    long integerCount = validIntegerLength > 0 ? digit0Len + (integerLength - 1) * DIGIT_LEN : 0;
    long validDecimalLength = length > integerLength ? length - integerLength : 0;

    // Leading all-zero decimal groups count toward decimalLength only with a fixed scale; with a
    // floating scale they are left out, so the scale is measured from the first stored group.
    long decimalLength =
            validDecimalLength
                    + ((0 == integerLength && !usingFloatingScale) ? (-exprValue - 1) : 0);
    long floatingScale = scale;
    if (isOracleMode()) {
      // Zeros between the point and the first significant digit, e.g. 2 for 0.0012, where exp is
      // -1 and the first group 1200000 has 7 digits.
      long decimalPrefixZeroCount = (0 == integerLength ? ((-exprValue - 1) + DIGIT_LEN - digit0Len) : 0);
      long validPrecision = 0;

      if (forOracleToChar) {
        validPrecision =
                (OB_MAX_NUMBER_PRECISION_INNER - (sign ^ 1))
                        - (hasDecimal() ? (decimalPrefixZeroCount > 0 ? 2 : 1) : 0);
      } else {
        // Remainder binds tighter than minus, so the budget is 40 digits when the integer digit
        // count (or the leading-zero count when there is no integer part) is even, and 39 when it
        // is odd.
        validPrecision = (OB_MAX_NUMBER_PRECISION_INNER - (0 == integerCount ? decimalPrefixZeroCount : integerCount) % 2);
      }

      long rPrecision = 0;
      long rScale = 0;
      long decimalNonZeroCount = 0;
      long decimalCount = 0;
      long tailDecimalZeroCount = 0;
      // decimalNonZeroCount runs from the first significant decimal digit to the last nonzero one:
      // for 0.0012 the group 1200000 has 5 trailing zeros, giving 9 - (9 - 7) - 5 = 2.
      if (validDecimalLength > 0) {
        long ret = digits[length - 1];
        while (ret != 0 && ret % 10 == 0) {
          ret /= 10;
          tailDecimalZeroCount++;
        }

        decimalNonZeroCount =
                (DIGIT_LEN * validDecimalLength
                        - (0 == integerLength ? (DIGIT_LEN - digit0Len) : 0)
                        - tailDecimalZeroCount);
      }
      decimalCount = (decimalLength * DIGIT_LEN - tailDecimalZeroCount);
      // With a floating scale the kept decimals are what the digit budget leaves: 11 integer
      // digits give a budget of 39 and keep 28 decimals. Without an integer part, the scale is
      // lowered only when the significant decimals exceed the budget.
      if (usingFloatingScale) {
        if (integerCount > 0) {
          floatingScale = validPrecision - integerCount;
        } else if (decimalNonZeroCount > validPrecision) {
          floatingScale =
                  Math.min(scale, decimalCount - decimalNonZeroCount + validPrecision);
        }
        rPrecision = PRECISION_UNKNOWN_YET;
        rScale = ORA_NUMBER_SCALE_UNKNOWN_YET;
      } else if (integerCount > 0) {
        if (scale > 0) {
          floatingScale = Math.min(validPrecision - integerCount, scale);
          rPrecision = Math.min(validPrecision, integerCount + decimalCount);
          rScale = floatingScale < 0 ? floatingScale : Math.min(floatingScale, decimalCount);
        } else {
          rPrecision = Math.min(validPrecision, Math.max(integerCount + scale, 0));
          rScale = Math.min(integerCount - validPrecision, scale);
        }
      } else if (decimalNonZeroCount > validPrecision) {
        floatingScale = Math.min(scale, decimalCount - decimalNonZeroCount + validPrecision);
        if (scale > 0) {
          rPrecision = Math.min(validPrecision, decimalNonZeroCount - (scale - decimalCount));
        } else {
          rPrecision = 0;
        }
        rScale = floatingScale;
      }

      // Results are written only when both arrays are supplied and, for a fixed scale, the values
      // are in range; fill0's call passes null, so this step is skipped on that path.
      if (resPrecision != null && resScale != null) {
        if (!usingFloatingScale
                && (rPrecision > validPrecision
                || rPrecision < 0
                || rScale > OB_MAX_NUMBER_SCALE
                || rScale < OB_MIN_NUMBER_SCALE)) {
          log.warn("Got invalid precision or scale on oracle mode, use builded");
        } else {
          resPrecision[0] = (short) rPrecision;
          resScale[0] = (short) rScale;
        }
      }
    } else if (usingFloatingScale && validIntegerLength > 0) {
      // Outside Oracle mode the floating scale is a total digit count, so the integer digits come
      // out of it; e.g. 11 integer digits leave 61 decimal places.
      floatingScale -= integerCount;
    }

    int digitId = OB_INVALID_INDEX;
    int powId = OB_INVALID_INDEX;

    // case 1: round inside the decimal part
    if (floatingScale > 0) {
      // Case 1 keeps roundLength full decimal groups plus one partly kept group and rounds inside
      // it. Example: floatingScale 11 with three decimal groups gives roundLength 1 and round 2.
      // One group is dropped, and the second decimal group is rounded to its first 2 digits with
      // ROUND_POWS[2] = 10^7.
      long roundLength = floatingScale / DIGIT_LEN;
      if (roundLength < decimalLength) {
        // Reached only with a fixed scale: the cut falls inside the leading zero groups, so the
        // value rounds to zero.
        if (decimalLength > validDecimalLength
                && roundLength < decimalLength - validDecimalLength) {
          setZero();
        } else {
          long round = floatingScale - roundLength * DIGIT_LEN;
          length -= (decimalLength - (roundLength + 1));
          digitId = length - 1;
          powId = (int) round;
        }
      }
    }

    // case 2: round inside the integer part
    else if (floatingScale < 0) {
      floatingScale = -floatingScale;

      // Case 2 rounds to 10^floatingScale inside the integer part. Example: a scale of -3 keeps
      // every integer group and rounds the last one with ROUND_POWS[6] = 1000, while -9 rounds
      // that whole group with ROUND_POWS[9].
      long roundLength = floatingScale / DIGIT_LEN;
      long round = floatingScale - roundLength * DIGIT_LEN;
      long roundIntegerLength = roundLength + (0 == round ? 0 : 1);
      // Rounding at more groups than the integer part has yields zero.
      if (integerLength < roundIntegerLength) {
        setZero();
      } else if (integerLength <= validIntegerLength
              || roundIntegerLength > integerLength - validIntegerLength) {
        length = (int) (integerLength - roundIntegerLength + 1);
        digitId = length - 1;
        powId = (int) (DIGIT_LEN - round);
      }
    }

    // case 3: round to an integer
    else {
      if (decimalLength == 0) { // do nothing.

      } else if (validIntegerLength > 0) { // truncate
        // Rounding to an integer uses the first decimal group as the rounding digit: powId 0
        // divides by 10^9, so a group of 500000000 or more rounds up to exactly BASE and carries.
        // Example: rounding 7.6, stored as [7, 600000000], to an integer lifts the second group to
        // 10^9, and the carry turns 7 into 8.
        length = (int) validIntegerLength;
        digitId = (int) validIntegerLength;
        powId = 0;
      } else {
        // With no integer part the value becomes one only when its first group is the first
        // decimal group and is at least 500000000, i.e. at least 0.5; setOne keeps the sign.
        long digitRound = digits[0];
        if (digitRound >= MAX_RANGE / 2 && getDecodeExp() == -1) {
          setOne();
        } else {
          setZero();
        }
      }
    }

    if (digitId == OB_INVALID_INDEX || powId == OB_INVALID_INDEX) {
      // do nothing;
    } else {
      // Half-up rounding: the residue below roundPow is removed, or, when it is at least half of
      // roundPow, the group is raised to the next multiple instead.
      long digitValue = digits[digitId];
      long roundPow = ROUND_POWS[powId];
      long residue = digitValue % roundPow;
      boolean needNormalize = false;
      if (residue >= roundPow / 2) {
        digitValue += ROUND_POWS[powId] - residue;
        digits[digitId] = (int) digitValue;
        needNormalize = digitValue == BASE;
      } else {
        digitValue = digitValue - residue;
        digits[digitId] = (int) digitValue;
        // A group rounded down to zero can leave trailing zero groups, so length is cut back to
        // the last nonzero group, or the value becomes zero.
        if (digitValue == 0) {
          long tmpDigit;
          for (tmpDigit = length - 1; tmpDigit >= 0 && 0 == digits[(int) tmpDigit]; tmpDigit--) {
          }
          if (tmpDigit < 0) {
            setZero();
          } else {
            length = (int) (tmpDigit + 1);
          }
        }
      }
      if (needNormalize) {
        // The carry moves left to the first group below 999999999 and adds 1 there; the 999999999
        // groups it passes are not rewritten but fall outside the new length, which rounds them to
        // zero.
        digitId--;
        for (; digitId >= 0; digitId--) {
          long tmpDigit = digits[digitId];
          if (tmpDigit != MAX_VALUED_DIGIT) {
            digits[digitId] = (int) (tmpDigit + 1);
            break;
          }
        }
        // Every group overflowed, so the value becomes a single 1 one group higher; a negative
        // number's stored exponent moves down because it is stored complemented. Example:
        // 999999999.6 rounded to an integer becomes [1] with group exponent 1.
        if (digitId < 0) {
          digits[0] = 1;
          length = 1;
          if (NEGATIVE == sign) {
            exponent -= 1;
          } else {
            exponent += 1;
          }
        } else {
          length = digitId + 1;
        }
      }
    }

    log.debug("Finish round precision");
    return true;
  }

  /**
   * Sets one unit group, digits [1] with group exponent 0, without changing the sign; a stored 64
   * decodes to 0 for either sign.
   */
  private void setOne() {
    if (this.digits == null) {
      log.error("Number digits is null");
      return;
    }
    this.length = 1;
    this.digits[0] = 1;
    this.exponent = EXP_ZERO;
  }

  /**
   * Zero keeps its digits array; only length, sign and exponent are reset.
   */
  private void setZero() {
    this.length = 0;
    this.sign = POSITIVE;
    this.exponent = 0;
  }
  
  private boolean hasDecimal() {
    // True when the value has digits after the point: a negative group exponent, or more groups
    // than exp + 1.
    int exp = getDecodeExp();
    return exp < 0 || (exp + 1) < length;
  }
  
  private int getDecodeExp() {

    // Packs the sign as bit 7 above the 7-bit exponent; positive values decode as exponent - 64
    // and negative ones as 64 - exponent, e.g. a negative value stored with 63 gives 1.
    short se = (short) (((sign & 1) << 7) | (exponent & 0x7F));
    return sign == POSITIVE ? (se - POSITIVE_EXP_BOUNDARY) : (NEGATIVE_EXP_BOUNDARY - se);
  }

  private long getDigitLenV2(long d) {
    // A group must be below 10^9; a larger value is logged and counts as 0 digits.
    if (d >= MAX_RANGE) {
      log.error("{} is out of range", d);
      return 0;
    }

    return obFastDigits10(d);
  }

  private long obFastDigits10(long d) {
    // Counts decimal digits by comparing with powers of ten, e.g. 45678 is at least 10^4 but below
    // 10^5, giving 5; a value of 10^12 or more adds 12 and recurses on the quotient.
    if (d < MAX_INTEGER[1]) {
      return 1;
    }
    if (d < MAX_INTEGER[2]) {
      return 2;
    }
    if (d < MAX_INTEGER[3]) {
      return 3;
    }
    if (d >= MAX_INTEGER[12]) {
      return 12 + obFastDigits10(d / MAX_INTEGER[12]);
    }
    if (d < MAX_INTEGER[8]) {
      if (d < MAX_INTEGER[6]) {
        if (d < MAX_INTEGER[4]) {
          return 4;
        }
        return d >= MAX_INTEGER[5] ? 6 : 5;
      } else {
        return d >= MAX_INTEGER[7] ? 8 : 7;
      }
    } else {
      if (d < MAX_INTEGER[10]) {
        return d >= MAX_INTEGER[9] ? 10 : 9;
      }
      return d >= MAX_INTEGER[11] ? 12 : 11;
    }
  }

  /**
   * Parses chars from i up to j as a base-10 number, multiplying by 10 as (res << 1) + (res << 3);
   * characters are assumed to be digits, e.g. '0', '4', '2' gives 42.
   */
  private int atoiPositiveUnchecked(final char[] chars, int i, int j) {
    int res = 0;
    while (i < j) {
      res = (res << 1) + (res << 3) + chars[i++] - '0';
    }
    return res;
  }

  public BigInteger murmurhash64AInternal(BigInteger hashSeed) {
    // The first hash covers one byte holding the sign in bit 7 and the exponent below it, and its
    // result seeds the hash of the digit bytes.
    int sep = this.sign << 7 | (int) this.exponent;
    hashSeed = MurmurHash.hash64ByBigInt(new byte[] {(byte) sep}, 1, hashSeed);

    // Each of the first length groups adds 4 bytes from CommonUtils.intToByteArray, so entries
    // past length never affect the hash; zero hashes an empty array.
    byte[] bytes = new byte[this.getLength() * 4];
    int destIdx = 0;
    for (int i = 0; i < this.getLength(); i++) {
      byte[] temp = CommonUtils.intToByteArray(getDigits()[i]);
      System.arraycopy(temp, 0, bytes, destIdx, 4);
      destIdx = (i + 1) * 4;
    }
    hashSeed = MurmurHash.hash64ByBigInt(bytes, bytes.length, hashSeed);
    return hashSeed;
  }

  /**
   * Computes the same hash as murmurhash64AInternal.
   */
  @Override
  public BigInteger murmurhash64A(BigInteger hashSeed) {
    int sep = this.sign << 7 | (int) this.exponent;
    hashSeed = MurmurHash.hash64ByBigInt(new byte[] {(byte) sep}, 1, hashSeed);

    byte[] bytes = new byte[this.getLength() * 4];
    int destIdx = 0;
    for (int i = 0; i < this.getLength(); i++) {
      byte[] temp = CommonUtils.intToByteArray(getDigits()[i]);
      System.arraycopy(temp, 0, bytes, destIdx, 4);
      destIdx = (i + 1) * 4;
    }
    hashSeed = MurmurHash.hash64ByBigInt(bytes, bytes.length, hashSeed);
    return hashSeed;
  }

  @Override
  public int compareTo(ObNumber o) {
    // Compares the BigDecimal inputs, not the rounded digits, so values that differ only in scale
    // compare equal; value is null after a null or unparseable input.
    return this.getValue().compareTo(o.getValue());
  }

  public boolean isOracleMode() {
    return oracleMode;
  }

  /**
   * Returns the internal array itself; only the first getLength() entries are meaningful.
   */
  public int[] getDigits() {
    return digits;
  }

  public int getLength() {
    return length;
  }

  public int getSign() {
    return sign;
  }

  public long getExponent() {
    return exponent;
  }

  public BigDecimal getValue() {
    return value;
  }
}
