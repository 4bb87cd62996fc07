/*
 * Stores and queries attendance sessions and per-student attendance rows through two ORMLite DAOs
 * taken from a shared DatabaseHelper. Session rows and attendance rows are linked by
 * localSessionId, so deleting a session removes rows from both tables and attendance lookups
 * filter on that id. One lazily created instance holds the helper. Database calls catch
 * SQLException, print it and fall back to false, null, zero or an empty collection. Sync state is
 * read from a synced flag and an optional cloudSessionId.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.database.DatabaseHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AttendanceRepository {
    public final DatabaseHelper databaseHelper;
    /**
     * Shared instance, created by the first getInstance or ensureInstance call; the context passed
     * on later calls is not used.
     */
    public static AttendanceRepository instance;

    public AttendanceRepository(Context context) {
        this.databaseHelper = DatabaseHelper.getInstance(context);
    }

    public static AttendanceRepository getInstance(Context context) {
        ensureInstance(context);
        return instance;
    }

    /**
     * Creates the instance only when none exists yet, so the first caller's context decides which
     * DatabaseHelper is used.
     */
    public static void ensureInstance(Context context) {
        if (instance == null) {
            instance = new AttendanceRepository(context);
        }
    }

    /**
     * Deletes every session row and then every attendance row; each delete has its own try, so a
     * failure in the first still lets the second run.
     */
    public void clearAll() {
        try {
            DeleteBuilder<AttendanceSessionDataModel, Long> sessionDelete = getDatabaseHelper().getAttendanceSessionJsonDAO().deleteBuilder();
            sessionDelete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            DeleteBuilder<AttendanceDataModel, Integer> sessionDelete = getDatabaseHelper().getAttendanceJsonDAO().deleteBuilder();
            sessionDelete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the session with this local id and then every attendance row tagged with the same
     * localSessionId; returns true only if both deletes ran without an SQLException.
     */
    public boolean deleteSessionById(Long id) {
        try {
            DeleteBuilder<AttendanceSessionDataModel, Long> sessionDelete = getDatabaseHelper().getAttendanceSessionJsonDAO().deleteBuilder();
            sessionDelete.where().eq("localSessionId", id);
            sessionDelete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            // Returning here leaves the attendance rows of this session untouched.
            return false;
        }

        try {
            DeleteBuilder<AttendanceDataModel, Integer> dataDelete = getDatabaseHelper().getAttendanceJsonDAO().deleteBuilder();
            dataDelete.where().eq("localSessionId", id);
            dataDelete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            // The two deletes are separate calls, so the session row is already gone when this
            // false is returned.
            return false;
        }
        return true;
    }

    public boolean deleteSessionByCloudId(Long id) {
        // Translates the cloud id to the local id and deletes through deleteSessionById; when no
        // session has this cloud id, nothing is deleted.
        AttendanceSessionDataModel cloudSession = this.findSessionByCloudId(id);
        if (cloudSession != null) {
            this.deleteSessionById(cloudSession.getLocalSessionId());
        }
        return true;
    }

    /**
     * Builds rollNumber to status for one session from rows sorted by rollNumber ascending; no
     * rows or an SQL error gives an empty map.
     */
    public Map getRollNumberStatusMap(Long localSessionId) {
        Map resultMap = new HashMap();

        try {
            QueryBuilder<AttendanceDataModel, Integer> qb = getDatabaseHelper().getAttendanceJsonDAO().queryBuilder();
            qb.where().eq("localSessionId", localSessionId);
            qb.orderBy("rollNumber", true);
            List<AttendanceDataModel> sessions = qb.query();
            if (sessions != null && !sessions.isEmpty()) {
                for (AttendanceDataModel item : sessions) {
                    // If a roll number appears in more than one row, only the status of the first
                    // row returned is kept, e.g. rows (7, PRESENT) then (7, ABSENT) give 7 →
                    // PRESENT.
                    if(!resultMap.containsKey(item.getRollNumber())) {
                        resultMap.put(item.getRollNumber(), item.getStatus());
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * Returns every session ordered by sessionDate ascending, or a new empty list when there are
     * no sessions or the query fails.
     */
    public ArrayList getAllSessions() {
        try {
            QueryBuilder<AttendanceSessionDataModel, Long> sessionBuilder = getDatabaseHelper().getAttendanceSessionJsonDAO().queryBuilder();
            sessionBuilder.orderBy("sessionDate", true).query();
            List<AttendanceSessionDataModel> results = sessionBuilder.query();
            if (results != null && !results.isEmpty()) {
                ArrayList sessions = (ArrayList) results;
                return sessions;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }

    /**
     * Returns the attendance rows of one session whose synced flag is false; SelectArg binds the
     * id as a query parameter.
     */
    public List getUnsyncedAttendance(long sessionId) {
        try {
            QueryBuilder<AttendanceDataModel, Integer> sessionBuilder = getDatabaseHelper().getAttendanceJsonDAO().queryBuilder();
            SelectArg arg = new SelectArg(sessionId);
            // Both conditions go into one where clause; a second where() call would drop the first
            sessionBuilder.where().eq("localSessionId", arg).and().eq("synced", false);

            return sessionBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    /**
     * Returns sessions with synced false, or the empty resultList when the query throws.
     */
    public List getUnsyncedSessions() {
        ArrayList resultList = new ArrayList();
        try {
            QueryBuilder<AttendanceSessionDataModel, Long> sessionBuilder = getDatabaseHelper().getAttendanceSessionJsonDAO().queryBuilder();
            sessionBuilder.where().eq("synced", false);
            return sessionBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * Finds the attendance row for one roll number in one session, returning the first match or
     * null when none matches or the query fails.
     */
    public AttendanceDataModel findAttendance(Long sessionId, Long rollNumber) {
        try {
            QueryBuilder<AttendanceDataModel, Integer> attendenceBuilder = getDatabaseHelper().getAttendanceJsonDAO().queryBuilder();
            attendenceBuilder.where().eq("localSessionId", new SelectArg(sessionId)).and().eq("rollNumber", new SelectArg(rollNumber));
            List<AttendanceDataModel> results = attendenceBuilder.query();
            if(!results.isEmpty()) {
                return results.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a session only when exactly one row has this local id; zero or several matches give
     * null.
     */
    public AttendanceSessionDataModel findSessionByLocalId(Long sessionId) {
        try {
            QueryBuilder<AttendanceSessionDataModel, Long> attendenceBuilder = getDatabaseHelper().getAttendanceSessionJsonDAO().queryBuilder();
            attendenceBuilder.where().eq("localSessionId", new SelectArg(sessionId));
            List<AttendanceSessionDataModel> results = attendenceBuilder.query();
            if(results != null && results.size() == 1) {
                return results.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike findSessionByLocalId, this returns the first of any number of rows sharing the cloud
     * id, and null when there is none.
     */
    public AttendanceSessionDataModel findSessionByCloudId(Long sessionId) {
        try {
            QueryBuilder<AttendanceSessionDataModel, Long> attendenceBuilder = getDatabaseHelper().getAttendanceSessionJsonDAO().queryBuilder();
            attendenceBuilder.where().eq("cloudSessionId", sessionId);
            List<AttendanceSessionDataModel> results = attendenceBuilder.query();
            if(results.size() > 0) {
                return results.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Both bounds are inclusive (ge and le), so sessions dated exactly fromDate or toDate are
     * returned, sorted by sessionDate ascending.
     */
    public ArrayList getSessionsBetweenDates(String fromDate, String toDate) {
        try {
            QueryBuilder<AttendanceSessionDataModel, Long> sessionBuilder = getDatabaseHelper().getAttendanceSessionJsonDAO().queryBuilder();
            sessionBuilder.where().ge("sessionDate", fromDate).and().le("sessionDate", toDate);
            sessionBuilder.orderBy("sessionDate", true).query();
            List<AttendanceSessionDataModel> results = sessionBuilder.query();
            if (results != null && !results.isEmpty()) {
                ArrayList sessions = (ArrayList) results;
                return sessions;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }

    /**
     * Same inclusive date range as getSessionsBetweenDates, narrowed to sessions whose className
     * equals the given name.
     */
    public ArrayList getSessionsByClassBetweenDates(String className, String fromDate, String toDate) {
        try {
            QueryBuilder<AttendanceSessionDataModel, Long> sessionBuilder = getDatabaseHelper().getAttendanceSessionJsonDAO().queryBuilder();
            SelectArg classNameArg = new SelectArg(className);
            sessionBuilder.where().eq("className", classNameArg).and().ge("sessionDate", fromDate).and().le("sessionDate", toDate);
            sessionBuilder.orderBy("sessionDate", true).query();
            List<AttendanceSessionDataModel> results = sessionBuilder.query();
            if (results != null && !results.isEmpty()) {
                ArrayList sessions = (ArrayList) results;
                return sessions;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }

    /**
     * Collects cloud ids of synced sessions, skipping rows whose cloudSessionId is null; only that
     * column is selected, with distinct applied, and each row is mapped to its cloud id.
     */
    public List getSyncedCloudSessionIds() {
        try {
            QueryBuilder<AttendanceSessionDataModel, Long> sessionBuilder = getDatabaseHelper().getAttendanceSessionJsonDAO().queryBuilder();
            return sessionBuilder.distinct().selectColumns("cloudSessionId")
                    .where().eq("synced", true)
                    .and().isNotNull("cloudSessionId").query().stream().map(session -> session.getCloudSessionId())
                    .collect(Collectors.toList());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    /**
     * Counts rows of the session whose status is PRESENT in the database instead of loading them;
     * returns 0 on failure.
     */
    public long countPresentAttendance(Long localSessionId) {
        try {
            QueryBuilder<AttendanceDataModel, Integer> attendenceBuilder = getDatabaseHelper().getAttendanceJsonDAO().queryBuilder();
            attendenceBuilder.where().eq("localSessionId", new SelectArg(localSessionId))
            .and().eq("status", new SelectArg(AttendanceDataModel.Status.PRESENT));
            return attendenceBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * createOrUpdate inserts the row, or updates the stored row with the same id; false means the
     * SQL call threw.
     */
    public boolean saveAttendance(AttendanceDataModel model) {
        try {
            getDatabaseHelper().getAttendanceJsonDAO().createOrUpdate(model);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Same insert-or-update contract as saveAttendance, applied to a session row.
     */
    public boolean saveSession(AttendanceSessionDataModel session) {
        try {
            getDatabaseHelper().getAttendanceSessionJsonDAO().createOrUpdate(session);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
