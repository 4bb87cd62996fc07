package com.alveto.omrevaluator.clients.SyncClients.Models;

import com.alveto.omrevaluator.more.models.Teacher;
import com.alveto.omrevaluator.serializable.SharedType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * How a synced exam is shared, as the server keeps it: its cloud id, its owner, the sharing type,
 * the teachers it is shared with and whether sheet images are synced.
 */
public class SharedExamDetailsDto implements Serializable {
    Long examId;
    String userId;
    String ownerEmail;
    SharedType sharedType;
    ArrayList<Teacher> teachers;
    boolean syncImages;

    public Long getExamId() {
        return examId;
    }

    public String getUserId() {
        return userId;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public SharedType getSharedType() {
        return sharedType;
    }

    public ArrayList<Teacher> getTeachers() {
        return teachers;
    }

    public boolean isSyncImages() {
        return syncImages;
    }
}
