// Stand-in for the Kingdee Cosmic HR platform class kd.hr.hbp.common.util.HRObjectUtils: emptiness and equality.
package kd.hr.hbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public final class HRObjectUtils {

    private HRObjectUtils() {
    }

    /**
     * Empty: null, an empty text, collection, map or array, or a Long or Integer of 0 (an id that is not set).
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        if (value instanceof Long || value instanceof Integer) {
            return ((Number) value).longValue() == 0L;
        }
        return false;
    }

    public static boolean equals(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
