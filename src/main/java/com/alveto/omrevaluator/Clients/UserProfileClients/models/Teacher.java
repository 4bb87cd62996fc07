/*
 * Holds a member's role, email, display name, membership status and user id as a plain
 * serializable object whose public fields can be read or written directly or through the matching
 * getters and setters.
 */
package com.alveto.omrevaluator.Clients.UserProfileClients.models;

import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;

import java.io.Serializable;

/**
 * Organization member. The constructor sets only role and email; displayName, memberStatus and
 * userId stay null until set.
 */
public class Teacher implements Serializable {
    public String displayName;
    public UserRole userRole;
    public String emailId;
    /**
     * No default status is applied, so callers must handle null until a status is assigned.
     */
    public MemberStatus memberStatus;
    public String userId;

    /**
     * Neither argument is checked, so a null role or email is stored as given.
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
     * Membership states, also used by PendingJoinRequestDto.
     */
    public enum MemberStatus {
        /**
         * Declaration order fixes each ordinal, REQUEST_SENT being 0 and EXPIRED 5, so reordering
         * changes ordinal() and compareTo results.
         */
        REQUEST_SENT,
        PENDING,
        ACCEPTED,
        REJECTED,
        LEFT,
        EXPIRED
    }
}
