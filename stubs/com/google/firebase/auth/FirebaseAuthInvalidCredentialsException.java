// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a credential, link or email that was refused.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
