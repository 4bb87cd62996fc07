/*
 * Syncs attendance sessions between the local repository and the server as background work. doWork
 * reads the requested stage and calls runSync only when a purchase account is stored and
 * hasActivePurchase is true. runSync first uploads unsynced local sessions and stops there for
 * CREATE. Otherwise it downloads sessions changed since the stored sync time, then reconciles the
 * full id list by deleting synced local sessions the server no longer lists and downloading
 * missing ones. Each server call is asynchronous, so the worker thread polls a DownloadState that
 * the callback sets, and the work reports success whatever happens.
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

import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.models.AttendanceSessionDto;
import com.alveto.omrevaluator.attendance.models.AttendanceSessionRequestDto;
import com.alveto.omrevaluator.attendance.models.SessionIdsDto;
import com.alveto.omrevaluator.attendance.models.SessionListDto;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;

import java.util.ArrayList;
import java.util.List;

import com.google.common.collect.Lists;

import unnamed.AttendanceRepository;
import unnamed.AttendanceSessionFetcher;
import unnamed.Constants;
import unnamed.DownloadState;
import unnamed.OmrEvaluatorUtils;
import unnamed.SessionCreator;
import unnamed.SessionIdsFetcher;

public class SyncAttendanceSessionsWorker extends Worker {

  /**
   * Maximum number of ids per download request; for example, 450 ids become batches of 200, 200
   * and 50.
   */
  public int pageSize = 200;

  public SyncAttendanceSessionsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  /**
   * Schedules a single run with the stage name as input; doWork parses it back with valueOf, so
   * the key and names must match.
   */
  public static void enqueueSync(Context context, SyncStages syncStages) {
    Data inputData = new Data.Builder().putString("syncStages", syncStages.name()).build();

    OneTimeWorkRequest workRequest =
        new OneTimeWorkRequest.Builder(SyncAttendanceSessionsWorker.class)
            .setInputData(inputData)
            .build();

    WorkManager.getInstance(context).enqueue(workRequest);
  }

  public final void sendSyncBroadcast(Context context) {

      context.sendBroadcast(new Intent(Constants.SYNC_ATTENDANCE_SESSIONS_ACTION));
  }

  /**
   * Compares the server's complete id list (fetched with last sync time 0) with the cloud ids of
   * locally synced sessions using list differences. For example, local [1,2,3] and server [2,3,4]
   * delete 1 and download 4. It returns false if the id fetch or any batch fails, but deletions
   * already made stay.
   */
  public final boolean reconcileSessions(Context context) {
    SessionIdsDto sessionIdsDto = this.fetchSessionIds(context,0);
    // A null result means the fetch failed, timed out or was stopped; returning here keeps local
    // sessions from being deleted against an unknown server list.
    if(sessionIdsDto == null) {
      return false;
    }

    AttendanceRepository attendanceRepository = AttendanceRepository.getInstance(context);

    List<Long> localSessionIds = attendanceRepository.getSyncedCloudSessionIds();
    List<Long> serverSessionIds =
        sessionIdsDto.sessionIds != null ? sessionIdsDto.sessionIds : new ArrayList<>();
    List<Long> sessionsToDeleted = new ArrayList<>(localSessionIds);
    sessionsToDeleted.removeAll(serverSessionIds);

    List<Long> sessionsToDownload = new ArrayList<>(serverSessionIds);
    sessionsToDownload.removeAll(localSessionIds);

    if (!sessionsToDeleted.isEmpty()) {
      for (Long sessionId : sessionsToDeleted) {
        attendanceRepository.deleteSessionByCloudId(sessionId);
      }
    }

    if (!sessionsToDownload.isEmpty()) {
      SessionIdsDto sessionIdsToDownload = new SessionIdsDto(sessionsToDownload);
      ArrayList<SessionIdsDto> chunks = splitSessionIds(sessionIdsToDownload, pageSize);
      for (SessionIdsDto chunk : chunks) {
        if (!downloadSessions(context, chunk)) {
          return false;
        }
      }
    }

    // The broadcast is sent only when something was deleted or downloaded.
    if (!sessionsToDeleted.isEmpty() || !sessionsToDownload.isEmpty()) {
      sendSyncBroadcast(context);
    }

    return true;
  }

  @NonNull
  @Override
  public Result doWork() {
    Context context = getApplicationContext();
    // valueOf throws if the stage input is missing or not one of the enum names.
    SyncStages syncStages =
        SyncStages.valueOf(getInputData().getString("syncStages"));
    boolean isOnline = OmrEvaluatorUtils.hasActivePurchase(context);
    PurchaseAccount purchaseAccount = OmrEvaluatorUtils.loadPurchaseAccount(context);
    // Without a stored account or an active purchase, nothing runs and the work still succeeds.
    if (purchaseAccount != null && isOnline) {
      runSync(context, syncStages);
    }
    return Result.success();
  }

  /**
   * Creates one local session on the server. On success it stores the returned cloud id and
   * creator, marks the session synced and saves it, all from inside the callback.
   */
  public final boolean uploadSession(Context context, Long localSessionId) {
    AttendanceRepository attendanceRepository = AttendanceRepository.getInstance(context);
    AttendanceSessionDataModel session = attendanceRepository.findSessionByLocalId(localSessionId);
    // && binds tighter than ||, so this reads: missing session, or already synced with a positive
    // cloud id; both need no request.
    if (session == null || session.isSynced() && session.getCloudSessionId() > 0) {
      return true;
    }

    // Shared between this thread and the callback: the callback sets done and success, and the
    // loop below polls done.
    DownloadState state = new DownloadState();
    new SessionCreator(
        context,
        new AttendanceSessionRequestDto(
            session.getClassName(),
            session.sessionDate,
            session.getDescription(),
            session.getSharedType()),
        (success, statusCode, data) -> {
          // A failure or a payload of another type both count as failure.
          if (success && data instanceof AttendanceSessionDto) {
            AttendanceSessionDto dto = (AttendanceSessionDto) data;
            session.setCloudSessionId(dto.sessionId);
            session.setCreatedBy(dto.createdBy);
            session.setSynced(true);
            AttendanceRepository.getInstance(context).saveSession(session);
            state.done = true;
            state.success = true;
          } else {
            state.done = true;
            state.success = false;
          }
        });

    // Block until the callback reports or the timeout passes
    while (System.currentTimeMillis() - state.startTime < 600000L
        && !state.done && !isStopped()) {
      try {
        // Polls every 100 ms; 600000 ms is ten minutes, and isStopped ends the wait early when the
        // work is cancelled.
        Thread.sleep(100);
      } catch (InterruptedException e) {
        // Restores the interrupt flag and stops waiting, returning whatever success holds at that
        // moment.
        Thread.currentThread().interrupt();
        break;
      }
    }
    return state.success;
  }

  /**
   * Requests full session records for one batch of ids and applies them through storeSessions
   * inside the callback. It then returns whether the callback reported success.
   */
  public final boolean downloadSessions(Context context, SessionIdsDto sessionIdsDto) {
    DownloadState state = new DownloadState();
    new AttendanceSessionFetcher(
        context,
        sessionIdsDto,
        (success, statusCode, data) -> {
          if (success && data instanceof SessionListDto) {
            SessionListDto dto = (SessionListDto) data;
            storeSessions(this, context, dto);
            state.done = true;
            state.success = true;
          } else {
            state.done = true;
            state.success = false;
          }
        });

    // Block until the callback reports or the timeout passes
    while (System.currentTimeMillis() - state.startTime < 600000L
        && !state.done && !isStopped()) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        // An interrupt is only printed here; the loop keeps waiting until done, timeout or stop.
        e.printStackTrace();
      }
    }
    return state.success;
  }

  /**
   * Guava's Lists.partition yields consecutive sublists of chunkSize, with the last one possibly
   * shorter: 5 ids with size 2 give [a,b], [c,d], [e]. An empty list yields no chunks.
   */
  public final ArrayList<SessionIdsDto> splitSessionIds(SessionIdsDto sessionIdsDto, int chunkSize) {
    ArrayList<SessionIdsDto> chunks = new ArrayList<>();
    List<List<Long>> partitions = Lists.partition(sessionIdsDto.sessionIds, chunkSize);
    for (List<Long> partition : partitions) {
      chunks.add(new SessionIdsDto(partition));
    }
    return chunks;
  }

  /**
   * Asks the server for ids of sessions changed since lastSyncTime. Passing 0 requests the full
   * list, as reconcileSessions does. It returns null on failure, timeout or stop.
   */
  public final SessionIdsDto fetchSessionIds(Context context, long lastSyncTime) {
    DownloadState state = new DownloadState();
    // A one-element array lets the lambda hand back the result, since captured locals must be
    // effectively final.
    final SessionIdsDto[] result = new SessionIdsDto[] {null};
    new SessionIdsFetcher(
        context,
        lastSyncTime,
        (success, statusCode, data) -> {
          if (success && data instanceof SessionIdsDto) {
            result[0] = (SessionIdsDto) data;
            state.done = true;
            state.success = true;
          } else {
            state.done = true;
            state.success = false;
          }
        });

    // Block until the callback reports or the timeout passes
    while (System.currentTimeMillis() - state.startTime < 600000L
        && !state.done && !isStopped()) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return result[0];
  }

  /**
   * Each step runs only if the one before succeeded, and CREATE stops after uploading. The result
   * of reconcileSessions is not used.
   */
  public final void runSync(Context context, SyncStages syncStages) {
    if (!uploadPendingSessions(context)) {
      return;
    }
    if (syncStages == SyncStages.CREATE) {
      return;
    }
    if (!downloadChangedSessions(context)) {
      return;
    }
    reconcileSessions(context);
  }

  /**
   * Stops at the first failed upload, leaving the rest unsynced for a later run; the broadcast
   * follows only a full pass over a non-empty list.
   */
  public final boolean uploadPendingSessions(Context context) {
    AttendanceRepository attendanceRepository = AttendanceRepository.getInstance(context);
    List<AttendanceSessionDataModel> pendingSessions = attendanceRepository.getUnsyncedSessions();
    for (AttendanceSessionDataModel session : pendingSessions) {
      if (!uploadSession(context, session.getLocalSessionId())) {
        return false;
      }
    }
      if (!pendingSessions.isEmpty()) {
          sendSyncBroadcast(context);
      }
    return true;
  }

  public final boolean downloadChangedSessions(Context context) {
    long lastSyncTime = OmrEvaluatorUtils.getAttendanceSyncTime(context);
    // Taken before the fetch, so changes made while this run downloads fall after the stored time
    // and are requested again next run.
    long newSyncTime = System.currentTimeMillis();

    SessionIdsDto sessionIdsDto = fetchSessionIds(context, lastSyncTime);
    if(sessionIdsDto == null) {
      return false;
    }
    List<Long> sessionIds = sessionIdsDto.sessionIds;

    if (sessionIds != null && sessionIds.size() > 0) {

      ArrayList<SessionIdsDto> batches = splitSessionIds(sessionIdsDto, pageSize);
      for (SessionIdsDto list : batches) {
        if (!downloadSessions(context, list)) {
          return false;
        }
      }
        sendSyncBroadcast(context);
    }

    // Reached only when the fetch and every batch succeeded; otherwise the old time stays and the
    // same ids are requested again.
    OmrEvaluatorUtils.setAttendanceSyncTime(context, newSyncTime);

      return true;
  }

  /**
   * Matches each returned session by cloud id. A matching local session gets only its sharing type
   * and description updated and is marked synced, so its class, date and creator stay as they
   * were. Any other session is saved as a new synced session, with 0L passed as the last
   * constructor argument.
   */
  public final void applySessionList(Context context, SessionListDto sessionListDto) {
    AttendanceRepository attendanceRepository = AttendanceRepository.getInstance(context);
    for (AttendanceSessionDto dto : sessionListDto.attendanceSessionDtos) {
      AttendanceSessionDataModel existing =
          attendanceRepository.findSessionByCloudId(dto.sessionId);
      if (existing != null) {
        existing.setSharedType(dto.sharedType);
        existing.setDescription(dto.description);
        existing.setSynced(true);
        attendanceRepository.saveSession(existing);
      } else {
        AttendanceSessionDataModel newSession =
            new AttendanceSessionDataModel(
                dto.sessionId,
                dto.className,
                dto.sessionDate,
                dto.description,
                dto.sharedType,
                dto.createdBy,
                true,
                0L);
        attendanceRepository.saveSession(newSession);
      }
    }
  }

  /**
   * Static bridge called from the download callback; it only forwards to applySessionList on the
   * given worker.
   */
  public static void storeSessions(
      SyncAttendanceSessionsWorker syncAttendanceSessionsWorker,
      Context context,
      SessionListDto data) {
    syncAttendanceSessionsWorker.applySessionList(context, data);
  }

  /**
   * runSync checks only for CREATE, so DOWNLOAD and ALL both run every step.
   */
  public enum SyncStages {
    CREATE,
    DOWNLOAD,
    ALL
  }
}
