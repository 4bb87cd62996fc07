/*
 * Posts the Gson JSON of an EmailData to the server's contact endpoint straight from the
 * constructor and reports once through the callback. The callback gets the parsed EmailData reply
 * on success. It gets null both on a network error and on a reply Gson cannot read.
 */
package unnamed;

import com.alveto.omrevaluator.serializable.EmailData;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Sends a message to support (EmailData: sender, subject, body, country) as soon as it is
 * constructed. The callback gets the stored EmailData, or null when sending failed.
 */
public class EmailRequest {
    public EmailData emailData;
    public RequestQueue requestQueue;
    public ActionCallback callback;
    /**
     * The host is read once, when the instance is created, not when the request is sent.
     */
    public String url = "https://" + OmrEvaluatorUtils.getServerHost() + ":8759/email/contact";

    public EmailRequest(EmailData emailData, RequestQueue requestQueue, ActionCallback callback) {
        this.emailData = emailData;
        this.requestQueue = requestQueue;
        this.callback = callback;
        // Called last, so all three fields are set before the request is queued.
        sendEmail();
    }

    public final void notifyResult(Object result) {
        if (callback != null) {
            callback.onAction(result);
        }
    }

    public final void sendEmail() {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    notifyResult(new Gson().fromJson(response, EmailData.class));
                } catch (Exception e) {
                    // An unreadable reply is reported the same way as a network failure, so the
                    // callback cannot tell the two apart.
                    notifyResult(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyResult(null);
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body is the whole EmailData as UTF-8 JSON, matching the content type
                // declared below.
                return new Gson().toJson(emailData).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // 20-second timeout and zero retries: one failed attempt goes straight to the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(request);
    }
}
