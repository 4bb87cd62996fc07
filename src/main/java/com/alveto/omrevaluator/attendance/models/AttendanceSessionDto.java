/*
 * Describes one attendance session as the server returns it: its cloud id, class, date,
 * description, sharing type, creator, present count and last-change time.
 */
package com.alveto.omrevaluator.attendance.models;

import com.alveto.omrevaluator.serializable.SharedType;

import java.io.Serializable;

public class AttendanceSessionDto implements Serializable {
    /**
     * The server's id, which the sync workers store locally as the cloud session id.
     */
    public Long sessionId;
    public String className;
    public String sessionDate;
    public String description;
    public SharedType sharedType;
    public String createdBy;
    public int presentCount;
    /**
     * SyncAttendanceWorker.needsSync compares this with the session's local last-synced time, and
     * a larger value triggers a pull of its attendance.
     */
    public long lastChangedEpoch;

    public AttendanceSessionDto(Long sessionId, String className, String sessionDate, String description, String createdBy, int presentCount, SharedType sharedType, long lastChangedEpoch) {
        this.sessionId = sessionId;
        this.className = className;
        this.sessionDate = sessionDate;
        this.description = description;
        this.createdBy = createdBy;
        this.presentCount = presentCount;
        this.sharedType = sharedType;
        this.lastChangedEpoch = lastChangedEpoch;
    }
}
