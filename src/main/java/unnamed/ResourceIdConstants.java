/*
 * Holds three consecutive integer resource id constants as static fields.
 */
package unnamed;

public abstract class ResourceIdConstants {
    public static final int firstResourceId = 2131165330;
    public static final int secondResourceId = 2131165331;
    public static final int thirdResourceId = 2131165332;
}
