// Stand-in for Firebase Authentication: email-link sign-in against accounts kept on this machine (no network, no Google accounts).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Properties;

/**
 * Keeps its "server" state under the folder of the system property stubs.data.dir (default:
 * java.io.tmpdir/omr-stubs), in auth/: accounts.properties (email to uid, uid to display name),
 * links.properties (one-time codes not yet used) and outbox/, where each sign-in link "sent" to an
 * address is written as the single line of outbox/&lt;email&gt;.txt. The signed-in user lives as long
 * as the process.
 */
public class FirebaseAuth {

    /** Email sign-in links stay valid this long, as the real ones do. */
    private static final long LINK_VALID_MILLIS = 6 * 60 * 60 * 1000L;
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    /**
     * The real getInstance throws IllegalStateException when the default FirebaseApp has not been
     * initialized, but this stub never needs or checks an app.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    /**
     * Unlike the real signOut, this tells no auth-state or ID-token listeners, since this stub
     * keeps none.
     */
    public void signOut() {
        currentUser = null;
    }

    /**
     * Issues a one-time code for the address and "emails" the link: settings' URL with
     * mode=signIn, oobCode and lang added to its query, written to auth/outbox/&lt;email&gt;.txt.
     */
    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings actionCodeSettings) {
        checkNotEmpty(email, "email");
        if (actionCodeSettings == null) {
            throw new NullPointerException("actionCodeSettings cannot be null");
        }
        if (!actionCodeSettings.canHandleCodeInApp()) {
            throw new IllegalArgumentException("You must set canHandleCodeInApp in your ActionCodeSettings to true for Email-Link Sign-in.");
        }
        if (!email.trim().matches("[^@\\s]+@[^@\\s]+")) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                    "The email address is badly formatted."));
        }
        String normalized = normalize(email);
        String code = randomString(32);
        String url = actionCodeSettings.getUrl();
        // A real link points at the project's auth action handler and carries this URL as
        // continueUrl. Here the code goes into the settings URL itself, so the outbox link opens
        // that URL directly.
        String link = url + (url.contains("?") ? "&" : "?") + "mode=signIn&oobCode=" + code + "&lang=en";
        try {
            synchronized (FirebaseAuth.class) {
                Properties links = load("links.properties");
                links.setProperty(code, (System.currentTimeMillis() + LINK_VALID_MILLIS) + " " + normalized);
                save(links, "links.properties");
                File outbox = new File(authDir(), "outbox");
                outbox.mkdirs();
                File mail = new File(outbox, normalized.replaceAll("[^A-Za-z0-9@._+-]", "_") + ".txt");
                try (OutputStream out = new FileOutputStream(mail)) {
                    out.write((link + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            return Tasks.forException(new FirebaseException("Could not send the sign-in link: " + e.getMessage(), e));
        }
        // The real client completes this task only after a server call, but Tasks.forResult
        // returns a task that is already complete.
        return Tasks.forResult(null);
    }

    public boolean isSignInWithEmailLink(String link) {
        return "signIn".equals(queryParameter(link, "mode")) && queryParameter(link, "oobCode") != null;
    }

    /**
     * Signs in the address the link's code was issued for. A code works once, within its validity,
     * and only with the same address (case is ignored). The account is created on first sign-in.
     */
    public Task<AuthResult> signInWithEmailLink(String email, String emailLink) {
        checkNotEmpty(email, "email");
        checkNotEmpty(emailLink, "emailLink");
        String code = isSignInWithEmailLink(emailLink) ? queryParameter(emailLink, "oobCode") : null;
        String normalized = normalize(email);
        FirebaseUser user;
        try {
            synchronized (FirebaseAuth.class) {
                Properties links = load("links.properties");
                String entry = code == null ? null : links.getProperty(code);
                if (entry == null || Long.parseLong(entry.substring(0, entry.indexOf(' '))) < System.currentTimeMillis()) {
                    if (entry != null) {
                        links.remove(code);
                        save(links, "links.properties");
                    }
                    return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_ACTION_CODE",
                            "The action code is invalid. This can happen if the code is malformed, expired, or has already been used."));
                }
                if (!entry.substring(entry.indexOf(' ') + 1).equals(normalized)) {
                    return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                            "The email provided does not match the sign-in email address."));
                }
                links.remove(code);
                save(links, "links.properties");

                Properties accounts = load("accounts.properties");
                String uid = accounts.getProperty("uid." + normalized);
                if (uid == null) {
                    uid = randomString(28);
                    accounts.setProperty("uid." + normalized, uid);
                    save(accounts, "accounts.properties");
                }
                user = new FirebaseUser(this, uid, normalized, accounts.getProperty("name." + uid));
            }
        } catch (IOException e) {
            return Tasks.forException(new FirebaseException("Could not sign in: " + e.getMessage(), e));
        }
        currentUser = user;
        final FirebaseUser signedIn = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return signedIn;
            }
        });
    }

    /** There is no identity provider here to verify a credential, so this always fails. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null) {
            throw new NullPointerException("credential cannot be null");
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "The supplied auth credential cannot be verified: no " + credential.getProvider() + " accounts are available here."));
    }

    Task<Void> updateProfile(FirebaseUser user, UserProfileChangeRequest request) {
        if (request == null) {
            throw new NullPointerException("request cannot be null");
        }
        if (request.isDisplayNameSet()) {
            try {
                synchronized (FirebaseAuth.class) {
                    Properties accounts = load("accounts.properties");
                    if (request.getDisplayName() == null) {
                        accounts.remove("name." + user.getUid());
                    } else {
                        accounts.setProperty("name." + user.getUid(), request.getDisplayName());
                    }
                    save(accounts, "accounts.properties");
                }
            } catch (IOException e) {
                return Tasks.forException(new FirebaseException("Could not update the profile: " + e.getMessage(), e));
            }
            user.setDisplayName(request.getDisplayName());
        }
        return Tasks.forResult(null);
    }

    private static String queryParameter(String link, String name) {
        if (link == null) {
            return null;
        }
        try {
            String query = new URI(link).getRawQuery();
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                    String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    return value.isEmpty() ? null : value;
                }
            }
        } catch (URISyntaxException | UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    private static String normalize(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static void checkNotEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null: " + name);
        }
    }

    private static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }

    private static File authDir() {
        String base = System.getProperty("stubs.data.dir", System.getProperty("java.io.tmpdir") + File.separator + "omr-stubs");
        return new File(base, "auth");
    }

    private static Properties load(String name) throws IOException {
        Properties properties = new Properties();
        File file = new File(authDir(), name);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    private static void save(Properties properties, String name) throws IOException {
        File dir = authDir();
        dir.mkdirs();
        File tmp = new File(dir, name + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            properties.store(out, null);
        }
        if (!tmp.renameTo(new File(dir, name))) {
            throw new IOException("Could not write " + name);
        }
    }
}
