/*
 * Carries the fields needed to create a session on the server. uploadSession fills it from a local
 * unsynced session and receives an AttendanceSessionDto holding the assigned cloud id.
 */
package com.alveto.omrevaluator.attendance.models;

import com.alveto.omrevaluator.serializable.SharedType;

import java.io.Serializable;

public class AttendanceSessionRequestDto implements Serializable {
    public String className;
    public String sessionDate;
    public String description;
    public SharedType sharedType;

    public AttendanceSessionRequestDto(String className, String sessionDate, String description, SharedType sharedType) {
        this.className = className;
        this.sessionDate = sessionDate;
        this.description = description;
        this.sharedType = sharedType;
    }
}
