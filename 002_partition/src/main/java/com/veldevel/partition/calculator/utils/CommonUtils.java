package com.veldevel.partition.calculator.utils;

import com.veldevel.partition.calculator.constants.Constants;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless helpers; every method is static and the class cannot be instantiated.
 */
public final class CommonUtils {
  private static final Logger log = LoggerFactory.getLogger(CommonUtils.class);

  private CommonUtils() {}

  /**
   * Determine whether the IP is valid
   *
   * @param ip
   * @return
   */
  public static boolean isIpValid(String ip) {
    return StringUtils.isNotBlank(ip) && Constants.IP_PATTERN.matcher(ip).matches();
  }

  /**
   * Binary search for the index of the first element greater than the key
   *
   * @param list
   * @param key
   * @param <T>
   * @return
   */
  public static <T extends Comparable<? super T>> int upperBound(List<T> list, T key) {
    // The list must be sorted ascending by compareTo. An empty list returns 0. Example: [1, 3, 5,
    // 7] with key 3 probes index 1 (3, not greater), then index 2 (5, greater), and returns 2.
    int first = 0;
    int len = list.size() - 1;
    int half = 0;
    int middle = 0;

    while (len > 0) {
      half = len >> 1;
      middle = first + half;

      T middleValue = list.get(middle);
      if (middleValue.compareTo(key) > 0) {
        len = half;
      } else {
        first = middle + 1;
        len = len - half - 1;
      }
    }
    return first;
  }

  /**
   * * Random
   *
   * @param min
   * @param max
   * @return
   */
  public static int randomInt(int min, int max) {
    // max must be positive unless both bounds are zero, because nextInt(bound) rejects a bound of
    // zero or less.
    if (min > max) {
      throw new IllegalArgumentException(
          "The min value: " + min + " is greater than max value: " + max);
    }
    if (min == max && max == 0) {
      return 0;
    }
    return ThreadLocalRandom.current().nextInt(max) % (max - min + 1) + min;
  }

  /**
   * Is it a virtual address
   *
   * @param ip
   * @param port
   * @return
   */
  public static boolean isVirtualAddr(String ip, Long port) {
    return "0.0.0.0".equals(ip.trim()) && 0L == port.longValue();
  }

  /**
   * Short to ByteArray
   *
   * @param i
   * @return
   */
  public static byte[] shortToByteArray(short i) {
    // Little-endian: the lowest byte comes first, so 0x0102 gives {0x02, 0x01}. The int and long
    // variants use the same order.
    return new byte[] {(byte) (i & 0xFF), (byte) (i >> 8 & 0xFF)};
  }

  /**
   * Int to ByteArray
   *
   * @param i
   * @return
   */
  public static byte[] intToByteArray(int i) {
    return new byte[] {
      (byte) (i & 0xFF),
      (byte) (i >> 8 & 0xFF),
      (byte) (i >> 16 & 0xFF),
      (byte) (i >> 24 & 0xFF)
    };
  }

  /**
   * Long to ByteArray
   *
   * @param l
   * @return
   */
  public static byte[] longToByteArray(long l) {
    return new byte[] {
      (byte) (l & 0xFF),
      (byte) (l >> 8 & 0xFF),
      (byte) (l >> 16 & 0xFF),
      (byte) (l >> 24 & 0xFF),
      (byte) (l >> 32 & 0xFF),
      (byte) (l >> 40 & 0xFF),
      (byte) (l >> 48 & 0xFF),
      (byte) (l >> 56 & 0xFF)
    };
  }

  /**
   * Remove blank characters of tails
   *
   * @param input
   * @return Returns the string with the tail removed
   */
  public static String trimTrailingWhitespace(String input) {

    if (input == null || input.length() == 0) {
      return input;
    }

    int index = input.length() - 1;
    int origin = index;
    while (index > -1 && Character.isWhitespace(input.charAt(index))) {
      index--;
    }

    // The same instance is returned when there is nothing to trim. An all-whitespace input leaves
    // index at -1 and yields "".
    return origin == index ? input : input.substring(0, index + 1);
  }

  /**
   * Current timestamp, microsecond
   *
   * @return
   */
  public static long getCurrentTimeUs() {
    // Only millisecond precision: the last three digits are always zero.
    return System.currentTimeMillis() * 1000;
  }

  /**
   * Parse the date, for example: "2019-09-13 00:00:00" String to date
   *
   * @param value
   * @return
   */
  public static Date toDate(@NonNull String value) {
    // Lombok's @NonNull makes a null value throw NullPointerException. A string that matches none
    // of the patterns returns null after a warning.
    try {
      java.util.Date date = DateUtils.parseDate(value, Constants.DEFAULT_PARSE_PATTERNS);
      return new Date(date.getTime());
    } catch (ParseException e) {
      log.warn("Parse date: {} failed. Error: {}", value, e.getMessage());
      return null;
    }
  }

  /**
   * Parse the timestamp, for example: "2019-09-13 00:00:00" String to timestamp
   *
   * @param value
   * @return
   */
  public static Timestamp toTimestamp(@NonNull String value) {
    try {
      // Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...]; anything else returns null.
      return Timestamp.valueOf(value);
    } catch (Exception e) {
      log.warn("Parse timestamp: {} failed. Error: {}", value, e.getMessage());
      return null;
    }
  }

  /**
   * Parse the time
   *
   * @param value
   * @return
   */
  public static Time toTime(@NonNull String value) {
    try {
      // Time.valueOf accepts only hh:mm:ss; anything else returns null.
      return Time.valueOf(value);
    } catch (Exception e) {
      log.warn("Parse time: {} failed. Error: {}", value, e.getMessage());
      return null;
    }
  }
}
