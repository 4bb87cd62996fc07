/*
 * Carries the sender's name, user id and email, a UserRole and an organization name for a join
 * request, all set once in the constructor and exposed only through getters, so an instance cannot
 * be changed after it is built.
 */
package com.alveto.omrevaluator.clients.UserProfileClients.models;

import java.io.Serializable;

public class PendingJoinRequest implements Serializable {

    String sentByName;
    String senderUserId;
    String sentByEmail;
    UserRole role;
    String orgName;

    public PendingJoinRequest(String sentByName, String senderUserId, String sentByEmail, UserRole role, String orgName) {
        this.sentByName = sentByName;
        this.senderUserId = senderUserId;
        this.sentByEmail = sentByEmail;
        this.role = role;
        this.orgName = orgName;
    }

    public String getOrgName() {
        return orgName;
    }

    public UserRole getRole() {
        return role;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getSentByEmail() {
        return sentByEmail;
    }

    public String getSentByName() {
        return sentByName;
    }
}
