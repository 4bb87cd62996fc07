/*
 * Two-way sync of students for users with an active purchase. A sync intent first uploads locally
 * unsynced students, then downloads students changed since the last sync time, then compares the
 * local student count with a count from the server. Matching counts stamp the current time as the
 * new sync time. A mismatch restarts the chain in forced mode, which wipes local students and
 * downloads everything from time zero. Each successful check broadcasts UPDATE_STUDENT_LIST.
 */
package com.alveto.omrevaluator.students.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alveto.omrevaluator.clients.students.GetUpdatedStudents;
import com.alveto.omrevaluator.clients.students.PostPendingStudents;
import com.alveto.omrevaluator.clients.students.model.BulkStudentRequest;
import com.alveto.omrevaluator.clients.students.model.StudentDto;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;

import java.util.ArrayList;

import unnamed.OmrEvaluatorUtils;
import unnamed.StudentSyncChecker;

public class SyncStudentService extends IntentService {

    public Context context = this;


    public SyncStudentService() {
        super("SyncStudentService");
    }


    @Override
    public void onHandleIntent(Intent intent) {
        boolean hasActiveSubscription = OmrEvaluatorUtils.hasActivePurchase(this);
        if (intent != null && hasActiveSubscription) {
            final String action = intent.getAction();
            if (ACTION_SYNC_STUDENT.equals(action)) {
                // The force flag travels through every step of the chain and decides both the wipe
                // before download and how a count mismatch is handled.
                final boolean force = intent.getBooleanExtra(FORCE_SYNC, false);
                postPendingStudents(force);
            }
        }
    }

    public static void startSync(Context context, boolean forceSync) {
        Intent intent = new Intent(context, SyncStudentService.class);
        intent.setAction(ACTION_SYNC_STUDENT);
        intent.putExtra(FORCE_SYNC, forceSync);
        context.startService(intent);
    }


    public final void postPendingStudents(boolean force) {

        ArrayList<StudentDataModel> pendingSyncStudents =
                ClassRepository.getInstance(context).getAllNonSyncStudents();

        ArrayList<StudentDto> studentDtos = StudentDto.getStudentDto(pendingSyncStudents);

        // With nothing pending the upload is skipped; if the upload fails the chain stops, so
        // nothing is downloaded and local unsent students are not wiped.
        if (pendingSyncStudents.size() > 0) {
            new PostPendingStudents(new BulkStudentRequest(studentDtos), context,
                    (success, code, data) -> {
                        if (success) {
                            fetchUpdatedStudents(force);
                        }
                    });
        } else {
            fetchUpdatedStudents(force);
        }
    }

    public final void fetchUpdatedStudents(boolean force) {
        if (force) {
            // Resetting the sync time to 0 before it is read makes the download ask for every
            // student, and deleting local students first means the store ends up holding what the
            // server returns.
            OmrEvaluatorUtils.setStudentsSyncTime(context, 0);
            ClassRepository.getInstance(context).deleteAllStudent();
        }
        long lastSyncTime = OmrEvaluatorUtils.getSyncStudentsTime(this);
        // Only page 0 with 200 students per page is requested here.
        int page = 0, size = 200;
        new GetUpdatedStudents(this, lastSyncTime, page, size,
                (boolean success, int code, Object data) -> {
                    if (success) {
                        checkStudentSync(force);
                    }
                });
    }

    public final void checkStudentSync(boolean force) {
        new StudentSyncChecker(context, (success, code, data) -> {
            // Only a successful check that returns a Long count goes on; otherwise neither the
            // sync time nor the broadcast happens.
            if (success && data instanceof Long) {
             long count = (long)data;
             long allStudentsCount = ClassRepository.getInstance(context).getAllStudents().size();
             // Example: the server reports 150, 148 are stored locally and force is false, so
             // postPendingStudents(true) reruns the chain with a wipe and full download; in that
             // forced run the time is stamped whatever the counts, so the chain ends after one
             // retry.
             if(allStudentsCount == count || force){
                 OmrEvaluatorUtils.setStudentsSyncTime(context, System.currentTimeMillis());
             }
             else if(!force) {
                 postPendingStudents(true);
             }
                Intent refreshStudentsIntent = new Intent(UPDATE_STUDENT_LIST);
                refreshStudentsIntent.putExtra("data_changed", true);
                context.sendBroadcast(refreshStudentsIntent);
            }
        });
    }

    public static final String ACTION_SYNC_STUDENT = "ACTION_SYNC_STUDENT";
    public static final String FORCE_SYNC = "force_sync";
    public static final String UPDATE_STUDENT_LIST = "UPDATE_STUDENT_LIST";
}
