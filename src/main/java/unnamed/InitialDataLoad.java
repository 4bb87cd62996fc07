package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.serializable.UserProfile;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Asks the server, as soon as it is constructed, for the data it keeps for this device (the
 * UserProfile whose id is the encrypted device id, as UserProfileSync sends it). The callback gets
 * that UserProfile, or null when there is none or the request failed; it is called once either way.
 */
public class InitialDataLoad {
    public Context context;
    public ActionCallback callback;
    public String deviceId;
    public RequestQueue requestQueue;
    public String url = "https://" + OmrEvaluatorUtils.getServerHost() + ":8759/initialData";

    public InitialDataLoad(Context context, ActionCallback callback, String deviceId) {
        this.context = context;
        this.callback = callback;
        this.deviceId = deviceId;
        requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getServerHost()).build();
        loadData();
    }

    public final void notifyResult(Object result) {
        if (callback != null) {
            callback.onAction(result);
        }
    }

    public final void loadData() {
        String id;
        try {
            id = CryptoUtil.encryptString(deviceId, "phoneKey");
        } catch (Exception e) {
            notifyResult(null);
            return;
        }
        final String body = new Gson().toJson(new UserProfile(id, null, null, null));
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    notifyResult(new Gson().fromJson(response, UserProfile.class));
                } catch (Exception e) {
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
                return body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 1.0f));
        requestQueue.add(request);
    }
}
