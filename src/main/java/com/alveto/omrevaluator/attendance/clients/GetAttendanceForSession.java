/*
 * Fetches one page of attendance records for a session from the server. The constructor does all
 * the work: it builds the paged URL, gets the Firebase ID token, sends a GET with user headers
 * through its own Volley queue and hands a single result to the listener. Every path ends in
 * deliverResult, which stops the queue, so each instance is one-shot.
 */
package com.alveto.omrevaluator.attendance.clients;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.attendance.models.AttendanceDto;
import com.alveto.omrevaluator.clients.students.model.PageResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.auth.GetTokenResult;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import unnamed.OmrEvaluatorUtils;
import com.android.volley.RequestQueue;
import unnamed.ResultCallback;
import com.android.volley.DefaultRetryPolicy;

public class GetAttendanceForSession {

    /**
     * Created per instance and stopped after the first result, so it cannot serve a second
     * request.
     */
    public RequestQueue requestQueue;
    public String url;
    public ResultCallback listener;


    public GetAttendanceForSession(Context context,long sessionId, int page, int pageSize, ResultCallback listener) {
        this.listener = listener;
        this.requestQueue = Volley.newRequestQueue(context);

        String fallbackDomain = OmrEvaluatorUtils.getFallbackDomain();
        Uri uri = Uri.parse("https://" + fallbackDomain + "/api-upastify/v1/attendance-sessions/" + sessionId);

        url = uri.buildUpon()
                .appendQueryParameter("size", "" + pageSize)
                .appendQueryParameter("page", "" + page)
                .build().toString();

        // The request is started from the constructor, and the listener passed in here receives
        // its result.
        fetchAuthToken();
    }

    public final void fetchAuthToken() {
        // false reuses the cached token while it is still valid; a failed token fetch is reported
        // as code 400 with no payload.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String idToken = task.getResult().getToken();
                    sendAttendanceRequest(idToken);
                } else {
                    deliverResult(false, 400, null);
                }
            }
        });
    }

    public final void sendAttendanceRequest(final String idToken) {
        StringRequest deliveringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PageResponse<AttendanceDto> attendanceResponse;
                try {
                    // TypeToken carries the generic type, so Gson builds AttendanceDto items
                    // inside the page rather than untyped maps; malformed JSON is reported as a
                    // failure with code 400.
                    attendanceResponse = (PageResponse<AttendanceDto>) new Gson().fromJson(response, new TypeToken<PageResponse<AttendanceDto>>() {
                    }.getType());
                    deliverResult(true, 200, attendanceResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(false, 400, null);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Falls back to 400 when there is no HTTP response, such as on a timeout or with
                // no connection; otherwise the server's status code is passed on with the error
                // message.
                int networkCode = 400;
                if (error.networkResponse != null) {
                    networkCode = error.networkResponse.statusCode;
                }
                deliverResult(false, networkCode, error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                // No body is sent with this GET.
                return null;
            }

            @Override
            public Map getHeaders() {
                // Add headers here
                Map<String, String> headers = new HashMap<>();

                // Read from the signed-in user at send time and sent as x-user-id and x-user-email
                // alongside the token.
                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                headers.put("x-user-id", userId);
                headers.put("x-user-token", idToken);
                headers.put("x-user-email", email);

                return headers;
            }
        };

        // A 15-second timeout, no retries and a backoff multiplier of 1.0 mean a slow server
        // produces exactly one error callback.
        deliveringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        requestQueue.add(deliveringRequest);
    }

    public final void deliverResult(final boolean isSuccess, final int networkCode, final Object response) {
        // The queue is stopped on every outcome; with a null listener the result is dropped.
        requestQueue.stop();
        if (listener != null) {
            listener.onResult(isSuccess, networkCode, response);
        }
    }


}
