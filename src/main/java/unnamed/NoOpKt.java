/*
 * Holds one static method whose body does nothing.
 */
package unnamed;

public abstract class NoOpKt {
    public static void noOp() {
    }
}
