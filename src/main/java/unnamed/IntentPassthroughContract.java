/*
 * Activity-result contract whose input must be an Intent, which is launched as given, and whose
 * result pairs the result code with the returned Intent. createIntent casts its input, so a
 * non-Intent argument throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class IntentPassthroughContract extends ResultContract {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return buildIntent(context, (Intent) input);
    }

    public Intent buildIntent(Context context, Intent intent) {
        Preconditions4.checkNotNullParameter(context, "context");
        Preconditions4.checkNotNullParameter(intent, "input");
        return intent;
    }

    @Override
    public IntentResult parseResult(int resultCode, Intent intent) {
        return new IntentResult(resultCode, intent);
    }
}
