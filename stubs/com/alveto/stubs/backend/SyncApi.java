// Stand-in for the app's REST backend: cloud exams, their reports and sheet images, sharing and web publishing.
package com.alveto.stubs.backend;

import static com.alveto.stubs.backend.Backend.arr;
import static com.alveto.stubs.backend.Backend.bool;
import static com.alveto.stubs.backend.Backend.db;
import static com.alveto.stubs.backend.Backend.error;
import static com.alveto.stubs.backend.Backend.json;
import static com.alveto.stubs.backend.Backend.longs;
import static com.alveto.stubs.backend.Backend.now;
import static com.alveto.stubs.backend.Backend.num;
import static com.alveto.stubs.backend.Backend.obj;
import static com.alveto.stubs.backend.Backend.ok;
import static com.alveto.stubs.backend.Backend.orNull;
import static com.alveto.stubs.backend.Backend.route;
import static com.alveto.stubs.backend.Backend.str;

import com.alveto.stubs.backend.Backend.Call;
import com.alveto.stubs.backend.Backend.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An exam is kept as {id, userId, examId, template, templateVersion, published, sharedType, teachers, syncImages,
 * createdOn, updatedOn, expiresOn, archived}; its reports per roll number as StudentResultPartialResponse. The owner
 * sees his exams; members of his organisation see PUBLIC ones and SHARED ones that list their email.
 */
final class SyncApi {
    static final String WEB = "https://app-domain.example:8769";

    private SyncApi() {
    }

    static void register() {
        route("POST", "/api/sync/exam", true, SyncApi::createExam);
        route("GET", "/api/sync/exam/(\\d+)", true, SyncApi::fetchExam);
        route("POST", "/api/sync/exam/(\\d+)", true, SyncApi::postExam);
        route("GET", "/api/sync/exams", true, SyncApi::listExams);
        route("POST", "/api/sync/exams/pendingAction", true, SyncApi::examActions);
        route("POST", "/api/sync/reports/pendingAction", true, SyncApi::reportActions);
        route("POST", "/api/sync/shared-exam", true, SyncApi::share);
        route("GET", "/api/sync/shared-exam/(\\d+)", true, SyncApi::sharedDetails);
        route("POST", "/api/sync/exams/(\\d+)/sheet-images", true, SyncApi::putSheetImage);
        route("GET", "/api/sync/exams/(\\d+)/sheet-images/(\\d+)", true, SyncApi::sheetImages);
        route("POST", "/api/sync/publishExam", true, SyncApi::publish);
        route("POST", "/api/sync/publishReport", true, SyncApi::publish);
        route("GET", "/published/(\\d+)/(\\d+)", false, SyncApi::publishedReport);
    }

    static boolean visible(JsonObject exam, String uid) {
        String owner = str(exam, "userId");
        if (uid.equals(owner)) {
            return true;
        }
        JsonObject u = AccountApi.user(uid, null);
        if (!AccountApi.orgOf(owner).equals(str(u, "orgId"))) {
            return false;
        }
        if ("PUBLIC".equals(str(exam, "sharedType"))) {
            return true;
        }
        if ("SHARED".equals(str(exam, "sharedType"))) {
            for (JsonElement t : arr(exam, "teachers")) {
                if (t.isJsonObject() && str(t.getAsJsonObject(), "emailId") != null
                        && str(t.getAsJsonObject(), "emailId").equalsIgnoreCase(str(u, "email"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject visibleExam(Call c, long id) {
        JsonObject exam = db.exams.get(id);
        return exam != null && visible(exam, c.uid) ? exam : null;
    }

    private static TreeMap<Integer, JsonObject> reports(long examId) {
        return db.reports.computeIfAbsent(examId, k -> new TreeMap<>());
    }

    /** ExamPartialResponse */
    private static JsonObject partial(JsonObject exam) {
        JsonObject p = new JsonObject();
        for (String key : new String[]{"id", "updatedOn", "examId", "template", "templateVersion", "published", "sharedType",
                "userId", "syncImages"}) {
            p.add(key, orNull(exam.get(key)));
        }
        return p;
    }

    /** CreateSyncExam.ResponseCreateExam */
    private static JsonObject created(JsonObject exam) {
        JsonObject r = new JsonObject();
        for (String key : new String[]{"userId", "syncImages", "sharedType", "id", "updatedOn"}) {
            r.add(key, orNull(exam.get(key)));
        }
        return r;
    }

    private static JsonObject syncFile(long id, boolean withChanges, long since) {
        JsonObject file = new JsonObject();
        file.addProperty("examId", id);
        file.addProperty("syncedOn", now());
        file.add("rollSet", longs(reports(id).keySet()));
        if (withChanges) {
            JsonObject exam = db.exams.get(id);
            if (num(exam, "updatedOn", 0) > since) {
                file.add("exam", partial(exam));
            }
            JsonArray results = new JsonArray();
            for (JsonObject report : reports(id).values()) {
                if (num(report, "updatedOn", 0) > since) {
                    results.add(report);
                }
            }
            file.add("studentResults", results);
        }
        return file;
    }

    /** Body: ExamFile (examId, templateVersion, template, duration, sharedType, teachers, syncImages). 500 if the user has this exam already. */
    private static Reply createExam(Call c) {
        JsonObject file = c.obj();
        JsonObject examId = obj(file, "examId");
        if (examId == null) {
            return error(400, "examId required");
        }
        for (JsonObject exam : db.exams.values()) {
            if (c.uid.equals(str(exam, "userId")) && examId.equals(exam.get("examId"))) {
                return error(500, "exam already exists: " + exam.get("id"));
            }
        }
        AccountApi.user(c);
        long now = now();
        JsonObject exam = new JsonObject();
        exam.addProperty("id", db.id());
        exam.addProperty("userId", c.uid);
        exam.add("examId", examId);
        exam.addProperty("template", str(file, "template"));
        exam.addProperty("templateVersion", num(file, "templateVersion", 0));
        exam.addProperty("published", "NOT_PUBLISHED");
        exam.addProperty("sharedType", str(file, "sharedType") == null ? "PRIVATE" : str(file, "sharedType"));
        exam.add("teachers", arr(file, "teachers"));
        exam.addProperty("syncImages", bool(file, "syncImages"));
        exam.addProperty("createdOn", now);
        exam.addProperty("updatedOn", now);
        if (num(file, "duration", 0) > 0) {
            exam.addProperty("expiresOn", now + num(file, "duration", 0));
        }
        exam.addProperty("archived", false);
        db.exams.put(exam.get("id").getAsLong(), exam);
        return ok(created(exam));
    }

    /** ?lastSyncedOn=ms: SyncExamFile with the exam if it changed since, the reports changed since and every roll number. */
    private static Reply fetchExam(Call c) {
        long id = c.pathLong(1);
        if (visibleExam(c, id) == null) {
            return error(404, "no exam " + id);
        }
        return ok(syncFile(id, true, c.queryLong("lastSyncedOn", 0)));
    }

    /** Body: SyncExamFile (exam when changed, studentResults). Replies SyncExamFile with syncedOn and every roll number kept. */
    private static Reply postExam(Call c) {
        long id = c.pathLong(1);
        JsonObject exam = visibleExam(c, id);
        if (exam == null) {
            return error(404, "no exam " + id);
        }
        JsonObject file = c.obj();
        JsonObject sent = obj(file, "exam");
        if (sent != null) {
            for (String key : new String[]{"template", "templateVersion", "published"}) {
                if (sent.has(key) && !sent.get(key).isJsonNull()) {
                    exam.add(key, sent.get(key));
                }
            }
            if (c.uid.equals(str(exam, "userId")) && str(sent, "sharedType") != null) {
                exam.addProperty("sharedType", str(sent, "sharedType"));
            }
            exam.addProperty("syncImages", bool(sent, "syncImages"));
            exam.addProperty("updatedOn", now());
        }
        for (JsonElement e : arr(file, "studentResults")) {
            JsonObject result = e.getAsJsonObject();
            int roll = (int) num(result, "rollNo", 0);
            JsonObject old = reports(id).get(roll);
            JsonObject report = new JsonObject();
            report.addProperty("rollNo", roll);
            report.addProperty("updatedOn", now());
            report.addProperty("report", str(result, "report"));
            report.addProperty("reportVersion", old == null ? 1 : num(old, "reportVersion", 0) + 1);
            report.addProperty("published", str(result, "published") == null ? "NOT_PUBLISHED" : str(result, "published"));
            reports(id).put(roll, report);
        }
        return ok(syncFile(id, false, 0));
    }

    /** ?lastSyncedOn=ms: SyncExamsFile (exams changed since, examIds of all the user sees, lastSyncedOn). */
    private static Reply listExams(Call c) {
        long since = c.queryLong("lastSyncedOn", 0);
        JsonObject file = new JsonObject();
        JsonArray exams = new JsonArray();
        List<Long> ids = new ArrayList<>();
        for (JsonObject exam : db.exams.values()) {
            if (!bool(exam, "archived") && visible(exam, c.uid)) {
                ids.add(exam.get("id").getAsLong());
                if (num(exam, "updatedOn", 0) > since) {
                    exams.add(partial(exam));
                }
            }
        }
        file.add("exams", exams);
        file.add("examIds", longs(ids));
        file.addProperty("lastSyncedOn", now());
        return ok(file);
    }

    /** Body: ExamsPendingActionFile; the owner's delete or archive actions are applied. Replies the applied ones. */
    private static Reply examActions(Call c) {
        JsonArray applied = new JsonArray();
        for (JsonElement e : arr(c.obj(), "examPendingActions")) {
            JsonObject action = e.getAsJsonObject();
            long id = num(action, "id", -1);
            JsonObject exam = db.exams.get(id);
            if (exam != null && !c.uid.equals(str(exam, "userId"))) {
                continue;
            }
            if (exam != null && bool(action, "delete")) {
                db.exams.remove(id);
                db.reports.remove(id);
                db.sheetImages.keySet().removeIf(k -> k.startsWith(id + "/"));
                db.published.keySet().removeIf(k -> k.startsWith(id + "/"));
            } else if (exam != null && bool(action, "archive")) {
                exam.addProperty("archived", true);
                exam.addProperty("updatedOn", now());
            }
            applied.add(action);
        }
        JsonObject reply = new JsonObject();
        reply.add("examPendingActions", applied);
        return ok(reply);
    }

    /** Body: ReportPendingActionFile; deletes the reports (and their sheet images). Replies the applied actions. */
    private static Reply reportActions(Call c) {
        JsonArray applied = new JsonArray();
        for (JsonElement e : arr(c.obj(), "reportPendingActions")) {
            JsonObject action = e.getAsJsonObject();
            long id = num(action, "id", -1);
            int roll = (int) num(action, "rollNo", 0);
            JsonObject exam = db.exams.get(id);
            if (exam != null && !visible(exam, c.uid)) {
                continue;
            }
            if (exam != null && bool(action, "delete")) {
                reports(id).remove(roll);
                db.sheetImages.keySet().removeIf(k -> k.startsWith(imagePrefix(id, roll)));
            }
            applied.add(action);
        }
        JsonObject reply = new JsonObject();
        reply.add("reportPendingActions", applied);
        return ok(reply);
    }

    /** Body: SharedExamPartial (examId, sharedType, teachers, syncImages); owner only. Replies ResponseCreateExam. */
    private static Reply share(Call c) {
        JsonObject shared = c.obj();
        JsonObject exam = db.exams.get(num(shared, "examId", -1));
        if (exam == null) {
            return error(404, "no exam " + str(shared, "examId"));
        }
        if (!c.uid.equals(str(exam, "userId"))) {
            return error(403, "only the owner shares an exam");
        }
        if (str(shared, "sharedType") != null) {
            exam.addProperty("sharedType", str(shared, "sharedType"));
        }
        if (shared.has("teachers") && !shared.get("teachers").isJsonNull()) {
            exam.add("teachers", arr(shared, "teachers"));
        }
        exam.addProperty("syncImages", bool(shared, "syncImages"));
        exam.addProperty("updatedOn", now());
        return ok(created(exam));
    }

    /** SharedExamDetailsDto: examId, userId, ownerEmail, sharedType, teachers, syncImages. */
    private static Reply sharedDetails(Call c) {
        long id = c.pathLong(1);
        JsonObject exam = visibleExam(c, id);
        if (exam == null) {
            return error(404, "no exam " + id);
        }
        JsonObject d = new JsonObject();
        d.addProperty("examId", id);
        d.addProperty("userId", str(exam, "userId"));
        d.addProperty("ownerEmail", str(AccountApi.user(str(exam, "userId"), null), "email"));
        d.addProperty("sharedType", str(exam, "sharedType"));
        d.add("teachers", arr(exam, "teachers"));
        d.addProperty("syncImages", bool(exam, "syncImages"));
        return ok(d);
    }

    private static String imagePrefix(long examId, long roll) {
        return String.format("%d/%010d/", examId, roll);
    }

    /** Body: SheetImageDto (rollNumber, pageIndex, uploadId, sheetDimensionJson); replaces that page's entry. */
    private static Reply putSheetImage(Call c) {
        long id = c.pathLong(1);
        if (visibleExam(c, id) == null) {
            return error(404, "no exam " + id);
        }
        JsonObject dto = c.obj();
        dto.addProperty("examId", id);
        db.sheetImages.put(imagePrefix(id, num(dto, "rollNumber", 0)) + String.format("%05d", num(dto, "pageIndex", 0)), dto);
        return ok(dto);
    }

    /** The SheetImageDto list of one roll number, by page. */
    private static Reply sheetImages(Call c) {
        long id = c.pathLong(1);
        if (visibleExam(c, id) == null) {
            return error(404, "no exam " + id);
        }
        String prefix = imagePrefix(id, c.pathLong(2));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> e : db.sheetImages.entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                list.add(e.getValue());
            }
        }
        return ok(list);
    }

    /**
     * Body: PublishRequest (cloudId, examId, template, templateVersion, includeRank, ccEmail, expiresOn, userEmail,
     * userName, publishMetaDataDtos[rollNo, studentName, emailId, phoneNo, report, rank]). Each student with an email
     * gets a mail with the link to his report; replies PublishResponse (cloudId, rollSet of the students mailed).
     */
    private static Reply publish(Call c) throws Exception {
        JsonObject request = c.obj();
        JsonObject examId = obj(request, "examId");
        JsonObject exam = request.has("cloudId") && !request.get("cloudId").isJsonNull()
                ? visibleExam(c, request.get("cloudId").getAsLong()) : null;
        for (Iterator<JsonObject> it = db.exams.values().iterator(); exam == null && examId != null && it.hasNext(); ) {
            JsonObject e = it.next();
            exam = c.uid.equals(str(e, "userId")) && examId.equals(e.get("examId")) ? e : null;
        }
        if (exam == null && examId == null) {
            return error(404, "no exam: cloudId or examId required");
        }
        long now = now();
        if (exam == null) {
            exam = new JsonObject();
            exam.addProperty("id", db.id());
            exam.addProperty("userId", c.uid);
            exam.add("examId", examId);
            exam.addProperty("template", str(request, "template"));
            exam.addProperty("templateVersion", num(request, "templateVersion", 0));
            exam.addProperty("sharedType", "PRIVATE");
            exam.add("teachers", new JsonArray());
            exam.addProperty("syncImages", false);
            exam.addProperty("createdOn", now);
            exam.addProperty("archived", false);
            db.exams.put(exam.get("id").getAsLong(), exam);
        }
        long id = exam.get("id").getAsLong();
        JsonObject names = obj(exam, "examId");
        long expiresOn = num(request, "expiresOn", 0);
        String teacherEmail = str(request, "userEmail") != null ? str(request, "userEmail") : c.email;
        List<Integer> rolls = new ArrayList<>();
        for (JsonElement e : arr(request, "publishMetaDataDtos")) {
            JsonObject student = e.getAsJsonObject();
            String email = str(student, "emailId");
            if (email == null || email.isBlank()) {
                continue;
            }
            int roll = (int) num(student, "rollNo", 0);
            if (str(student, "report") != null) {
                JsonObject old = reports(id).get(roll);
                JsonObject report = new JsonObject();
                report.addProperty("rollNo", roll);
                report.addProperty("updatedOn", now());
                report.addProperty("report", str(student, "report"));
                report.addProperty("reportVersion", old == null ? 1 : num(old, "reportVersion", 0) + 1);
                report.addProperty("published", "PUBLISHED");
                reports(id).put(roll, report);
            } else if (reports(id).containsKey(roll)) {
                reports(id).get(roll).addProperty("published", "PUBLISHED");
                reports(id).get(roll).addProperty("updatedOn", now());
            }
            JsonObject page = new JsonObject();
            page.addProperty("cloudId", id);
            page.add("examId", names);
            page.addProperty("rollNo", roll);
            page.addProperty("studentName", str(student, "studentName"));
            page.addProperty("emailId", email);
            page.addProperty("report", reports(id).containsKey(roll) ? str(reports(id).get(roll), "report") : null);
            if (bool(request, "includeRank")) {
                page.addProperty("rank", num(student, "rank", 0));
            }
            page.addProperty("publishedOn", now);
            if (expiresOn > 0) {
                page.addProperty("expiresOn", expiresOn);
            }
            db.published.put(id + "/" + roll, page);
            String link = WEB + "/published/" + id + "/" + roll;
            String body = "Dear " + str(student, "studentName") + ",\n\nYour result of " + str(names, "examName") + " ("
                    + str(names, "className") + ", " + str(names, "examDate") + ") is published:\n" + link + "\n"
                    + (bool(request, "includeRank") ? "Rank: " + num(student, "rank", 0) + "\n" : "")
                    + (expiresOn > 0 ? "The link works until " + new Date(expiresOn) + ".\n" : "")
                    + "\n" + (str(request, "userName") == null ? "" : str(request, "userName"));
            Backend.recordEmail(teacherEmail, email, bool(request, "ccEmail") ? teacherEmail : null,
                    "Result: " + str(names, "examName"), body, Collections.emptyMap());
            rolls.add(roll);
        }
        if (!rolls.isEmpty()) {
            exam.addProperty("published", "PUBLISHED");
            exam.addProperty("updatedOn", now());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cloudId", id);
        reply.add("rollSet", longs(rolls));
        return ok(reply);
    }

    /** The page a published link opens: the report, until the link expires (then 410). */
    private static Reply publishedReport(Call c) {
        JsonObject page = db.published.get(c.pathLong(1) + "/" + c.pathLong(2));
        if (page == null) {
            return error(404, "not published");
        }
        if (num(page, "expiresOn", Long.MAX_VALUE) < System.currentTimeMillis()) {
            return error(410, "the link has expired");
        }
        return json(200, page);
    }
}
