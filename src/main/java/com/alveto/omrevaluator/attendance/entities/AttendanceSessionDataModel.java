/*
 * ORMLite entity in table tb_attendance_session for an attendance session. It holds a locally
 * generated id, an optional server id, the class, date, description, sharing type, creator, a
 * present count and sync bookkeeping.
 */
package com.alveto.omrevaluator.attendance.entities;

import com.alveto.omrevaluator.serializable.SharedType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_attendance_session")
public class AttendanceSessionDataModel implements Serializable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Long localSessionId;

    /**
     * Nullable, unlike className, sessionDate and createdBy, so a session can be saved without a
     * server id.
     */
    @DatabaseField(canBeNull = true)
    private Long cloudSessionId;

    @DatabaseField(canBeNull = false)
    private String className;

    /**
     * Kept as a String, so ordering or comparing dates depends on the text format callers use.
     */
    @DatabaseField(canBeNull = false)
    public String sessionDate;

    @DatabaseField(canBeNull = true)
    private String description;

    @DatabaseField
    private SharedType sharedType;

    @DatabaseField(canBeNull = false)
    private String createdBy;

    /**
     * synced and lastSyncedOn both come from the caller in the constructor; nothing here updates
     * one when the other changes.
     */
    @DatabaseField
    private boolean synced;

    @DatabaseField
    private boolean valid;

    @DatabaseField
    private long lastSyncedOn;

    /**
     * Not null in the schema but set by neither constructor, so it is 0 until setPresentCount is
     * called.
     */
    @DatabaseField(canBeNull = false)
    private int presentCount;

    public AttendanceSessionDataModel() {
    }

    /**
     * Leaves localSessionId, valid and presentCount at their defaults of null, false and 0.
     */
    public AttendanceSessionDataModel(Long cloudSessionId, String className, String sessionDate, String description, SharedType sharedType, String createdBy, boolean synced, long lastSyncedOn) {
        this.cloudSessionId = cloudSessionId;
        this.className = className;
        this.sessionDate = sessionDate;
        this.description = description;
        this.sharedType = sharedType;
        this.createdBy = createdBy;
        this.synced = synced;
        this.lastSyncedOn=lastSyncedOn;
    }

    public String getClassName() {
        return className;
    }

    public Long getCloudSessionId() {
        return cloudSessionId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDescription() {
        return description;
    }

    public long getLastSyncedOn() {
        return lastSyncedOn;
    }

    public Long getLocalSessionId() {
        return localSessionId;
    }

    public int getPresentCount() {
        return presentCount;
    }

    public String getSessionDate() {
        return sessionDate;
    }

    public SharedType getSharedType() {
        return sharedType;
    }

    public boolean isSynced() {
        return synced;
    }

    public boolean isValid() {
        return valid;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCloudSessionId(Long cloudSessionId) {
        this.cloudSessionId = cloudSessionId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLastSyncedOn(long lastSyncedOn) {
        this.lastSyncedOn = lastSyncedOn;
    }

    public void setPresentCount(int presentCount) {
        this.presentCount = presentCount;
    }

    public void setSessionDate(String sessionDate) {
        this.sessionDate = sessionDate;
    }

    public void setSharedType(SharedType sharedType) {
        this.sharedType = sharedType;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
