// Stand-in for the Kingdee Cosmic HR platform class kd.hr.hbp.common.util.HRStringUtils: null-safe string helpers.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public final class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    /** Splits on any of the separator characters, dropping empty parts (null for null). */
    public static String[] split(String value, String separatorChars) {
        return StringUtils.split(value, separatorChars);
    }

    /** Splits on one separator character, dropping empty parts. */
    public static String[] split(String value, char separatorChar) {
        return StringUtils.split(value, separatorChar);
    }

    /** The value as text, or the default when it is null. */
    public static String cnulls(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static boolean startsWithIgnoreCase(String value, String prefix) {
        return StringUtils.startsWithIgnoreCase(value, prefix);
    }
}
