/*
 * Serializable request body describing how an exam is shared: its cloud id, sharing mode, teacher
 * list and image-sync flag. It has no constructor, so every reference field stays null and
 * syncImages stays false until a setter runs. SharedExamSyncClient turns it into JSON with Gson.
 * After a good reply, that client uses the exam id and shared type to update the local template.
 */
package com.alveto.omrevaluator.clients.SyncClients.Models;

import com.alveto.omrevaluator.more.models.Teacher;
import com.alveto.omrevaluator.serializable.SharedType;

import java.io.Serializable;
import java.util.ArrayList;

public class SharedExamPartial implements Serializable {
    Long examId;
    SharedType sharedType;
    ArrayList<Teacher> teachers;
    boolean syncImages;

    public Long getExamId() {
        return examId;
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

    public void setExamId(Long examId) {
        this.examId = examId;
    }

    public void setSharedType(SharedType sharedType) {
        this.sharedType = sharedType;
    }

    public void setSyncImages(boolean syncImages) {
        this.syncImages = syncImages;
    }

    public void setTeachers(ArrayList<Teacher> teachers) {
        this.teachers = teachers;
    }
}
