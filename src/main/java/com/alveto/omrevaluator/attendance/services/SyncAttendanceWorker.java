/*
 * Syncs the attendance records of one session as background work. doWork loads the local session
 * named by the input id and goes on only if it is synced with a cloud id, a purchase account is
 * stored and hasActivePurchase is true. runSync pushes the session's unsynced records in one
 * request and stops there for CREATE. Otherwise it asks needsSync whether the server changed since
 * the last pull, and only then pulls every page into the repository. Each server call is
 * asynchronous, so the worker thread polls a DownloadState set by the callback for up to ten
 * minutes or until stopped.
 */
package com.alveto.omrevaluator.attendance.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.alveto.omrevaluator.attendance.clients.GetAttendanceForSession;
import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.models.AttendanceDto;
import com.alveto.omrevaluator.attendance.models.AttendanceRequest;
import com.alveto.omrevaluator.attendance.models.AttendanceSessionDto;
import com.alveto.omrevaluator.clients.students.model.PageResponse;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.AttendanceRepository;
import unnamed.AttendanceSessionLoader;
import unnamed.AttendanceUploader;
import unnamed.Constants;
import unnamed.DownloadState;
import unnamed.OmrEvaluatorUtils;

public class SyncAttendanceWorker extends Worker {

    /**
     * Page size for attendance downloads; for example, 450 records arrive as pages 0, 1 and 2 of
     * 200, 200 and 50.
     */
    public int pageSize = 200;

    public SyncAttendanceWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Schedules one run for a local session id; doWork reads a missing id as 0 and syncs only when
     * the id is positive.
     */
    public static void enqueueSync(Context context, SyncStages syncStages, long localSessionId) {
        Data inputData = new Data.Builder()
                .putString("syncStages", syncStages.name())
                .putLong("sessionId", localSessionId)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SyncAttendanceWorker.class)
                .setInputData(inputData)
                .build();

        WorkManager.getInstance(context).enqueue(workRequest);
    }

    public final void sendSyncBroadcast(Context context) {

        // Uses a different action from the session worker, so listeners can react to attendance
        // changes alone.
        context.sendBroadcast(new Intent(Constants.SYNC_ATTENDANCE_ACTION));
    }

    /**
     * Loads the server's summary of one session by cloud id; needsSync reads its lastChangedEpoch.
     * It returns null on failure, timeout or stop.
     */
    public final AttendanceSessionDto fetchSession(Context context, long sessionId) {
        DownloadState state = new DownloadState();
        final AttendanceSessionDto[] result = new AttendanceSessionDto[]{null};
        new AttendanceSessionLoader(context, sessionId, (success, statusCode, data) -> {
            if (success && data instanceof AttendanceSessionDto) {
                result[0] = (AttendanceSessionDto) data;
                state.done = true;
                state.success = true;
            } else {
                state.done = true;
                state.success = false;
            }
        });

        // Block until the callback reports or the timeout passes
        while (System.currentTimeMillis() - state.startTime < 600000L &&
                !state.done && !isStopped()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only printed, and the wait continues until done, timeout or
                // stop.
                e.printStackTrace();
            }
        }
        return result[0];
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SyncStages syncStages =
                SyncStages.valueOf(getInputData().getString("syncStages"));
        long localSessionId = getInputData().getLong("sessionId", 0);
        AttendanceRepository attendanceRepository = AttendanceRepository.getInstance(context);
        AttendanceSessionDataModel session = attendanceRepository.findSessionByLocalId(localSessionId);

        // Records are uploaded against the session's cloud id, so a session not yet on the server
        // is skipped and the work still succeeds.
        if (session == null || !session.isSynced() || session.getCloudSessionId() == null) {
            return Result.success();
        }
        boolean isOnline = OmrEvaluatorUtils.hasActivePurchase(context);
        PurchaseAccount purchaseAccount = OmrEvaluatorUtils.loadPurchaseAccount(context);
        if (localSessionId > 0 && purchaseAccount != null && isOnline) {
            // The cloud id was checked for null above, so unboxing it here is fine.
            long cloudSessionId = session.getCloudSessionId();
            runSync(context, syncStages, localSessionId, cloudSessionId);
        }
        return Result.success();
    }

    /**
     * Fetches one zero-based page of a session's attendance; a null return on failure, timeout or
     * stop makes pullAttendance abandon the whole pull.
     */
    public final PageResponse fetchAttendancePage(Context context, long cloudSessionId, int page, int size) {
        DownloadState state = new DownloadState();
        final PageResponse[] result = new PageResponse[]{null};
        new GetAttendanceForSession(
                context,
                cloudSessionId,
                page,
                size,
                (success, statusCode, data) -> {
                    if (success) {
                        result[0] = (PageResponse) data;
                        state.done = true;
                        state.success = true;
                    } else {
                        state.done = true;
                        state.success = false;
                    }
                });

        // Block until the callback reports or the timeout passes
        while (System.currentTimeMillis() - state.startTime < 600000L &&
                !state.done && !isStopped()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result[0];
    }

    /**
     * A failed push stops the run, and CREATE stops after the push. The pull runs only when
     * needsSync reports that the server changed.
     */
    public final void runSync(
            Context context, SyncStages syncStages, long localSessionId, long cloudSessionId) {
        if (!pushPendingAttendance(context, localSessionId, cloudSessionId)) {
            return;
        }
        if (syncStages == SyncStages.CREATE) {
            return;
        }

        if (needsSync(context, localSessionId, cloudSessionId)) {
            pullAttendance(context, localSessionId, cloudSessionId);
        }
    }

    /**
     * A session never pulled (last synced 0) needs a pull without any server call. Otherwise it
     * compares the server's lastChangedEpoch with the local lastSyncedOn: 1500 against 1200 pulls,
     * while 1200 against 1200 does not. A failed fetch returns false and skips the pull this run.
     */
    public final boolean needsSync(Context context, long localSessionId, long cloudSessionId) {
        AttendanceRepository attendanceRepository = AttendanceRepository.getInstance(context);
        AttendanceSessionDataModel session = attendanceRepository.findSessionByLocalId(localSessionId);

        if (session.getLastSyncedOn() == 0) {
            return true;
        }

        AttendanceSessionDto attendanceSessionDto = fetchSession(context, cloudSessionId);
        if (attendanceSessionDto != null && attendanceSessionDto.lastChangedEpoch > session.getLastSyncedOn()) {
            return true;
        }

        return false;
    }

    /**
     * Collects every page in memory before touching the repository, so a failed page leaves local
     * records and lastSyncedOn unchanged.
     */
    public final void pullAttendance(Context context, long localSessionId, long cloudSessionId) {
        // Captured before the first page request and stored as lastSyncedOn only after all pages
        // arrived.
        long newSyncedOn = System.currentTimeMillis();
        ArrayList<AttendanceDto> attendanceList = new ArrayList<>();
        PageResponse pageResponse = fetchAttendancePage(context, cloudSessionId, 0, pageSize);
        if (pageResponse == null) {
            return;
        }
        attendanceList.addAll(pageResponse.getContent());
        int totalPages = pageResponse.getTotalPages();
        // Page 0 reports the page count; 3 means pages 1 and 2 follow.
        if (totalPages > 1) {
            for (int page = 1; page < totalPages; page++) {
                PageResponse pageResponse1 = fetchAttendancePage(context, cloudSessionId, page, pageSize);
                if (pageResponse1 == null) {
                    return;
                }
                attendanceList.addAll(pageResponse1.getContent());
            }
        }

        AttendanceRepository attendanceRepository = AttendanceRepository.getInstance(context);
        AttendanceSessionDataModel session = attendanceRepository.findSessionByLocalId(localSessionId);
        if (!attendanceList.isEmpty()) {

            // Local records missing from the server list are kept, because this loop only inserts
            // or updates.
            for (AttendanceDto attendanceDto : attendanceList) {
                AttendanceDataModel existingAttendance = attendanceRepository.findAttendance(localSessionId, attendanceDto.rollNumber);
                // A roll number unknown locally is saved as an already synced record.
                if (existingAttendance == null) {
                    AttendanceDataModel newAttendance = new AttendanceDataModel(localSessionId, attendanceDto.rollNumber, attendanceDto.status, true);
                    attendanceRepository.saveAttendance(newAttendance);
                } else {
                    // Unsynced local records are skipped so that an edit not yet pushed is not
                    // overwritten by the server's value.
                    if (existingAttendance.isSynced()) {
                        // Only a differing status is written, so unchanged records cause no save.
                        if (existingAttendance.getStatus() != attendanceDto.status) {
                            existingAttendance.setStatus(attendanceDto.status);
                            existingAttendance.setSynced(true);
                            attendanceRepository.saveAttendance(existingAttendance);
                        }
                    }
                }
            }
        }
        // The time is stored even when the server list is empty, so needsSync returns false until
        // the server's lastChangedEpoch passes it.
        if (session != null) {
            session.setLastSyncedOn(newSyncedOn);
            attendanceRepository.saveSession(session);
        }
        sendSyncBroadcast(context);
    }

    /**
     * Sends all unsynced records of the session in one request. With none pending it returns true
     * without a call or a broadcast.
     */
    public final boolean pushPendingAttendance(Context context, long localSessionId, long cloudSessionId) {
        AttendanceRepository attendanceRepository = AttendanceRepository.getInstance(context);
        List<AttendanceDataModel> pendingAttendance = attendanceRepository.getUnsyncedAttendance(localSessionId);
        if (!pendingAttendance.isEmpty()) {
            if (!pushAttendanceList(context, localSessionId, cloudSessionId, pendingAttendance)) {
                return false;
            }
            sendSyncBroadcast(context);
        }
        return true;
    }

    /**
     * The DTOs keep the order of pendingAttendance, so index i in the callback pairs each stored
     * record with the status that was sent.
     */
    public final boolean pushAttendanceList(Context context, long localSessionId, long sessionId, List<AttendanceDataModel> pendingAttendance) {
        DownloadState state = new DownloadState();
        List<AttendanceDto> attendanceDtos = pendingAttendance.stream()
                .map(attendanceDataModel -> new AttendanceDto(attendanceDataModel.getRollNumber(), attendanceDataModel.getStatus()))
                .collect(Collectors.toList());
        new AttendanceUploader(
                context,
                new AttendanceRequest(attendanceDtos),
                sessionId,
                (success, statusCode, data) -> {
                    if (success) {
                        AttendanceRepository attendanceRepository = AttendanceRepository.getInstance(context);
                        for (int i = 0; i < pendingAttendance.size(); i++) {
                            // The record is read again from the repository to see its current
                            // status; for example, sent A but now B means it is not marked synced.
                            AttendanceDataModel attendanceDataModel = attendanceRepository.findAttendance(
                                    localSessionId, pendingAttendance.get(i).getRollNumber());
                            // A record whose status changed during the upload stays pending.
                            if (attendanceDataModel != null
                                    && attendanceDataModel.getStatus() == attendanceDtos.get(i).status) {
                                attendanceDataModel.setSynced(true);
                                attendanceRepository.saveAttendance(attendanceDataModel);
                            }
                        }
                        state.done = true;
                        state.success = true;
                    } else {
                        state.done = true;
                        state.success = false;
                    }
                });

        // Block until the callback reports or the timeout passes
        while (System.currentTimeMillis() - state.startTime < 600000L &&
                !state.done && !isStopped()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return state.success;
    }

    /**
     * CREATE only pushes local attendance, while DOWNLOAD and ALL both push and then pull.
     */
    public enum SyncStages {
        CREATE,
        DOWNLOAD,
        ALL
    }
}
