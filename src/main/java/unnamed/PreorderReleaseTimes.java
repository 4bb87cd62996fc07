/*
 * Checks that the JSON has both preorder long fields and throws JSONException otherwise; the
 * values are not kept.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreorderReleaseTimes {

    public PreorderReleaseTimes(final JSONObject json) throws JSONException {
        json.getLong("preorderReleaseTimeMillis");
        json.getLong("preorderPresaleEndTimeMillis");
    }
}
