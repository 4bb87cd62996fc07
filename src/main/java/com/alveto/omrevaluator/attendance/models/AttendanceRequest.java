/*
 * Wraps the attendance entries that SyncAttendanceWorker.pushAttendanceList sends to the uploader
 * for one session.
 */
package com.alveto.omrevaluator.attendance.models;

import java.io.Serializable;
import java.util.List;

public class AttendanceRequest implements Serializable {
    public List<AttendanceDto> attendanceDtos;

    public AttendanceRequest() {
    }

    public AttendanceRequest(List<AttendanceDto> attendanceDtos) {
        this.attendanceDtos = attendanceDtos;
    }
}
