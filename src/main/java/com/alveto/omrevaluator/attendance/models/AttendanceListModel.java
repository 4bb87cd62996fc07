/*
 * Holds one row of a session's attendance listing: the local session id, roll number, student name
 * and status. The constructor sets these four public fields directly.
 */
package com.alveto.omrevaluator.attendance.models;

import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;

import java.io.Serializable;

public class AttendanceListModel implements Serializable {
    public Long localSessionId;
    public Long rollNumber;
    public String studentName;
    public AttendanceDataModel.Status status;

    private Long cloudSessionId;

    public AttendanceListModel(Long localSessionId, Long rollNumber, String studentName, AttendanceDataModel.Status status) {
        this.localSessionId = localSessionId;
        this.rollNumber = rollNumber;
        this.status = status;
        this.studentName = studentName;

    }

}
