package unnamed;

import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;

/**
 * Told when a student's attendance status is changed in the list.
 */
public interface StatusChangeListener {
    void onStatusChanged(Long rollNumber, AttendanceDataModel.Status status);
}
