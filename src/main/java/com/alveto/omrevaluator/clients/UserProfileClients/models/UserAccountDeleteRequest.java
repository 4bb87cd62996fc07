/*
 * Records an account deletion request with the user's uid, email, the time it was requested and a
 * deleted flag; every field can be changed later through its setter.
 */
package com.alveto.omrevaluator.clients.UserProfileClients.models;

import java.io.Serializable;

public class UserAccountDeleteRequest implements Serializable {

    String uid;
    String email;
    long requestedOn;
    boolean deleted;

    /**
     * requestedOn arrives as an int and is widened into the long field, so values outside the int
     * range can only be stored through setRequestedOn.
     */
    public UserAccountDeleteRequest(String uid, String email, int requestedOn, boolean deleted) {
        this.uid = uid;
        this.email = email;
        this.requestedOn = requestedOn;
        this.deleted = deleted;
    }

    public String getEmail() {
        return email;
    }

    public long getRequestedOn() {
        return requestedOn;
    }

    public String getUid() {
        return uid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRequestedOn(long requestedOn) {
        this.requestedOn = requestedOn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
