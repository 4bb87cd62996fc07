// Stand-in for the app's REST backend: organisations and teachers, user profile and devices, account deletion, purchases.
package com.alveto.stubs.backend;

import static com.alveto.stubs.backend.Backend.arr;
import static com.alveto.stubs.backend.Backend.db;
import static com.alveto.stubs.backend.Backend.error;
import static com.alveto.stubs.backend.Backend.now;
import static com.alveto.stubs.backend.Backend.obj;
import static com.alveto.stubs.backend.Backend.ok;
import static com.alveto.stubs.backend.Backend.route;
import static com.alveto.stubs.backend.Backend.str;

import com.alveto.stubs.backend.Backend.Call;
import com.alveto.stubs.backend.Backend.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Every user owns an organisation ("org-" + uid) with one member, the owner. An owner or admin invites teachers by
 * email; an invited teacher sees the invitation as the profile's request and accepts or rejects it; a member leaves,
 * or is removed, and is back in his own organisation. Members are Teacher objects: emailId, displayName, userRole,
 * memberStatus, userId.
 */
final class AccountApi {
    private static final String DELETE_REQUEST = "/ums-api/user-account/delete-request";
    private static final List<String> ACTIVE = List.of("REQUEST_SENT", "PENDING", "ACCEPTED");

    private AccountApi() {
    }

    static void register() {
        route("GET", "/api/org-profile", true, c -> ok(profile(user(c))));
        route("POST", "/api/user-profile", true, AccountApi::updateProfile);
        route("POST", "/api/invite-teacher", true, AccountApi::invite);
        route("POST", "/api/join-request", true, AccountApi::answerInvite);
        route("POST", "/api/leave-org", true, AccountApi::leave);
        route("POST", "/api/remove-teacher", true, AccountApi::remove);
        route("POST", "/api-online/teacher/user-device", true, AccountApi::device);
        route("POST", "/userDataProfile", false, AccountApi::userDataProfile);
        route("POST", "/scan-sync", true, AccountApi::scanSync);
        route("GET", DELETE_REQUEST, true, c -> db.deleteRequests.containsKey(c.uid)
                ? ok(db.deleteRequests.get(c.uid)) : error(404, "no delete request"));
        route("POST", DELETE_REQUEST, true, AccountApi::requestDeletion);
        route("DELETE", DELETE_REQUEST, true, c -> db.deleteRequests.containsKey(c.uid)
                ? ok(db.deleteRequests.remove(c.uid)) : error(404, "no delete request"));
        route("POST", "/purchase/grant", true, AccountApi::grant);
        route("POST", "/purchase/pending", true, AccountApi::pendingPurchase);
        route("GET", "/purchase/account", true, AccountApi::purchaseAccount);
        route("GET", "/purchase/report-storage", true, AccountApi::reportStorage);
    }

    // ---- users and organisations ----

    static JsonObject user(Call c) {
        return user(c.uid, c.email);
    }

    /** The user's record (uid, email, displayName, language, country, orgId), made with his own organisation on first use. */
    static JsonObject user(String uid, String email) {
        JsonObject u = db.users.get(uid);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("uid", uid);
            u.addProperty("orgId", ownOrg(uid));
            db.users.put(uid, u);
        }
        if (email != null) {
            u.addProperty("email", email);
        }
        if (!db.orgs.containsKey(ownOrg(uid))) {
            JsonObject org = new JsonObject();
            org.addProperty("orgId", ownOrg(uid));
            org.addProperty("ownerUid", uid);
            JsonArray members = new JsonArray();
            members.add(teacher(str(u, "email"), str(u, "displayName"), "OWNER", "ACCEPTED", uid));
            org.add("members", members);
            db.orgs.put(ownOrg(uid), org);
        }
        // the user's own entries follow his email and name
        for (JsonObject org : db.orgs.values()) {
            for (JsonElement e : arr(org, "members")) {
                JsonObject m = e.getAsJsonObject();
                if (uid.equals(str(m, "userId"))) {
                    m.addProperty("emailId", str(u, "email"));
                    m.addProperty("displayName", str(u, "displayName"));
                }
            }
        }
        return u;
    }

    static String ownOrg(String uid) {
        return "org-" + uid;
    }

    static JsonObject org(JsonObject user) {
        return db.orgs.get(str(user, "orgId"));
    }

    static String orgOf(String uid) {
        return str(user(uid, null), "orgId");
    }

    /** The owner of the organisation the user is in now: SMS credit and purchases are his. */
    static String orgOwner(String uid) {
        return str(org(user(uid, null)), "ownerUid");
    }

    static JsonObject member(JsonObject org, String uid, String email) {
        for (JsonElement e : arr(org, "members")) {
            JsonObject m = e.getAsJsonObject();
            if ((uid != null && uid.equals(str(m, "userId"))) || (email != null && email.equalsIgnoreCase(str(m, "emailId")))) {
                return m;
            }
        }
        return null;
    }

    private static String role(JsonObject org, JsonObject user) {
        JsonObject m = member(org, str(user, "uid"), str(user, "email"));
        return m == null ? null : str(m, "userRole");
    }

    private static boolean manages(JsonObject org, JsonObject user) {
        String role = role(org, user);
        return "OWNER".equals(role) || "ADMIN".equals(role);
    }

    private static JsonObject teacher(String email, String name, String role, String status, String uid) {
        JsonObject t = new JsonObject();
        t.addProperty("emailId", email);
        t.addProperty("displayName", name);
        t.addProperty("userRole", role);
        t.addProperty("memberStatus", status);
        t.addProperty("userId", uid);
        return t;
    }

    /** OrgProfile: displayName, language, country, role, teacherList, organization, orgId, request. */
    static JsonObject profile(JsonObject user) {
        JsonObject org = org(user);
        JsonObject p = new JsonObject();
        p.addProperty("displayName", str(user, "displayName"));
        p.addProperty("language", str(user, "language"));
        p.addProperty("country", str(user, "country"));
        p.addProperty("role", role(org, user));
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(org, "members")) {
            if (ACTIVE.contains(str(e.getAsJsonObject(), "memberStatus"))) {
                list.add(e.deepCopy());
            }
        }
        p.add("teacherList", list);
        p.addProperty("organization", str(org, "name"));
        p.addProperty("orgId", str(org, "orgId"));
        JsonObject invite = invitation(user, null);
        if (invite != null) {
            JsonObject owner = db.users.get(str(invite, "ownerUid"));
            JsonObject request = new JsonObject();
            request.addProperty("sentByName", str(owner, "displayName"));
            request.addProperty("senderUserId", str(invite, "ownerUid"));
            request.addProperty("sentByEmail", str(owner, "email"));
            request.addProperty("role", str(member(invite, null, str(user, "email")), "userRole"));
            request.addProperty("orgName", str(invite, "name"));
            p.add("request", request);
        }
        return p;
    }

    /** The first other organisation that invited the user's email (sent by senderUid when given) and is unanswered. */
    private static JsonObject invitation(JsonObject user, String senderUid) {
        String email = str(user, "email");
        for (JsonObject org : db.orgs.values()) {
            if (email == null || org == org(user) || (senderUid != null && !senderUid.equals(str(org, "ownerUid")))) {
                continue;
            }
            JsonObject m = member(org, null, email);
            if (m != null && "REQUEST_SENT".equals(str(m, "memberStatus"))) {
                return org;
            }
        }
        return null;
    }

    /** UserProfileDto: displayName, language, orgName, country. orgName names the organisation the user manages, else his own. */
    private static Reply updateProfile(Call c) {
        JsonObject dto = c.obj();
        JsonObject u = user(c);
        for (String key : new String[]{"displayName", "language", "country"}) {
            if (str(dto, key) != null) {
                u.addProperty(key, str(dto, key));
            }
        }
        user(c); // copies the new name into the member entries
        if (str(dto, "orgName") != null) {
            JsonObject org = manages(org(u), u) ? org(u) : db.orgs.get(ownOrg(c.uid));
            org.addProperty("name", str(dto, "orgName"));
        }
        return ok(profile(u));
    }

    /** Body: Teacher (emailId, userRole). Replies the new member entry, memberStatus REQUEST_SENT. */
    private static Reply invite(Call c) {
        JsonObject t = c.obj();
        JsonObject u = user(c);
        JsonObject org = org(u);
        String email = str(t, "emailId");
        if (!manages(org, u)) {
            return error(403, "only the owner or an admin invites teachers");
        }
        if (email == null || email.isBlank() || email.equalsIgnoreCase(str(u, "email"))) {
            return error(400, "emailId of another person required");
        }
        String role = str(t, "userRole") == null || "OWNER".equals(str(t, "userRole")) ? "TEACHER" : str(t, "userRole");
        JsonObject m = member(org, null, email);
        if (m != null && ACTIVE.contains(str(m, "memberStatus"))) {
            return error(409, email + " is already " + str(m, "memberStatus"));
        }
        if (m == null) {
            m = teacher(email, null, role, "REQUEST_SENT", null);
            org.getAsJsonArray("members").add(m);
        }
        m.addProperty("userRole", role);
        m.addProperty("memberStatus", "REQUEST_SENT");
        return ok(m);
    }

    /** Body: PendingJoinRequestDto (pendingJoinRequest.senderUserId, memberStatus ACCEPTED or REJECTED). Replies the OrgProfile. */
    private static Reply answerInvite(Call c) {
        JsonObject dto = c.obj();
        String status = str(dto, "memberStatus");
        if (!"ACCEPTED".equals(status) && !"REJECTED".equals(status)) {
            return error(400, "memberStatus must be ACCEPTED or REJECTED");
        }
        JsonObject u = user(c);
        JsonObject org = invitation(u, str(obj(dto, "pendingJoinRequest"), "senderUserId"));
        if (org == null) {
            return error(404, "no open invitation");
        }
        JsonObject m = member(org, null, str(u, "email"));
        m.addProperty("memberStatus", status);
        if ("ACCEPTED".equals(status)) {
            JsonObject old = member(org(u), c.uid, null);
            if (!ownOrg(c.uid).equals(str(u, "orgId")) && old != null) {
                old.addProperty("memberStatus", "LEFT");
            }
            m.addProperty("userId", c.uid);
            m.addProperty("displayName", str(u, "displayName"));
            u.addProperty("orgId", str(org, "orgId"));
        }
        return ok(profile(u));
    }

    private static Reply leave(Call c) {
        JsonObject u = user(c);
        JsonObject org = org(u);
        if (ownOrg(c.uid).equals(str(org, "orgId")) || "OWNER".equals(role(org, u))) {
            return error(400, "an owner cannot leave his organisation");
        }
        JsonObject m = member(org, c.uid, str(u, "email"));
        if (m != null) {
            m.addProperty("memberStatus", "LEFT");
        }
        u.addProperty("orgId", ownOrg(c.uid));
        return ok(profile(u));
    }

    /** Body: Teacher (emailId). Replies the removed member entry. */
    private static Reply remove(Call c) {
        String email = str(c.obj(), "emailId");
        JsonObject u = user(c);
        JsonObject org = org(u);
        if (!manages(org, u)) {
            return error(403, "only the owner or an admin removes teachers");
        }
        JsonObject m = email == null ? null : member(org, null, email);
        if (m == null || "OWNER".equals(str(m, "userRole"))) {
            return error(404, "no removable teacher " + email);
        }
        org.getAsJsonArray("members").remove(m);
        for (JsonObject other : db.users.values()) {
            if (email.equalsIgnoreCase(str(other, "email")) && str(org, "orgId").equals(str(other, "orgId"))) {
                other.addProperty("orgId", ownOrg(str(other, "uid")));
            }
        }
        return ok(m);
    }

    // ---- devices, user data, deletion ----

    /** Body: UserDeviceDto (deviceId, deviceToken, platform, appVersion). Replies what is stored, lastUpdate added. */
    private static Reply device(Call c) {
        JsonObject d = c.obj();
        if (str(d, "deviceId") == null) {
            return error(400, "deviceId required");
        }
        user(c);
        d.addProperty("userId", c.uid);
        d.addProperty("lastUpdate", now());
        db.devices.put(c.uid + "/" + str(d, "deviceId"), d);
        return ok(d);
    }

    /** Body: UserProfile (id, data, userData, configData), kept by id; the reply is the stored profile. No user headers. */
    private static Reply userDataProfile(Call c) {
        JsonObject p = c.obj();
        if (str(p, "id") == null) {
            return error(400, "id required");
        }
        db.userData.put(str(p, "id"), p);
        return ok(p);
    }

    /** Body: the app's scan counts {totalScan, monthScan, month, appVersion} (SyncRequest); kept per user, syncedOn added. */
    private static Reply scanSync(Call c) {
        JsonObject counts = c.obj();
        counts.addProperty("userId", c.uid);
        counts.addProperty("syncedOn", now());
        db.scanSyncs.put(c.uid, counts);
        return ok(counts);
    }

    private static Reply requestDeletion(Call c) {
        JsonObject r = db.deleteRequests.get(c.uid);
        if (r == null) {
            r = new JsonObject();
            r.addProperty("uid", c.uid);
            r.addProperty("email", str(user(c), "email"));
            r.addProperty("requestedOn", now());
            r.addProperty("deleted", false);
            db.deleteRequests.put(c.uid, r);
        }
        return ok(r);
    }

    // ---- purchases ----

    /** A purchase token is good only once Google Play confirms it; nothing here can ask Play, so every grant is refused. */
    private static Reply grant(Call c) {
        record(c, "refused");
        return error(402, "purchase not verified: no Google Play verification available");
    }

    /** PurchaseAccount of the user's organisation, its owner's: always the free one (owner alone, no storage), as no purchase is granted. */
    private static Reply purchaseAccount(Call c) {
        JsonObject r = new JsonObject();
        r.addProperty("id", orgOf(c.uid));
        r.addProperty("uid", orgOwner(c.uid));
        r.addProperty("storageExpMinutes", 0);
        r.addProperty("teachersCount", 1);
        r.addProperty("accountType", "FREE");
        return ok(r);
    }

    private static Reply pendingPurchase(Call c) {
        JsonObject t = record(c, "pending");
        JsonObject r = new JsonObject();
        r.addProperty("purchaseToken", str(t, "purchaseToken"));
        r.addProperty("purchased", false);
        return ok(r);
    }

    private static JsonObject record(Call c, String outcome) {
        JsonObject t = c.obj();
        JsonObject attempt = new JsonObject();
        attempt.addProperty("uid", c.uid);
        attempt.add("transaction", t);
        attempt.addProperty("outcome", outcome);
        attempt.addProperty("receivedOn", now());
        db.purchaseAttempts.add(attempt);
        return t;
    }

    /** ReportStorageDto: reportsCount, the reports kept for the exams of the user's organisation. */
    private static Reply reportStorage(Call c) {
        String org = str(user(c), "orgId");
        long count = 0;
        for (JsonObject exam : db.exams.values()) {
            if (org.equals(orgOf(str(exam, "userId"))) && db.reports.containsKey(exam.get("id").getAsLong())) {
                count += db.reports.get(exam.get("id").getAsLong()).size();
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("reportsCount", count);
        return ok(r);
    }
}
