/*
 * Gathers the numeric and string constants for this package: a zero success code, negative error
 * codes in several bands, flag, mode and type values, custom HTTP header names, content-encoding
 * names, timeouts, sizes, a key file name and a URL. Every field except IP_LIST_URL is static
 * final with a literal initializer. javac therefore inlines those values into the classes that
 * read them, and a changed value only takes effect once those readers are recompiled. IP_LIST_URL
 * is an ordinary mutable static field that is read at run time.
 */
package com.teltaria.aidlservice.internal;

public class DroiConstants {
    /**
     * Zero means success, and every ERROR_ constant below is negative, so the two sets never
     * overlap. STATE_NONE and MODE_NONE are also zero, so a bare 0 cannot tell those groups apart.
     */
    public static final int RESULT_OK = 0;
    public static final int ERROR_INTERNAL = -10000;
    public static final int ERROR_NETWORK = -10001;
    public static final int ERROR_TIMEOUT = -10002;
    public static final int ERROR_HTTP_CLIENT = -10004;
    public static final int ERROR_HTTP_SERVER = -10005;
    public static final int ERROR_PARSE = -10006;
    public static final int ERROR_CANCELLED = -10007;
    /**
     * Four-digit codes from -1001 to -1100, kept apart from the five-digit band above.
     */
    public static final int ERROR_AUTH_FAILED = -1001;
    public static final int ERROR_ACCOUNT_LOCKED = -1002;
    public static final int ERROR_NOT_FOUND = -1003;
    public static final int ERROR_SERVER_BUSY = -1004;
    public static final int ERROR_QUOTA_EXCEEDED = -1005;
    public static final int ERROR_INVALID_TOKEN = -1006;
    public static final int ERROR_CODE_MINUS_1007 = -1007;
    public static final int ERROR_PERMISSION_DENIED = -1008;
    public static final int ERROR_CONFLICT = -1009;
    public static final int ERROR_RATE_LIMITED = -1010;
    public static final int ERROR_INVALID_FORMAT = -1011;
    public static final int ERROR_FILE_TOO_LARGE = -1012;
    public static final int ERROR_UNSUPPORTED = -1013;
    public static final int ERROR_DUPLICATE = -1014;
    public static final int ERROR_INVALID_STATE = -1015;
    public static final int ERROR_LIMIT_REACHED = -1016;
    public static final int ERROR_ACCESS_DENIED = -1017;
    public static final int ERROR_STORAGE = -1018;
    public static final int ERROR_DATABASE = -1019;
    public static final int ERROR_SYNC = -1030;
    public static final int ERROR_UNKNOWN_SERVER = -1099;
    public static final int ERROR_MAINTENANCE = -1100;
    /**
     * A third band, starting at -10201, below the -10000 to -10007 band.
     */
    public static final int ERROR_UPLOAD_FAILED = -10201;
    public static final int ERROR_DOWNLOAD_FAILED = -10202;
    public static final int ERROR_CHECKSUM = -10203;
    public static final int ERROR_SIGNATURE = -10211;
    public static final int ERROR_DECRYPT = -10212;
    /**
     * FLAG_SUCCESS and FLAG_ENABLED are both 1, so a single switch cannot use both as case labels.
     * The value 1 is also shared with RETRY_ONCE, MODE_SINGLE, TYPE_ONE and API_VERSION.
     */
    public static final int FLAG_SUCCESS = 1;
    public static final int FLAG_ENABLED = 1;
    public static final int FLAG_SECOND = 2;
    public static final int STATE_NONE = 0;
    public static final int ERROR_CODE_MINUS_1 = -1;
    public static final int ERROR_CODE_MINUS_2 = -2;
    public static final int ERROR_CODE_MINUS_3 = -3;
    public static final int ERROR_CODE_MINUS_4 = -4;
    public static final int ERROR_CODE_MINUS_5 = -5;
    public static final int ERROR_CODE_MINUS_6 = -6;
    public static final int ERROR_CODE_MINUS_7 = -7;
    public static final int ERROR_CODE_MINUS_8 = -8;
    public static final int ERROR_CODE_MINUS_9 = -9;
    public static final int ERROR_CODE_MINUS_10 = -10;
    public static final int ERROR_CODE_MINUS_11 = -11;
    public static final int ERROR_CODE_MINUS_12 = -12;
    public static final int ERROR_CODE_MINUS_13 = -13;
    public static final int ERROR_CODE_MINUS_14 = -14;
    public static final int ERROR_CODE_MINUS_21 = -21;
    public static final int ERROR_CODE_MINUS_22 = -22;
    public static final int ERROR_CODE_MINUS_23 = -23;
    public static final int ERROR_CODE_MINUS_99 = -99;
    public static final String DROI_PREFIX = "Droi";
    public static final String GZIP_ENCODING = "gzip";
    /**
     * Written out as its own literal, so changing DROI_PREFIX or GZIP_ENCODING does not change
     * this value.
     */
    public static final String DROI_GZIP_ENCODING = "Droi-gzip";
    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    /**
     * HTTP treats header names as case-insensitive, so lookups by these names need to compare
     * ignoring case.
     */
    public static final String HEADER_DROI_ID = "X-Droi-ID";
    public static final String HEADER_DROI_STATUS = "X-Droi-Status";
    public static final String HEADER_DROI_OTP = "X-Droi-Otp";
    public static final String HEADER_DROI_TIMESTAMP = "X-Droi-TS";
    public static final String HEADER_DROI_ZC = "X-Droi-ZC";
    public static final String HEADER_API_KEY = "X-Droi-Api-Key";
    public static final String HEADER_DRID = "Drid";
    public static final String VALIDATE_PATH = "/validate";
    public static final int API_VERSION = 1;
    /**
     * Java bytes are signed, so a byte widened to int must be masked with 0xFF before it is
     * compared with a value in the 0 to 255 range.
     */
    public static final byte MAGIC_BYTE = -94;
    public static final int RETRY_ONCE = 1;
    /**
     * Millisecond values: one second and five seconds.
     */
    public static final int SHORT_TIMEOUT_MS = 1000;
    public static final int LONG_TIMEOUT_MS = 5000;
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final String KEY_FILE_NAME = "droi.key";
    public static final int BLOCK_SIZE = 16;
    public static final int HEADER_LENGTH = 4;

    /**
     * Not final, so any code can reassign it at run time. Without volatile, a write on one thread
     * has no guaranteed visibility to reads on another thread.
     */
    public static String IP_LIST_URL = "http://175.25.22.149:18080/v2/ip_list";
}
