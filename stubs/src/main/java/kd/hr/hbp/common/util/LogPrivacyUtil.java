// Stand-in for the Kingdee Cosmic HR platform class kd.hr.hbp.common.util.LogPrivacyUtil: masks private values
// before they are logged.
package kd.hr.hbp.common.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LogPrivacyUtil {

    private LogPrivacyUtil() {
    }

    /** A copy of the map in which the named properties that have a value read "***". */
    public static Map<Object, Object> filterPrivacyProp(Map<?, ?> values, List<String> privacyProps) {
        if (values == null) {
            return null;
        }
        Map<Object, Object> copy = new LinkedHashMap<>(values);
        for (String prop : privacyProps) {
            if (copy.get(prop) != null) {
                copy.put(prop, "***");
            }
        }
        return copy;
    }
}
