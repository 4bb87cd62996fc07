/*
 * Static helpers built on java.util.Objects for null-aware equality and hashing, plus a null check
 * and a toString that falls back to a default value.
 */
package unnamed;

import java.util.Objects;

public abstract class ObjectUtils {
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hashAll(Object... values) {
        return Objects.hash(values);
    }

    /**
     * Calls getClass() on t, so a null argument throws NullPointerException before anything is
     * returned.
     */
    public static <T> T requireNonNullClass(T t) {
        t.getClass();
        return t;
    }

    public static <T> T requireNonNullWithMessage(T t, String message) {
        if (t == null) {
            throw new NullPointerException(message);
        }
        return t;
    }

    public static String toStringOrDefault(Object obj, String defaultValue) {
        return obj != null ? obj.toString() : defaultValue;
    }
}
