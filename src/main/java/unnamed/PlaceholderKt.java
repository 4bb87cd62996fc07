/*
 * Holds a single static method, noOp, whose body does nothing.
 */
package unnamed;

public abstract class PlaceholderKt {
    public static void noOp() {
    }
}
