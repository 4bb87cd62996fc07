/*
 * Static helper that returns the manager's active network, or null when there is none, after a
 * Preconditions4 parameter check.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConnectivityUtilsKt {
    @Nullable
    public static final Network activeNetwork(@NotNull final ConnectivityManager connectivityManager) {
        Preconditions4.checkParameterNotNull(connectivityManager, "<this>");
        return connectivityManager.getActiveNetwork();
    }
}
