// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.utils.StringUtils: string tests.
package kd.bos.dataentity.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
