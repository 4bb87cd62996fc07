/*
 * Keeps the local student list in step with the server through an upload, fetch and count-check
 * chain run on a background intent. onHandleIntent starts it only when online and the action is
 * ACTION_SYNC_STUDENT: unsynced local students are uploaded in bulk (skipped if there are none),
 * then students changed since the last sync time are fetched, then the remote count is compared
 * with the local one. Each step starts the next only from its callback on success, so a failure
 * anywhere ends the chain.
 */
package com.alveto.omrevaluator.activities.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alveto.omrevaluator.Clients.students.model.BulkStudentRequest;
import com.alveto.omrevaluator.Clients.students.model.StudentDto;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.ResultRepository;
import com.alveto.omrevaluator.DataBaseUtil.StudentDataModel;

import java.util.ArrayList;

import unnamed.StudentUploadRequest;
import unnamed.AsyncResultCallback;
import unnamed.StudentCountRequest;
import unnamed.AppUtils;
import unnamed.StudentFetchRequest;

public class SyncStudentService extends IntentService {
    public SyncStudentService() {
        super("SyncStudentService");
    }

    public Context context = this;

    /**
     * Entry point for callers; forced true makes the fetch step wipe local students and reload
     * from time 0.
     */
    public static void requestSync(Context context, boolean forced) {
        Intent serviceIntent = new Intent(context, SyncStudentService.class);
        serviceIntent.setAction("ACTION_SYNC_STUDENT");
        serviceIntent.putExtra("force_sync", forced);
        context.startService(serviceIntent);
    }

    public final void checkStudentCount(boolean forced) {
        StudentCountRequest studentCountRequest = new StudentCountRequest(context, new AsyncResultCallback() {
            @Override
            public void onResult(boolean success, int status, Object response) {
                if (success && response instanceof Long) {
                    long remoteCount = (long) response;
                    ResultRepository repo = ResultRepository.getInstance(
                            context
                    );

                    long localCount = repo.getAllStudents().size();

                    // Matching counts, or any forced run, record now as the last sync time. On a
                    // mismatch the chain restarts with forced true, so the second pass deletes
                    // local students, refetches from 0 and records the time without comparing
                    // again; e.g. 40 local against 42 remote gives exactly one full reload.
                    if (localCount == remoteCount || forced) {
                        long currentTime = System.currentTimeMillis();
                        AppUtils.setLastStudentSyncTime(context, currentTime);
                    } else {
                        if (!forced) {
                            // Counts differ: upload unsynced students and fetch again
                            uploadNonSyncStudents(true);
                        }
                    }
                    // Sent after every successful count check, whether or not anything was
                    // reloaded.
                    Intent intent = new Intent("UPDATE_STUDENT_LIST");
                    intent.putExtra("data_changed", true);
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    public final void fetchStudents(boolean forced) {
        ResultRepository repo = ResultRepository.getInstance(context);
        // Resetting the time to 0 before it is read back makes the fetch below request every
        // student.
        if (forced) {
            long startDate = 0;
            AppUtils.setLastStudentSyncTime(context, startDate);
            repo.deleteAllStudent();
        }
        // A non-forced run fetches only what changed since the last recorded sync time.
        long startDate = AppUtils.getLastStudentSyncTime(this);

        StudentFetchRequest request = new StudentFetchRequest(
                this,
                startDate,
                0,
                200,
                new AsyncResultCallback() {
                    @Override
                    public void onResult(boolean success, int status, Object response) {
                        if (success) {
                            checkStudentCount(forced);
                        }
                    }
                });
    }

    public final void uploadNonSyncStudents(boolean forced) {
        ResultRepository resultDataRepository =
                ResultRepository.getInstance(context);
        ArrayList<StudentDataModel> nonSyncStudentList = resultDataRepository.getAllNonSyncStudents();
        ArrayList<StudentDto> studentDtoList = StudentDto.getStudentDto(nonSyncStudentList);
        // Uploads only when something is pending; the fetch runs after a successful upload, or
        // straight away if the list is empty.
        if(nonSyncStudentList.size()>0) {
            BulkStudentRequest request = new BulkStudentRequest(studentDtoList);
            StudentUploadRequest uploadRequest = new StudentUploadRequest(
                    request,
                    context,
                    new AsyncResultCallback() {
                        @Override
                        public void onResult(boolean success, int status, Object response) {
                            if (success) {
                                fetchStudents(forced);
                            }
                        }
                    });
        } else {
            fetchStudents(forced);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        boolean connected = AppUtils.isOnline(this);

        if (intent != null && connected && "ACTION_SYNC_STUDENT".equals(intent.getAction())) {
            uploadNonSyncStudents(intent.getBooleanExtra("force_sync", false));
        }
    }
}
