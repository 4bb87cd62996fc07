// Stand-in for the app's REST backend: Excel count and workbooks, e-mails and SMS (written to the outbox folder), SMS credit.
package com.alveto.stubs.backend;

import static com.alveto.stubs.backend.Backend.EXCEL_FREE_LIMIT;
import static com.alveto.stubs.backend.Backend.SUPPORT_EMAIL;
import static com.alveto.stubs.backend.Backend.arr;
import static com.alveto.stubs.backend.Backend.bool;
import static com.alveto.stubs.backend.Backend.db;
import static com.alveto.stubs.backend.Backend.error;
import static com.alveto.stubs.backend.Backend.json;
import static com.alveto.stubs.backend.Backend.now;
import static com.alveto.stubs.backend.Backend.num;
import static com.alveto.stubs.backend.Backend.obj;
import static com.alveto.stubs.backend.Backend.ok;
import static com.alveto.stubs.backend.Backend.route;
import static com.alveto.stubs.backend.Backend.str;
import static com.alveto.stubs.backend.Backend.text;

import com.alveto.stubs.backend.Backend.Call;
import com.alveto.stubs.backend.Backend.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

/**
 * Sending means writing to the outbox folder: one JSON file per SMS, one folder per e-mail with its attachments.
 * SMS credit belongs to the owner of the sender's organisation; it starts at 0 and only Backend.setSmsCredit adds any
 * (a buy link stays unpaid: there is no payment provider here).
 */
final class MessageApi {
    private MessageApi() {
    }

    static void register() {
        route("GET", "/excel_count", true, c -> countExcel(c) ? excelCount(200, c) : excelCount(218, c));
        route("POST", "/excel", true, c -> text(200, "application/vnd.ms-excel", workbook(c.obj())));
        route("POST", "/email/excel", true, MessageApi::emailExcel);
        route("POST", "/email/contact", false, MessageApi::emailContact);
        route("POST", "/email/report", true, MessageApi::emailReport);
        route("GET", "/sms/account", true, c -> ok(smsAccount(c, null)));
        route("POST", "/sms/send", true, MessageApi::sendSms);
        route("POST", "/sms/buy-link", true, MessageApi::buyLink);
        route("GET", "/sms/buy-link/refresh", true, c -> ok(smsAccount(c, null)));
        route("GET", "/sms/pay/(\\d+)", false, MessageApi::payPage);
    }

    // ---- Excel ----

    /** Counts one download; false once the user has had EXCEL_FREE_LIMIT of them. */
    private static boolean countExcel(Call c) {
        int used = db.excelCounts.getOrDefault(c.uid, 0);
        if (used >= EXCEL_FREE_LIMIT) {
            return false;
        }
        db.excelCounts.put(c.uid, used + 1);
        return true;
    }

    private static Reply excelCount(int status, Call c) {
        JsonObject r = new JsonObject();
        r.addProperty("count", db.excelCounts.getOrDefault(c.uid, 0));
        r.addProperty("limit", EXCEL_FREE_LIMIT);
        return json(status, r);
    }

    /** ResultData.data (rows of cells, header first) as an Excel XML spreadsheet, one text cell per entry. */
    static String workbook(JsonObject resultData) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n")
                .append("<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n")
                .append("<Worksheet ss:Name=\"Reports\"><Table>\n");
        for (JsonElement row : arr(resultData, "data")) {
            xml.append("<Row>");
            for (JsonElement cell : row.isJsonArray() ? row.getAsJsonArray() : new JsonArray()) {
                String value = cell.isJsonNull() ? "" : cell.getAsString();
                xml.append("<Cell><Data ss:Type=\"String\">").append(value.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "")
                        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</Data></Cell>");
            }
            xml.append("</Row>\n");
        }
        return xml.append("</Table></Worksheet>\n</Workbook>\n").toString();
    }

    /** Body: ResultData (emailId, data, subjectName, appVersion, userName). Mails the workbook; 218 once the Excel limit is reached. */
    private static Reply emailExcel(Call c) throws Exception {
        JsonObject data = c.obj();
        if (str(data, "emailId") == null) {
            return error(400, "emailId required");
        }
        if (!countExcel(c)) {
            return excelCount(218, c);
        }
        String name = str(data, "subjectName") == null ? "Result" : str(data, "subjectName");
        String id = Backend.recordEmail(c.email, str(data, "emailId"), null, name,
                "The Excel report " + name + " is attached.",
                Map.of(name + ".xls", workbook(data).getBytes(StandardCharsets.UTF_8)));
        return mailed(id, str(data, "emailId"));
    }

    private static Reply mailed(String id, String to) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("to", to);
        return ok(r);
    }

    // ---- e-mail ----

    /** Body: EmailData (userMailId, mailSubject, mailBody, country), to the support address. Replies the EmailData with its id. */
    private static Reply emailContact(Call c) throws Exception {
        JsonObject mail = c.obj();
        String from = str(mail, "userMailId") != null ? str(mail, "userMailId") : c.email;
        if (from == null || str(mail, "mailBody") == null) {
            return error(400, "userMailId and mailBody required");
        }
        String id = Backend.recordEmail(from, SUPPORT_EMAIL, null, str(mail, "mailSubject"),
                str(mail, "mailBody") + "\n\n-- country: " + str(mail, "country") + ", user: " + c.uid, Collections.emptyMap());
        mail.addProperty("id", id);
        return ok(mail);
    }

    /**
     * Body: ReportData (studentMail, ccMail, mailSubject, appVersion, studentName) plus data, the PDF as a base64 string
     * or as gson writes a byte[]. Mailed with the attachment mailSubject + ".pdf".
     */
    private static Reply emailReport(Call c) throws Exception {
        JsonObject mail = c.obj();
        JsonElement data = mail.get("data");
        if (str(mail, "studentMail") == null || data == null || data.isJsonNull()) {
            return error(400, "studentMail and data required");
        }
        byte[] pdf;
        if (data.isJsonArray()) {
            pdf = new byte[data.getAsJsonArray().size()];
            for (int i = 0; i < pdf.length; i++) {
                pdf[i] = data.getAsJsonArray().get(i).getAsByte();
            }
        } else {
            pdf = Base64.getMimeDecoder().decode(data.getAsString());
        }
        String subject = str(mail, "mailSubject") == null ? "Report" : str(mail, "mailSubject");
        String id = Backend.recordEmail(c.email, str(mail, "studentMail"), str(mail, "ccMail"), subject,
                "Dear " + str(mail, "studentName") + ",\n\nyour report card is attached.", Map.of(subject + ".pdf", pdf));
        return mailed(id, str(mail, "studentMail"));
    }

    // ---- SMS ----

    /** SmsAccount (id, credit, cumulativeCredit, country, type) of the account that pays for the user's SMS. */
    private static JsonObject smsAccount(Call c, JsonObject sent) {
        String owner = AccountApi.orgOwner(c.uid);
        JsonObject balance = db.smsAccount(owner);
        JsonObject a = new JsonObject();
        a.addProperty("id", str(sent, "id") != null ? str(sent, "id") : owner);
        a.add("credit", balance.get("credit"));
        a.add("cumulativeCredit", balance.get("cumulativeCredit"));
        a.addProperty("country", str(sent, "country") != null ? str(sent, "country") : str(AccountApi.user(c), "country"));
        a.addProperty("type", "SMS");
        return a;
    }

    /**
     * Body: SmsData (smsMessages[phoneNo, message, rollNo, templateId, unicode], smsAccount, sendEmailSummary). A message
     * costs one credit per started 160 characters (70 when it has a character above 127); each one the credit covers is
     * written to the outbox and paid. Replies the SmsData with status[rollNo, status] for every message and the account after.
     */
    private static Reply sendSms(Call c) throws Exception {
        JsonObject smsData = c.obj();
        JsonObject balance = db.smsAccount(AccountApi.orgOwner(c.uid));
        JsonArray statuses = new JsonArray();
        StringBuilder summary = new StringBuilder();
        for (JsonElement e : arr(smsData, "smsMessages")) {
            JsonObject sms = e.getAsJsonObject();
            String phone = str(sms, "phoneNo");
            String message = str(sms, "message");
            boolean sent = false;
            if (phone != null && !phone.isBlank() && message != null && !message.isEmpty()) {
                boolean unicode = message.chars().anyMatch(ch -> ch > 127);
                int cost = message.length() / (unicode ? 70 : 160) + 1;
                int credit = balance.get("credit").getAsInt();
                if (credit >= cost) {
                    balance.addProperty("credit", credit - cost);
                    JsonObject record = new JsonObject();
                    record.addProperty("from", c.uid);
                    record.addProperty("paidBy", AccountApi.orgOwner(c.uid));
                    record.addProperty("to", phone);
                    record.addProperty("rollNo", num(sms, "rollNo", 0));
                    record.addProperty("message", message);
                    record.addProperty("unicode", unicode);
                    record.addProperty("credits", cost);
                    record.addProperty("sentOn", now());
                    Backend.recordSms(record);
                    sent = true;
                }
            }
            JsonObject status = new JsonObject();
            status.addProperty("rollNo", num(sms, "rollNo", 0));
            status.addProperty("status", sent);
            statuses.add(status);
            summary.append(num(sms, "rollNo", 0)).append('\t').append(phone).append('\t').append(sent ? "sent" : "not sent").append('\n');
        }
        JsonObject reply = smsData.deepCopy();
        reply.add("smsAccount", smsAccount(c, obj(smsData, "smsAccount")));
        reply.add("status", statuses);
        if (bool(smsData, "sendEmailSummary") && c.email != null) {
            Backend.recordEmail(Backend.SUPPORT_EMAIL, c.email, null, "SMS summary", summary.toString(), Collections.emptyMap());
        }
        return ok(reply);
    }

    /** Body: SMSBuyLink (emailId, numberOfSms, appVersion). Records an unpaid order; replies the SMSBuyLink with its shortUrl. */
    private static Reply buyLink(Call c) {
        JsonObject link = c.obj();
        if (num(link, "numberOfSms", 0) <= 0) {
            return error(400, "numberOfSms must be positive");
        }
        long id = db.id();
        JsonObject order = link.deepCopy();
        order.addProperty("id", id);
        order.addProperty("uid", AccountApi.orgOwner(c.uid));
        order.addProperty("requestedBy", c.uid);
        order.addProperty("status", "UNPAID");
        order.addProperty("createdOn", now());
        db.smsOrders.put(id, order);
        link.addProperty("shortUrl", SyncApi.WEB + "/sms/pay/" + id);
        return ok(link);
    }

    private static Reply payPage(Call c) {
        JsonObject order = db.smsOrders.get(c.pathLong(1));
        if (order == null) {
            return error(404, "no such order");
        }
        return text(200, "text/plain", "SMS credit order " + str(order, "id") + ": " + str(order, "numberOfSms") + " SMS, "
                + str(order, "status") + ". No payment provider is connected to this server, so the order cannot be paid.\n");
    }
}
