/*
 * Static acquire, release and reset methods taking an int; all have empty bodies.
 */
package unnamed;

public abstract class StatusFlags {
    public static void acquire(int n) {
    }

    public static void release(int n) {
    }

    public static void reset(int n) {
    }
}
