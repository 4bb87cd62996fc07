/*
 * Exposes a static cancelRequest that passes the cancellation signal and cancel action straight to
 * the inherited static b(...); the nested Companion holds no state and is created once.
 */
package unnamed;

import android.os.CancellationSignal;

import androidx.credentials.playservices.controllers.b;

public abstract class CredentialCancelController extends b {
    public static final Companion companion = new Companion(null);

    public static final void cancelRequest(CancellationSignal cancellationSignal, CancelAction onCancel) {
        b.b(cancellationSignal, onCancel);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }
}
