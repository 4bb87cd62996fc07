/*
 * Static argument, state and null checks that throw a standard exception with the given message
 * when the condition fails.
 */
package unnamed;

public abstract class Preconditions2 {

    public static void checkArgument(boolean argumentCondition, String exceptionMessage) {
        if (!argumentCondition) {
            throw new IllegalArgumentException(exceptionMessage);
        }
    }

    public static Object requireNonNullValue(Object value) {
        // Calling getClass on null throws a NullPointerException with no message, which makes this
        // a null check without a message.
        value.getClass();
        return value;
    }

    public static Object requireNonNullWithMessage(Object value, String exceptionMessage) {
        if (value == null) {
            throw new NullPointerException(exceptionMessage);
        } else {
            return value;
        }
    }

    public static void checkState(boolean stateCondition, String exceptionMessage) {
        if (!stateCondition) {
            throw new IllegalStateException(exceptionMessage);
        }
    }
}
