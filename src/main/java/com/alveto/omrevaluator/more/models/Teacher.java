/*
 * Holds one member's email, display name, role, membership status and user id as a Serializable
 * object, with plain getters and setters and no checks on any value.
 */
package com.alveto.omrevaluator.more.models;

import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;

import java.io.Serializable;

public class Teacher implements Serializable {
    String emailId;
    String displayName;
    UserRole userRole;
    MemberStatus memberStatus;
    String userId;

    /**
     * Only the role and the email are set here, so the display name, the member status and the
     * user id stay null until their setters are called.
     */
    public Teacher(UserRole userRole, String emailId) {
        this.userRole = userRole;
        this.emailId = emailId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmailId() {
        return emailId;
    }

    public MemberStatus getMemberStatus() {
        return memberStatus;
    }

    public String getUserId() {
        return userId;
    }

    public UserRole getUserRole() {
        return userRole;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setMemberStatus(MemberStatus memberStatus) {
        this.memberStatus = memberStatus;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserRole(UserRole userRole) {
        this.userRole = userRole;
    }

    /**
     * Six status constants; nothing in this class moves a member from one status to another, so
     * any order of changes is up to the callers.
     */
    public enum MemberStatus implements Serializable {
        REQUEST_SENT,PENDING, ACCEPTED, REJECTED, LEFT, EXPIRED
    }
}
