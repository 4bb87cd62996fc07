package unnamed;

import com.alveto.omrevaluator.exams.sms.SmsData;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;

/**
 * Sends one batch of messages: the server answers with the SmsData holding one status per message
 * and the account after sending; that reaches the callback, or null when the request fails.
 */
public class SmsSender {
    private ActionCallback callback;
    private final BackendRequest request;

    public SmsSender(SmsData smsData, RequestQueue queue, ActionCallback callback) {
        this.callback = callback;
        this.request = new BackendRequest(queue, Request.Method.POST, BackendRequest.serverUrl("/sms/send"), smsData, new BackendRequest.Listener() {
            @Override
            public void onReply(boolean success, int statusCode, String body) {
                SmsData reply = null;
                if (success && statusCode == 200) {
                    try {
                        reply = new Gson().fromJson(body, SmsData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                notifyCallback(reply);
            }
        });
    }

    /**
     * Called when the run is stopped: drops the pending batch and lets the caller go on at once
     * (it gets null, as for a failed batch); a reply arriving later is ignored.
     */
    public void resume() {
        request.cancel();
        notifyCallback(null);
    }

    private void notifyCallback(Object data) {
        ActionCallback current = callback;
        callback = null;
        if (current != null) {
            current.onAction(data);
        }
    }
}
