/*
 * ORMLite entity in table tb_attendance that stores one attendance mark per roll number within a
 * locally stored session, with a flag for whether it has been synced.
 */
package com.alveto.omrevaluator.attendance.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_attendance")
public class AttendanceDataModel implements Serializable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Integer id;

    /**
     * Forms a uniqueCombo with rollNumber, so ORMLite enforces that a roll number appears at most
     * once per session; neither field may be null.
     */
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private Long localSessionId;

    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private Long rollNumber;

    @DatabaseField
    private Status status;

    @DatabaseField
    private boolean synced;



    /**
     * ORMLite uses this no-argument constructor to build objects when reading rows.
     */
    public AttendanceDataModel() {
    }

    /**
     * Leaves id unset so the database generates it on insert.
     */
    public AttendanceDataModel(Long localSessionId, Long rollNumber, Status status, boolean synced) {
        this.localSessionId = localSessionId;
        this.rollNumber = rollNumber;
        this.status = status;
        this.synced = synced;
    }

    public Long getRollNumber() {
        return rollNumber;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setRollNumber(Long rollNumber) {
        this.rollNumber = rollNumber;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public enum Status {
        NA, PRESENT, ABSENT;
    }
}
