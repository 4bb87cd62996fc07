/*
 * Wraps the sessions returned for one batch of requested ids. applySessionList walks this list to
 * insert new local sessions or update ones that match by cloud id.
 */
package com.alveto.omrevaluator.attendance.models;

import java.io.Serializable;
import java.util.List;

public class SessionListDto implements Serializable {
    public List<AttendanceSessionDto> attendanceSessionDtos;

    public SessionListDto(List<AttendanceSessionDto> attendanceSessionDtos) {
        this.attendanceSessionDtos = attendanceSessionDtos;
    }

    public List<AttendanceSessionDto> getAttendanceSessionDtos() {
        return attendanceSessionDtos;
    }

    public void setAttendanceSessionDtos(List<AttendanceSessionDto> attendanceSessionDtos) {
        this.attendanceSessionDtos = attendanceSessionDtos;
    }
}
