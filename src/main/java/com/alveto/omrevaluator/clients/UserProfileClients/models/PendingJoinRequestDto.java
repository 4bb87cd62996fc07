/*
 * Pairs a PendingJoinRequest with a Teacher.MemberStatus so both travel as one serializable value;
 * both are fixed in the constructor, read through getters, and may be null.
 */
package com.alveto.omrevaluator.clients.UserProfileClients.models;

import com.alveto.omrevaluator.more.models.Teacher;

import java.io.Serializable;

public class PendingJoinRequestDto implements Serializable {
    PendingJoinRequest pendingJoinRequest;

    Teacher.MemberStatus memberStatus;

    public PendingJoinRequestDto(PendingJoinRequest pendingJoinRequest, Teacher.MemberStatus memberStatus) {
        this.pendingJoinRequest = pendingJoinRequest;
        this.memberStatus = memberStatus;
    }

    public Teacher.MemberStatus getMemberStatus() {
        return memberStatus;
    }

    public PendingJoinRequest getPendingJoinRequest() {
        return pendingJoinRequest;
    }
}
