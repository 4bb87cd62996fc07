package unnamed;

import android.util.Base64;

import com.alveto.omrevaluator.serializable.ReportData;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Hands one report card to the server, which mails it to the student (and the cc address) with
 * the PDF attached as "<mailSubject>.pdf". The server's reply reaches the callback, or null when
 * the request fails.
 */
public class ReportEmailSender {
    public ReportEmailSender(ReportData reportData, byte[] pdf, RequestQueue queue, final ActionCallback callback) {
        JsonObject body = new Gson().toJsonTree(reportData).getAsJsonObject();
        body.addProperty("data", Base64.encodeToString(pdf, Base64.NO_WRAP));
        new BackendRequest(queue, Request.Method.POST, BackendRequest.serverUrl("/email/report"), body, new BackendRequest.Listener() {
            @Override
            public void onReply(boolean success, int statusCode, String reply) {
                callback.onAction(success && statusCode == 200 ? reply : null);
            }
        });
    }
}
