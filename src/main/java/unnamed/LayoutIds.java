/*
 * Holds the Android resource ids of the primary and secondary banner holder views.
 */
package unnamed;

public abstract class LayoutIds {

  public static final int primaryId = R.id.firebase_in_app_message_banner_holder_primary;

  public static final int secondaryId = R.id.firebase_in_app_message_banner_holder_secondary;
}
