/*
 * Generates time-ordered 64-bit IDs and renders them as base-36 strings, optionally prefixed with
 * a domain. nextId packs milliseconds since twepoch, a 17-bit worker id and a 5-bit
 * per-millisecond sequence. It is synchronized because sequence and lastTimestamp are static state
 * shared by all callers. toString and toLong convert between numbers and text in any base up to 62
 * using the digits table.
 */
package com.veldevel.tools.migrator.common.util;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

public class ResourceIdUtils {
    public enum SystemEnum {
        /**
         * 数据库资源 id 的进制数
         */
        BINARY(2),
        OCTAL(8),
        HEX(16),
        THIRTY_TWO(32),
        THIRTY_SIX(36),
        SIXTY_TWO(62);

        private final int nCode;

        SystemEnum(int nCode) {
            this.nCode = nCode;
        }

        public int valueOf() {
            return this.nCode;
        }

        @Override
        public String toString() {
            return String.valueOf(this.nCode);
        }
    }

    /**
     * 定义转换系统进制编码
     * 最高62进制
     */
    final static char[] digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();


    /**
     * IDs count milliseconds from this epoch, shifted left by 22 bits (5 sequence bits plus 17
     * worker bits).
     */
    private static final long twepoch = 1535731200000L; // 2018-09-01 00:00:00 (UTC+8)

    /**
     * workerId有效的bit数量
     */
    private static final long workerIdBits = 17L;
    /**
     * datacenterId有效的bit数量
     */
    private final long datacenterIdBits = 5L;
    /**
     * workerId最大值
     */
    private static final long maxWorkerId = -1L ^ (-1L << workerIdBits);
    /**
     * sequence有效bit数量
     */
    private static final long sequenceBits = 5L;

    /**
     * workId向左移位
     */
    private static final long workerIdShift = sequenceBits;
    /**
     * timestamp向左移位
     */
    private static final long timestampLeftShift = sequenceBits + workerIdBits;
    /**
     * sequence最大值, 用于屏蔽ID, 同时对比
     */
    private static final long sequenceMask = -1L ^ (-1L << sequenceBits);

    private static long workerId;
    private static long sequence = 0L;
    /**
     * 最后更新ID的时间戳
     */
    private static long lastTimestamp = -1L;

    /**
     * 将数字转换为指定进制的字符串
     */
    public static String toString(long i, SystemEnum systemEnum) {
        // The 64-char buffer fits any non-negative long even in base 2, which needs at most 63
        // digits. Digits are filled in from the right end.
        int bit = 64;
        int system = systemEnum.valueOf();
        // A negative input is raised by 2^32, e.g. -1 becomes 4294967295.
        long num = i < 0 ? 0xFFFFFFFEl + i + 2 : i;
        char[] buf = new char[bit];
        int charPos = bit;
        // In base 36, 36 writes '0' and leaves 1, which the final step writes as '1', giving "10".
        // Zero yields "0".
        while ((num / system) > 0) {
            buf[--charPos] = digits[(int) (num % system)];
            num /= system;
        }
        buf[--charPos] = digits[(int) (num % system)];
        return new String(buf, charPos, (bit - charPos));
    }

    /**
     * 将其它进制转换为数字
     */
    public static long toLong(String s, SystemEnum systemEnum) {
        // Each character multiplies the running value by the base, then adds its index in digits,
        // e.g. "10" in base 36 gives 36.
        int system = systemEnum.valueOf();
        char[] buf = new char[s.length()];
        s.getChars(0, s.length(), buf, 0);
        long num = 0l;
        // Long arithmetic, since a double keeps only 53 bits of a generated id.
        for (int i = 0; i < buf.length; i++) {
            num *= system;
            for (int j = 0; j < digits.length; j++) {
                if (digits[j] == buf[i]) {
                    num += j;
                    break;
                }
            }
        }
        return num;
    }

    /**
     * 获取WorkerId
     *
     * @return long
     */
    public static long getWorkerId() {
        Thread thread = Thread.currentThread();
        long threadId = thread.getId();
        RuntimeMXBean bean = ManagementFactory.getRuntimeMXBean();
        String jvmName = bean.getName();
        // The text before '@' in the runtime name is taken as the process id. A non-numeric prefix
        // throws NumberFormatException.
        long pid = Long.valueOf(jvmName.split("@")[0]);
        return pid + threadId;
    }

    /**
     * 获取下一个ID
     *
     * @return long
     */
    public static synchronized long nextId() {
        long timestamp = timeGen();
        workerId = getWorkerId();

        // Throws instead of generating when the clock reads earlier than the last ID's timestamp.
        if (timestamp < lastTimestamp) {
            throw new RuntimeException(String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds",
                lastTimestamp - timestamp));
        }

        // The first call in a millisecond uses sequence 0, and later calls count up to 31. The
        // 33rd call wraps the sequence to 0 and spins until the next millisecond.
        if (lastTimestamp == timestamp) {
            sequence = (sequence + 1) & sequenceMask;
            if (sequence == 0) {
                timestamp = tilNextMillis(lastTimestamp);
            }
        } else {
            sequence = 0L;
        }

        // Example: one millisecond after twepoch, worker 3 and sequence 2 give (1<<22)|(3<<5)|2 =
        // 4194402.
        lastTimestamp = timestamp;
        // The worker id is masked to its 17 bits so that it cannot spill into the time bits.
        return ((timestamp - twepoch) << timestampLeftShift) | ((workerId & maxWorkerId) << workerIdShift) | sequence;
    }

    private static long tilNextMillis(long lastTimestamp) {
        long timestamp;
        timestamp = timeGen();
        while (timestamp <= lastTimestamp) {
            timestamp = timeGen();
        }
        return timestamp;
    }

    private static long timeGen() {
        return System.currentTimeMillis();
    }

    /**
     * 生成带有前缀的 ResourceId
     */
    public static String getResourceId(String domain) {
        // A null domain yields the bare base-36 ID; otherwise the result is domain, underscore,
        // then the ID.
        if (domain == null) {
            return String.format("%s", toString(nextId(), SystemEnum.THIRTY_SIX));
        } else {
            return String.format("%s_%s", domain, toString(nextId(), SystemEnum.THIRTY_SIX));
        }
    }

    /**
     * Joins domain and ID with no separator. Being an instance method, it needs a ResourceIdUtils
     * object.
     */
    public String getResourceIdWithoutUnderline(String domain) {
        if (domain == null) {
            return String.format("%s", toString(nextId(), SystemEnum.THIRTY_SIX));
        } else {
            return String.format("%s%s", domain, toString(nextId(), SystemEnum.THIRTY_SIX));
        }
    }
}
