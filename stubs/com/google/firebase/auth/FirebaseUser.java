// Stand-in for Firebase Auth's FirebaseUser: the signed-in account (uid, email, display name) and its ID tokens.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseUser {

    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    /** A cached token this close to its expiry is replaced, as the real client does. */
    private static final long REFRESH_MARGIN_SECONDS = 300;

    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    private volatile String displayName;
    private String idToken;
    private long idTokenExpiry;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String displayName) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The token is an unsigned JWT ("alg":"none") whose payload names this user: sub and user_id
     * hold the uid, with email, iat and exp (one hour). A cached token is reused until five
     * minutes before it expires, unless forceRefresh is set.
     */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        if (forceRefresh || idToken == null || now >= idTokenExpiry - REFRESH_MARGIN_SECONDS) {
            idTokenExpiry = now + TOKEN_LIFETIME_SECONDS;
            idToken = mintIdToken(now, idTokenExpiry);
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        return auth.updateProfile(this, request);
    }

    private String mintIdToken(long issuedAt, long expiresAt) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("iss", "stubs.firebase.auth");
        payload.addProperty("sub", uid);
        payload.addProperty("user_id", uid);
        payload.addProperty("email", email);
        payload.addProperty("iat", issuedAt);
        payload.addProperty("exp", expiresAt);
        return base64Url(header.toString()) + "." + base64Url(payload.toString()) + ".";
    }

    private static String base64Url(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
