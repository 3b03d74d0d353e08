// Stand-in for the Kingdee platform class kd.bos.armor.core.util.AssertUtil: argument checks.
package kd.bos.armor.core.util;

public class AssertUtil {

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
