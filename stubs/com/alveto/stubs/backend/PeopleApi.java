// Stand-in for the app's REST backend: students and classes, attendance sessions and attendance.
package com.alveto.stubs.backend;

import static com.alveto.stubs.backend.Backend.arr;
import static com.alveto.stubs.backend.Backend.db;
import static com.alveto.stubs.backend.Backend.error;
import static com.alveto.stubs.backend.Backend.longs;
import static com.alveto.stubs.backend.Backend.now;
import static com.alveto.stubs.backend.Backend.num;
import static com.alveto.stubs.backend.Backend.ok;
import static com.alveto.stubs.backend.Backend.page;
import static com.alveto.stubs.backend.Backend.route;
import static com.alveto.stubs.backend.Backend.str;

import com.alveto.stubs.backend.Backend.Call;
import com.alveto.stubs.backend.Backend.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Students are kept per user as StudentDto (rollNumber, studentName, className, phoneNo, emailId) plus updatedOn;
 * a class is a class name some student has. A session is an AttendanceSessionDto; its creator and the members of his
 * organisation (when it is not PRIVATE) see it, and only the creator deletes it.
 */
final class PeopleApi {
    private static final String SESSIONS = "/api-upastify/v1/attendance-sessions";

    private PeopleApi() {
    }

    static void register() {
        route("PUT", "/api-online/students", true, PeopleApi::putStudents);
        route("GET", "/api-online/students/sync", true, PeopleApi::syncStudents);
        route("GET", "/api-online/students/count", true, c -> ok(new JsonPrimitive(students(c).size())));
        route("POST", "/api-online/students/delete", true, PeopleApi::deleteStudents);
        route("GET", "/api-online/class-list", true, PeopleApi::classList);
        route("POST", "/api-online/class-list/delete", true, PeopleApi::deleteClasses);
        route("POST", SESSIONS, true, PeopleApi::createSession);
        route("GET", SESSIONS + "/session_ids", true, PeopleApi::sessionIds);
        route("POST", "/api-service/v1/attendance-sessions/for-ids", true, PeopleApi::sessionsForIds);
        route("GET", SESSIONS + "/for-id/(\\d+)", true, PeopleApi::sessionForId);
        route("POST", SESSIONS + "/delete", true, PeopleApi::deleteSessions);
        route("GET", SESSIONS + "/(\\d+)", true, PeopleApi::attendancePage);
        route("POST", SESSIONS + "/(\\d+)", true, PeopleApi::putAttendance);
    }

    // ---- students ----

    private static Map<String, JsonObject> students(Call c) {
        return db.students.computeIfAbsent(c.uid, k -> new TreeMap<>());
    }

    private static String key(JsonObject student) {
        return str(student, "className") + "\n" + num(student, "rollNumber", 0);
    }

    /** Body: BulkStudentRequest (students). Each replaces the student of its class and roll number; replies the stored list. */
    private static Reply putStudents(Call c) {
        JsonArray stored = new JsonArray();
        for (JsonElement e : arr(c.obj(), "students")) {
            JsonObject student = e.getAsJsonObject();
            if (str(student, "className") == null) {
                return error(400, "className required");
            }
            student.addProperty("updatedOn", now());
            students(c).put(key(student), student);
            stored.add(student);
        }
        return ok(stored);
    }

    /** ?pageNo&pageSize&after=ms: a page of the students changed after that time, oldest change first. */
    private static Reply syncStudents(Call c) {
        long after = c.queryLong("after", 0);
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject student : students(c).values()) {
            if (num(student, "updatedOn", 0) > after) {
                changed.add(student);
            }
        }
        changed.sort(Comparator.comparingLong(s -> num(s, "updatedOn", 0)));
        return ok(page(changed, (int) c.queryLong("pageNo", 0), (int) c.queryLong("pageSize", 20)));
    }

    /** Body: BulkStudentRequest; replies the students that were deleted. */
    private static Reply deleteStudents(Call c) {
        JsonArray deleted = new JsonArray();
        for (JsonElement e : arr(c.obj(), "students")) {
            JsonObject gone = students(c).remove(key(e.getAsJsonObject()));
            if (gone != null) {
                deleted.add(gone);
            }
        }
        return ok(deleted);
    }

    /** [ClassDto(className)] of the user's students. */
    private static Reply classList(Call c) {
        TreeSet<String> names = new TreeSet<>();
        for (JsonObject student : students(c).values()) {
            names.add(str(student, "className"));
        }
        JsonArray list = new JsonArray();
        for (String name : names) {
            JsonObject dto = new JsonObject();
            dto.addProperty("className", name);
            list.add(dto);
        }
        return ok(list);
    }

    /** Body: [ClassDto]; deletes every student of those classes and replies the classes. */
    private static Reply deleteClasses(Call c) {
        JsonArray classes = c.json().getAsJsonArray();
        for (JsonElement e : classes) {
            String name = str(e.getAsJsonObject(), "className");
            students(c).values().removeIf(s -> name != null && name.equals(str(s, "className")));
        }
        return ok(classes);
    }

    // ---- attendance ----

    private static boolean visible(JsonObject session, String uid) {
        String owner = str(session, "ownerUid");
        return uid.equals(owner) || (!"PRIVATE".equals(str(session, "sharedType"))
                && AccountApi.orgOf(owner).equals(AccountApi.orgOf(uid)));
    }

    private static JsonObject visibleSession(Call c, long id) {
        JsonObject session = db.sessions.get(id);
        return session != null && visible(session, c.uid) ? session : null;
    }

    /** AttendanceSessionDto: the stored session without its owner's uid. */
    private static JsonObject dto(JsonObject session) {
        JsonObject dto = session.deepCopy();
        dto.remove("ownerUid");
        return dto;
    }

    /** Body: AttendanceSessionRequestDto (className, sessionDate, description, sharedType). Replies the AttendanceSessionDto. */
    private static Reply createSession(Call c) {
        JsonObject request = c.obj();
        JsonObject session = new JsonObject();
        long id = db.id();
        session.addProperty("sessionId", id);
        session.addProperty("className", str(request, "className"));
        session.addProperty("sessionDate", str(request, "sessionDate"));
        session.addProperty("description", str(request, "description"));
        session.addProperty("sharedType", str(request, "sharedType") == null ? "PRIVATE" : str(request, "sharedType"));
        session.addProperty("createdBy", c.uid);
        session.addProperty("presentCount", 0);
        session.addProperty("lastChangedEpoch", now());
        session.addProperty("ownerUid", c.uid);
        AccountApi.user(c);
        db.sessions.put(id, session);
        return ok(dto(session));
    }

    /** ?millis=ms: SessionIdsDto of the sessions the user sees that changed after that time (0: all of them). */
    private static Reply sessionIds(Call c) {
        long after = c.queryLong("millis", 0);
        List<Long> ids = new ArrayList<>();
        for (JsonObject session : db.sessions.values()) {
            if (visible(session, c.uid) && num(session, "lastChangedEpoch", 0) > after) {
                ids.add(session.get("sessionId").getAsLong());
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("sessionIds", longs(ids));
        return ok(reply);
    }

    /** Body: SessionIdsDto; replies SessionListDto with those the user sees. */
    private static Reply sessionsForIds(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement id : arr(c.obj(), "sessionIds")) {
            JsonObject session = visibleSession(c, id.getAsLong());
            if (session != null) {
                list.add(dto(session));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("attendanceSessionDtos", list);
        return ok(reply);
    }

    private static Reply sessionForId(Call c) {
        JsonObject session = visibleSession(c, c.pathLong(1));
        return session == null ? error(404, "no session " + c.pathLong(1)) : ok(dto(session));
    }

    /** Body: SessionIdsDto; deletes the user's own sessions among them and replies their ids. */
    private static Reply deleteSessions(Call c) {
        List<Long> deleted = new ArrayList<>();
        for (JsonElement e : arr(c.obj(), "sessionIds")) {
            long id = e.getAsLong();
            JsonObject session = db.sessions.get(id);
            if (session != null && c.uid.equals(str(session, "ownerUid"))) {
                db.sessions.remove(id);
                db.attendance.remove(id);
                deleted.add(id);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("sessionIds", longs(deleted));
        return ok(reply);
    }

    /** ?page&size: a page of the session's AttendanceDto (rollNumber, status) by roll number. */
    private static Reply attendancePage(Call c) {
        long id = c.pathLong(1);
        if (visibleSession(c, id) == null) {
            return error(404, "no session " + id);
        }
        List<JsonObject> all = new ArrayList<>(db.attendance.getOrDefault(id, new TreeMap<>()).values());
        return ok(page(all, (int) c.queryLong("page", 0), (int) c.queryLong("size", 20)));
    }

    /** Body: AttendanceRequest (attendanceDtos). Each entry replaces that roll number's; replies the updated AttendanceSessionDto. */
    private static Reply putAttendance(Call c) {
        long id = c.pathLong(1);
        JsonObject session = visibleSession(c, id);
        if (session == null) {
            return error(404, "no session " + id);
        }
        TreeMap<Long, JsonObject> marks = db.attendance.computeIfAbsent(id, k -> new TreeMap<>());
        for (JsonElement e : arr(c.obj(), "attendanceDtos")) {
            JsonObject mark = e.getAsJsonObject();
            marks.put(num(mark, "rollNumber", 0), mark);
        }
        int present = 0;
        for (JsonObject mark : marks.values()) {
            present += "PRESENT".equals(str(mark, "status")) ? 1 : 0;
        }
        session.addProperty("presentCount", present);
        session.addProperty("lastChangedEpoch", now());
        return ok(dto(session));
    }
}
