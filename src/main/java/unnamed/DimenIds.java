/*
 * Holds two int resource id constants that the static initializer assigns once.
 */
package unnamed;

public abstract class DimenIds {

    public static final int firstId;

    public static final int secondId;

    static {
        firstId = 2131165266;
        secondId = 2131165267;
    }
}
