package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The licence check of the start screen: asks the licence server whether this device and version
 * may be used, then calls the callback on the main thread with true (the server allowed it) or
 * false (refused, or not reached). It stores nothing: the stored licence values (the date under
 * Constants.DATE_KEY_PREFIX and the sync values) are the licence server's to provide, and the
 * caller's own date and version checks decide what happens next.
 */
public class ConnectionChecker {
    public static final String LICENCE_PORT = "8749";

    private final ActionCallback callback;

    /**
     * The request goes out from the constructor.
     */
    public ConnectionChecker(Context context, ActionCallback callback, String deviceId) {
        this.callback = callback;
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId == null ? "" : deviceId);
        params.put("packageName", context.getPackageName());
        params.put("versionCode", String.valueOf(versionCode));

        String url = "https://" + OmrEvaluatorUtils.getServerHost() + ":" + LICENCE_PORT + "/licence/check";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                deliver(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliver(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        new RequestQueueBuilder(context, OmrEvaluatorUtils.getServerHost()).build().add(request);
    }

    private void deliver(boolean allowed) {
        if (callback != null) {
            callback.onAction(allowed);
        }
    }
}
