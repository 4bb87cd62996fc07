// Stand-in for Firebase Auth's AuthCredential: a provider's proof of identity handed to signInWithCredential.
package com.google.firebase.auth;

public abstract class AuthCredential {

    public abstract String getProvider();

    public abstract String getSignInMethod();
}
