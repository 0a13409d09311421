/*
 * Collects shared constants for CSV parsing and database work: size units, thread and page
 * defaults, status words, date-time patterns with prebuilt formatters, error-message fragments,
 * storage URI parameter keys and CSV control characters. Every field is static and is computed
 * once when the class is initialized, including values taken from the running JVM such as the
 * processor count and home directory. Nested interfaces group related values, and their fields are
 * implicitly public, static and final.
 */
package com.veldevel.tools.migrator.parser.csv;

import com.google.common.collect.Sets;

import java.time.format.DateTimeFormatter;
import java.util.Set;

public class Constants {

    /**
     * Read once at class initialization, so later changes in the processors available to the JVM
     * are not reflected here or in DEFAULT_IO_THREADS, which derives from it.
     */
    public static final int AVAILABLE_CPUS = Runtime.getRuntime().availableProcessors();

    /**
     * Read from the user.home system property once, when the class is initialized.
     */
    public static final String HOME_DIR = System.getProperty("user.home");

    public static final int ZERO_PART_LEVEL = 0;

    public static final int ONE_PART_LEVEL = 1;

    public static final int KB = 1024;

    public static final int MB = KB * KB;

    /**
     * Binary units: MB is 1,048,576 and GB is 1,073,741,824, which still fits in an int (maximum
     * 2,147,483,647); doubling GB would not, so products built on GB below use long arithmetic.
     */
    public static final int GB = MB * KB;

    public static final String MB_LITERAL = "MB";

    public static final String ROW_LITERAL = "ROW";

    public static final String WILDCARD = "*";

    /**
     * In regular-expression syntax ".*" matches any run of characters, the same set a lone "*"
     * covers in glob syntax.
     */
    public static final String NORMCARD = ".*";

    public static final String SEMICOLON = ";";

    public static final String DOUBLE_DOLLAR = "$$";

    public static final char RIGHT_BRACKETS = ')';

    public static final String DEFAULT_PLACE_HOLDER = "?";

    public static final String DOT = ".";

    public static final String DDL_SUFFIX = "-schema.sql";

    public static final String DATA_PREFIX = "data";

    public static final String LOG_PREFIX = "logs";

    public static final String FILE_PROTOCOL = "file://";

    public static final String HTTP_PROTOCOL = "http://";

    /**
     * Not final, so it can be reassigned at run time, and readers see whatever value was last
     * stored.
     */
    public static String OCEANBASE_DRIVER_CLASS = "com.veldevel.jdbc.Driver";

    public static final int MIN_PARALLEL = 3;

    public static final int MAX_PARALLEL_MACROS = 50;

    public static final String OBIDENTICAL = "_ob_identical_";

    public static final String DEFAULT_OBJECT_NAME = "CUSTOM_SQL";

    public static final String CREATE_TYPE_BODY_PREFIX = "create or replace type body";

    public static final int MAXIMUM_IO_THREADS = 32;

    /**
     * Twice the processor count, capped at MAXIMUM_IO_THREADS: 8 CPUs give 16 threads, while 24
     * CPUs give 48, which is capped to 32.
     */
    public static final int DEFAULT_IO_THREADS = Math.min(MAXIMUM_IO_THREADS, AVAILABLE_CPUS * 2);

    /**
     * 4 × 1024 = 4096.
     */
    public static final int DEFAULT_BUFFER_SIZE = 4 * KB;

    public static final int MAX_PROGRESS = 100;

    public static final int DEFAULT_SERVER_PARALLEL = 1;

    /**
     * Underscores are digit separators only; the value is 300,000, below DEFAULT_PAGE_SIZE of
     * 1,000,000.
     */
    public static final int MINIMUM_PAGE_SIZE = 300_000; // 300K

    public static final int DEFAULT_PAGE_SIZE = 1_000_000; // 1M

    public static final int DEFAULT_COMMIT_SIZE = 2000;

    public static final int DEFAULT_MAX_ERRORS = 1000;

    public static final int DEFAULT_MAX_DISCARDS = 1000;

    public static final int DEFAULT_COMPACTION_TIMEOUT = 180;

    public static final String RUNNING = "RUNNING";

    public static final String SUCCESS = "SUCCESS";

    public static final String FAILURE = "FAILURE";

    public static final String TABLE = "table";

    public static final String OB_V4 = "4.0.0.0";

    public static final String OB_V2 = "2.0.0.0";

    public static final String OB_V2250 = "2.2.50";

    public static final String OB_V3230 = "3.2.3.0";

    public static final String OB_V2270 = "2.2.70";

    public static final String OB_V2230 = "2.2.3.0";

    public static final String OB_V1479 = "1.4.79";

    public static final String WEAK_READ = "WEAK";

    /**
     * Query timeout defaults are kept as strings, not numbers.
     */
    public static final String DEFAULT_QUERY_TIMEOUT_ONE = "1";
    public static final String DEFAULT_QUERY_TIMEOUT_THREE = "3";

    public static final String DEFAULT_QUERY_TIMEOUT_FIVE = "5";

    public static final String DEFAULT_QUERY_TIMEOUT_TWENTY_FOUR = "24";

    public static final String DEFAULT_SQL_MODE = "STRICT_ALL_TABLES,NO_ZERO_IN_DATE";

    public static final String DEFAULT_OB_PROXY_ROUTE_POLICY = "follower_first";

    /**
     * Both thresholds are fractions between 0 and 1, with the slow threshold (0.75) below the
     * pause threshold (0.85).
     */
    public static final double DEFAULT_SLOW_THRESHOLD = 0.75;

    public static final double DEFAULT_PAUSE_THRESHOLD = 0.85;

    public static final String UNKNOWN_IP = "0.0.0.0";

    /**
     * 9,999,999,999 exceeds the int maximum of 2,147,483,647, so the literal needs the L suffix
     * and a long field.
     */
    public static final long MAX_TRX_TIMEOUT = 9999999999L;

    public static final long MAX_QRY_TIMEOUT = 9999999999L;

    public static final int MAX_OPEN_CURSORS = 65535;

    /**
     * The 2L makes this long multiplication: 2 × 1,073,741,824 = 2,147,483,648, one more than the
     * int maximum, so int arithmetic would overflow to a negative value.
     */
    public static final long MAX_ALLOWED_PACKET = 2L * GB;

    /**
     * 3 × 3,600,000 = 10,800,000, so the trailing note holds when the value is read as
     * milliseconds.
     */
    public static final int MAX_MERGING_TIMEOUT = 10800000; // 3hours

    /**
     * 64 × 1,048,576 = 67,108,864; the L keeps the product long.
     */
    public static final long DEFAULT_SPLITTER_SIZE = 64L * MB;

    /**
     * Refers to MemConsts._1GB declared further down, which equals GB, 1,073,741,824, as a long.
     */
    public static final long DEFAULT_ROLLOVER_SIZE = MemConsts._1GB;

    public static final double DEFAULT_READ_WRITE_RATIO = 1;

    public static final String DEFAULT_COMPAT_MODE = "mysql56";

    public static final String SAFE = "SAFE";

    public static final String DEFAULT_FILE_ENCODING = "UTF-8";

    public static final String DEFAULT_CHARACTER_SET = "utf8";

    public static final String SYS_TENANT = "sys";

    public static final String OCEANBASE_DATABASE = "oceanbase";

    public static final String FILLER_RECOGNIZER = "_FILLER";

    /**
     * Guava's Sets.newHashSet returns a mutable HashSet, so final fixes the reference but not the
     * contents; one entry has the same text as HIDDEN_PRIMARY_KEY.
     */
    public static final Set<String> HIDDEN_KEYS = Sets.newHashSet("__pk_increment", "__pk_cluster_id", "__pk_partition_id");

    /**
     * The pattern fields are not final, but each formatter is built from its pattern once during
     * class initialization, so reassigning a pattern later leaves the matching formatter
     * unchanged.
     */
    public static String DEFAULT_TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final DateTimeFormatter DEFAULT_TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_TIMESTAMP_PATTERN);

    /**
     * The TZ and LTZ patterns carry no zone letters, so these formatters print the same text as
     * the plain timestamp formatter.
     */
    public static String DEFAULT_TIMESTAMP_TZ_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final DateTimeFormatter DEFAULT_TIMESTAMP_TZ_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_TIMESTAMP_TZ_PATTERN);

    public static String DEFAULT_TIMESTAMP_LTZ_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final DateTimeFormatter DEFAULT_TIMESTAMP_LTZ_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_TIMESTAMP_LTZ_PATTERN);

    /**
     * In DateTimeFormatter patterns HH is the 0 to 23 hour and yyyy is the year of era.
     */
    public static String DEFAULT_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final DateTimeFormatter DEFAULT_DATETIME_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_DATETIME_PATTERN);

    public static String DEFAULT_TIME_PATTERN = "HH:mm:ss";

    public static final DateTimeFormatter DEFAULT_TIME_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_TIME_PATTERN);

    public static String DEFAULT_MYSQL_DATE_PATTERN = "yyyy-MM-dd";

    public static final DateTimeFormatter DEFAULT_MYSQL_DATE_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_MYSQL_DATE_PATTERN);

    public static String DEFAULT_ORACLE_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final DateTimeFormatter DEFAULT_ORACLE_DATE_FORMATTER = DateTimeFormatter.ofPattern(DEFAULT_ORACLE_DATE_PATTERN);

    /**
     * These are database format models using tokens such as HH24 and FF9, not DateTimeFormatter
     * patterns, so they stay plain strings with no formatter built from them.
     */
    public static final String DEFAULT_NLS_DATE_FORMAT = "YYYY-MM-DD HH24:MI:SS";

    public static final String DEFAULT_NLS_TIMESTAMP_FORMAT = "YYYY-MM-DD HH24:MI:SS:FF9";

    public static final String DEFAULT_NLS_TIMESTAMP_TZ_FORMAT = "YYYY-MM-DD HH24:MI:SS:FF TZR TZD";

    public static String NO_SUBFILES = "No subfiles";

    public static String FILE_NOT_FOUND = "files are not found in the path";

    /**
     * Same text as one entry of HIDDEN_KEYS, kept as its own constant.
     */
    public static final String HIDDEN_PRIMARY_KEY = "__pk_increment";

    /**
     * The value already contains inner single quotes and a comma, forming a quoted key and quoted
     * value pair.
     */
    public static final String HIDDEN_COLUMN_VISIBLE = "'hidden_column_visible', 'true'";
    public static final String MYSQL_DRC_USER = "__oceanbase_inner_drc_user";
    public static final String ORACLE_DRC_USER = "__OCEANBASE_INNER_DRC_USER";

    public interface CbsConsts {
        String DATABASE = "database.json";
    }

    /**
     * Both names begin with a dot, which marks hidden files on Unix-like systems.
     */
    public interface CheckPoint {
        String DUMP_CHECKPOINT_FILE = ".dump.ckpt";

        String LOAD_CHECKPOINT_FILE = ".load.ckpt";
    }

    public interface Arabic {

        int ZERO = 0;

        int ONE = 1;

        int TWO = 2;

        int THREE = 3;

        int FOUR = 4;
    }

    public interface Compress {

        int DEFAULT_ZLIB_COMPRESSION_LEVEL = -1; // DEFAULT_COMPRESSION is -1

        int DEFAULT_ZSTD_COMPRESSION_LEVEL = 3; // DEFAULT_COMPRESSION_LEVEL is 3

        int DEFAULT_GZIP_COMPRESSION_LEVEL = 6; // DEFAULT_COMPRESSION is -1
    }

    /**
     * Parameter keys of a storage uri.
     */
    public interface StorageUriParams {
        String STORAGE_URI_ENDPOINT_KEY = "endpoint"; // oss/s3/gcs endpoint

        String STORAGE_URI_REGION_KEY = "region"; // cos region

        /**
         * These are parameter names only; no credential values are stored here.
         */
        String STORAGE_URI_ACCESS_KEY_KEY = "access-key";

        String STORAGE_URI_SECRET_KEY_KEY = "secret-key";

        String STORAGE_URI_STORAGE_CLASS_KEY = "storage-class";

        /**
         * This key and the three file keys below name a Kerberos principal, a keytab path and
         * Hadoop configuration files for HDFS access.
         */
        String STORAGE_URI_HDFS_PRINCIPAL_KEY = "principal";

        String STORAGE_URI_HDFS_KEYTAB_PATH_KEY = "keytab-file";

        String STORAGE_URI_CORE_SITE_FILE = "core-site-file";

        String STORAGE_URI_HDFS_SITE_FILE = "hdfs-site-file";

        String STORAGE_URI_KRB5_CONF_FILE = "krb5-conf-file";
    }


    /**
     * Each value is a fragment of error-message text, with separate dialect spellings where the
     * texts differ, as the NOT_EXISTS and NOT_NULL_VIOLATION pairs show.
     */
    public interface ErrConsts {

        String NOT_EXISTS_MYSQL = "doesn't exist";

        String NOT_EXISTS_ORACLE = "does not exist";

        String UNIQUE_CONSTRAINT = "unique constraint";

        String DUPLICATE_ENTRY = "Duplicate entry";

        String OBSERVER_TIMEOUT = "-4012, Timeout"; // query is timeout

        String OPERATION_TIMEOUT = "Operation timed out"; // observer is timeout

        String TRX_IS_KILLED = "Transaction is killed";

        String TRX_ROLLBACKED = "Transaction rollbacked";

        String CONNECTION_RESET = "Connection reset";

        String NETWORK_IS_UNREACHABLE = "Network is unreachable";

        String CONNECT_TIMEOUT = "Connect timed out";

        String READ_TIMEOUT = "Read timed out";

        String RPC_SEND_ERROR = "RPC send error";

        String CONNECTION_REFUSED = "Connection refused";

        String SERVER_CLOSED_ERROR = "unexpected end of stream";

        String CANT_READ_RESPONSE = "Can not read response from server";

        String TRX_EXITING = "Transaction exiting";

        /**
         * TRX_NEED_ROLLBACK and TRX_NEEDS_ROLLBACK differ by one letter, so a substring test for
         * one does not match text containing the other.
         */
        String TRX_NEED_ROLLBACK = "transaction need rollback";

        String TRX_NEEDS_ROLLBACK = "transaction needs rollback";

        String TRX_CTX_NOT_EXIST = "Transaction context does not exist";

        String TENANT_MEMORY_LIMIT = "No memory or reach tenant memory limit";

        String INCORRECT_INTEGER_VALUE = "Incorrect integer value";

        String INVALID_NUMERIC = "Invalid numeric";

        String INCORRECT_STRING_VALUE = "Incorrect string value";

        String INCORRECT_DATETIME_VALUE = "Incorrect datetime value";

        String INCORRECT_DATE_VALUE = "Incorrect date value";

        String INCORRECT_VALUE = "Incorrect value"; // for timestamp

        String INVALID_NUMBER = "invalid number";

        String INVALID_MONTH = "not a valid month";

        String INVALID_HEX_NUMBER = "invalid hex number";

        String DATA_TOO_LONG = "Data too long for column";

        String VALUE_TOO_LARGE = "value too large for column";

        /**
         * This text is a prefix of VALUE_IS_LARGER's text, so a contains check with it also
         * matches that longer message.
         */
        String VALUE_LARGER_THAN_PRECISION = "value larger than";

        String OUT_OF_RANGE = "Out of range value for column";

        /**
         * Split with + only for line length; concatenated literals still form one constant string.
         */
        String COLUMN_COUNT_MISMATCH_AT_PARSE = "The number of columns parsed does not match the number of " +
                "columns in the table";
        String COLUMN_COUNT_MISMATCH = "Column count doesn't match value count";

        String VALUE_IS_LARGER = "value larger than specified precision allowed for this column";

        String NON_NUMERIC_CHARACTER = "a non-numeric character was found where a numeric was expected";

        String INCONSISTENT_DATATYPES = "inconsistent datatypes";

        String NO_PARTITION_FOR_VALUE = "Table has no partition for value";

        String NOT_MAP_TO_ANY_PARTITION = "inserted partition key does not map to any partition";

        String BAD_DATE_FORMAT = "date format picture ends before converting entire input string";

        String NOT_NULL_VIOLATION_MYSQL = "cannot be null";

        String NOT_NULL_VIOLATION_ORACLE = "cannot insert NULL into";

        String DATA_TRUNCATED_FOR_ARGUMENT = "Data truncated for argument";
    }

    /**
     * NULL_STRING and EMPTY_STRING are two-character texts, a backslash followed by N or E,
     * because the Java literal doubles the backslash.
     */
    public interface CsvConsts {
        /**
         * Record separator character.
         */
        char RS = (char) 30;

        /**
         * Space character
         */
        char SP = ' ';

        /**
         * Tabulator character.
         */
        char TAB = (char) 9;

        /**
         * Comma character.
         */
        char COMMA = ',';

        /**
         * Pipe character.
         */
        char PIPE = '|';

        /**
         * Empty character.
         */
        String EMPTY = "";
        /**
         * Backslash character.
         */
        char BACKSLASH = '\\';

        /**
         * Backspace character.
         */
        char BACKSPACE = (char) 8;

        /**
         * Null String
         */
        String NULL_STRING = "\\N";

        /**
         * Empty String
         */
        String EMPTY_STRING = "\\E";

        /**
         * Comment mark, equivalent with: '{@value}'.
         */
        char COMMENT = '#';

        /**
         * Carriage return character.
         */
        char CR = (char) 13;

        /**
         * Line feed.
         */
        char LF = (char) 10;

        /**
         * Form feed
         */
        char FF = (char) 12;

        /**
         * CRLF sequence.
         */
        String CRLF = "\r\n";

        /**
         * Single quote character.
         */
        Character SINGLE_QUOTE_CHAR = '\'';

        /**
         * Double quote character.
         */
        Character DOUBLE_QUOTE_CHAR = '"';

        /**
         * Constant of the 'end of stream' flag.
         */
        int END_OF_STREAM = -1;

        /**
         * Line separator character.
         */
        String LINE_SEPARATOR = "\u2028";

        /**
         * "Next line" character.
         */
        String NEXT_LINE = "\u0085";

        /**
         * "Paragraph separator" character.
         */
        String PARAGRAPH_SEPARATOR = "\u2029";

        /**
         * Undefined {@code int} constant value.
         */
        int UNDEFINED = -2;

        /**
         * Unit separator, value 31.
         */
        char US = (char) 31;

        /**
         * A one-element array holding the zero byte; array contents stay writable even in an
         * interface constant, but ASCII_NULL_STRING is decoded from it once, so later writes to
         * the array do not change that string.
         */
        byte[] ASCII_NILL = new byte[] {0x00};

        String DEFAULT_CHARSET = "UTF-8";

        /**
         * new String(byte[]) decodes with the platform default charset rather than DEFAULT_CHARSET
         * above.
         */
        String ASCII_NULL_STRING = new String(ASCII_NILL);

        /**
         * Taken from the decoded string instead of a literal, so it reflects how the default
         * charset decoded the byte.
         */
        int ASCII_NULL_LENGTH = ASCII_NULL_STRING.length();
    }

    public interface MemConsts {
        /**
         * Math.pow returns a double; 2 to the 30th is exactly representable, so the cast yields
         * 1,073,741,824, equal to GB.
         */
        long _1GB = (long) Math.pow(2, 30);

        /**
         * Long arithmetic because _1GB is long: 2,147,483,648 here, and 4,294,967,296 for _4GB.
         */
        long _2GB = 2 * _1GB;

        long _4GB = 4 * _1GB;
    }
}
