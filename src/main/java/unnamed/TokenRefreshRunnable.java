/*
 * Holds a tenant id, which checkNotEmpty rejects when empty. Each run gets FirebaseAuth for the
 * app that TenantAuthUtil returns for that id. Only when e() is non-null does it start the task
 * from c(true), log the start and attach a TokenRefreshFailureListener built with this runnable.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public final class TokenRefreshRunnable implements Runnable {
    public final String tenantId;
    public final AuthLogger owner;

    public TokenRefreshRunnable(AuthLogger authInstance, String tenantId) {
        owner = authInstance;
        this.tenantId = Preconditions.checkNotEmpty(tenantId);
    }

    @Override
    public final void run() {
        FirebaseAuth auth = FirebaseAuth.getInstance(TenantAuthUtil.getApp(tenantId));
        if (auth.e() != null) {
            Task task = auth.c(true);
            AuthLogger.getLogger().v("Token refreshing started");
            task.addOnFailureListener(new TokenRefreshFailureListener(this));
        }
    }
}
