/*
 * Listener that completes a TaskCompletionSource with an auth token once an installation entry
 * reaches a usable state, or fails the task on an exception.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

public class InstallationTokenHandler implements InstallationStateListener {

	public final InstallationUtils store;
	public final TaskCompletionSource completionSource;

	public InstallationTokenHandler(InstallationUtils store, TaskCompletionSource completionSource) {
		this.store = store;
		this.completionSource = completionSource;
	}

	@Override
	public boolean onException(Exception exception) {
		// trySetException leaves an already completed task unchanged instead of throwing.
		completionSource.trySetException(exception);
		return true;
	}

	@Override
	public boolean onStateReached(com.google.firebase.installations.local.b persistedInstallationEntry) {
		// A result is set only when k() holds and the store does not judge the token expired;
		// otherwise false is returned and the task stays pending.
		if (persistedInstallationEntry.k()
				&& !store.isAuthTokenExpired(persistedInstallationEntry)) {
			completionSource.setResult(
					InstallationTokenResult.builder()
							.setToken(persistedInstallationEntry.b())
							.setTokenExpirationTimestamp(persistedInstallationEntry.c())
							.setTokenCreationTimestamp(persistedInstallationEntry.h())
							.build());
			return true;
		}
		return false;
	}
}
