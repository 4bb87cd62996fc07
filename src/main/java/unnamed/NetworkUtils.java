/*
 * Reports whether the active network is metered, using the given ConnectivityManager.
 */
package unnamed;

import android.net.ConnectivityManager;

public abstract class NetworkUtils {
    public static boolean isMetered(ConnectivityManager cm) {
        return cm.isActiveNetworkMetered();
    }
}
