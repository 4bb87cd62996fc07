package unnamed;

import java.util.Locale;

/**
 * Static convenience methods for preconditions.
 */
public abstract class Preconditions3 {

    /**
     * Throws an IllegalArgumentException if the expression is false
     * @param expression condition to test.
     * @param errorMessageTemplate format string for the error message
     * @param errorMessageArgs variables for the format string.
     */
    public static void checkArgument(final boolean expression,
                                     final String errorMessageTemplate,
                                     final Object... errorMessageArgs) {
        // The message is formatted only on failure. It uses the default locale, unlike
        // requireNonNullFormatted.
        if (!expression) {
            throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }

    @SuppressWarnings("Java9ObjectRequireNonNull")
    public static Object requireNonNull(Object value) {
        // Returns the value so the check can sit inside an assignment.
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static Object requireNonNull(Object value, Object message) {
        if (value == null) {
            // A null message gives the text "null".
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    public static Object requireNonNullFormatted(Object value,
                                                 String message,
                                                 Object... messageArgs) {
        if (value == null) {
            // Locale.US keeps digits and separators the same whatever the device locale.
            throw new NullPointerException(String.format(Locale.US, message, messageArgs));
        }
        return value;
    }

}
