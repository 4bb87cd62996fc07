/*
 * Carries one roll number and its attendance status. The sync worker builds these for uploads and
 * reads them back from downloaded attendance pages.
 */
package com.alveto.omrevaluator.attendance.models;

import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;

import java.io.Serializable;

public class AttendanceDto implements Serializable {
    public Long rollNumber;
    public AttendanceDataModel.Status status;

    public AttendanceDto(Long rollNumber, AttendanceDataModel.Status status) {
        this.rollNumber = rollNumber;
        this.status = status;
    }

    public AttendanceDto() {
    }
}
