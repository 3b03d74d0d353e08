// Stand-in for the Kingdee Cosmic class kd.bos.orm.util.Assert: argument checks that throw IllegalArgumentException.
package kd.bos.orm.util;

public final class Assert {

    private Assert() {
    }

    public static void isTrue(boolean condition) {
        isTrue(condition, "[Assertion failed] - this expression must be true");
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNull(Object value) {
        notNull(value, "[Assertion failed] - this argument is required; it must not be null");
    }

    public static void notNull(Object value, String message) {
        isTrue(value != null, message);
    }

    public static void hasText(String value, String message) {
        isTrue(value != null && !value.trim().isEmpty(), message);
    }
}
