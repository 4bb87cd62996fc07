/*
 * Saves the status edits gathered in SessionDetailActivity when its save button is clicked. Each
 * overridden roll number either updates the existing attendance record for the session or gets a
 * new one, and both paths mark the record as unsynced. Afterwards it shows a confirmation toast,
 * enqueues the CREATE attendance sync for the session and closes the activity.
 */
package com.alveto.omrevaluator.attendance.ui;

import android.view.View;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceWorker;

import unnamed.AttendanceRepository;
import unnamed.OmrEvaluatorUtils;

public class SaveAttendanceListener implements View.OnClickListener{
    private final SessionDetailActivity activity;

    public SaveAttendanceListener(SessionDetailActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        AttendanceRepository attendanceRepository = AttendanceRepository.getInstance(activity.self);

        // Only overridden roll numbers are written, so untouched students keep their stored
        // records unchanged. An empty map still shows the toast, enqueues the sync and finishes
        // the activity.
        activity.getStatusOverrides().forEach((rollNo, status) -> {
            AttendanceDataModel attendanceDataModel = attendanceRepository.findAttendance(activity.getSessionId(), rollNo);
            if(attendanceDataModel !=null){
                attendanceDataModel.setStatus(status);
                attendanceDataModel.setSynced(false);
                attendanceRepository.saveAttendance(attendanceDataModel);
            }else {
                attendanceDataModel = new AttendanceDataModel(activity.getSessionId(), rollNo, status, false);
                attendanceRepository.saveAttendance(attendanceDataModel);
            }
        });
        OmrEvaluatorUtils.showResToast(activity.self, R.string.saved, R.drawable.ic_tick_white, R.drawable.toast_blue);
        // Trigger sync
        SyncAttendanceWorker.enqueueSync(activity.getApplicationContext(), SyncAttendanceWorker.SyncStages.CREATE, activity.getSessionId());
        activity.self.finish();
    }
}
