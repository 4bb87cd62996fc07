/*
 * Implements View.OnUnhandledKeyEventListener; the constructor takes a compat listener argument
 * and keeps no reference to it.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyEventHandler implements View.OnUnhandledKeyEventListener {

    public UnhandledKeyEventHandler(ViewCompat.OnUnhandledKeyEventListenerCompat listener) {
    }

    @Override // android.view.View.OnUnhandledKeyEventListener
    public final boolean onUnhandledKeyEvent(View view, KeyEvent keyEvent) {
        throw null;
    }
}
