// Stand-in for Firebase Cloud Messaging: hands out this installation's registration token (no server, no messages arrive).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static FirebaseMessaging instance;

    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The token is made once per process and then returned unchanged. */
    public synchronized Task<String> getToken() {
        if (token == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 163; i++) {
                sb.append(i == 22 ? ':' : TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
            }
            token = sb.toString();
        }
        return Tasks.forResult(token);
    }
}
