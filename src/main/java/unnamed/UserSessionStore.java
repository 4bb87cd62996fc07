/*
 * Finds an AccountRecord by a string key and reports whether a user is logged in.
 */
package unnamed;

public interface UserSessionStore {
    AccountRecord findAccount(String str);

    boolean isLoggedIn();
}
