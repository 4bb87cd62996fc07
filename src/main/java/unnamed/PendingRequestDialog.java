/*
 * Reads the stored OrgProfile in the constructor and shows an accept/reject dialog only when the
 * profile holds a join request. Either button calls answer, which gets a Firebase ID token and
 * hands a PendingJoinRequestDto to sendAnswer. sendAnswer POSTs it as JSON and, on success, saves
 * the returned profile and passes it to the callback. Token and request failures only show a red
 * toast, so the callback runs on success alone. The request field is set before showDialog and is
 * kept for answer, which reads it after the user chooses.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.PendingJoinRequest;
import com.alveto.omrevaluator.clients.UserProfileClients.models.PendingJoinRequestDto;
import com.alveto.omrevaluator.more.models.Teacher;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the stored profile's pending join request (who invites, to which organisation, as what) as
 * soon as it is constructed. Accept or reject is sent to the server; the profile it answers with is
 * saved and the callback is called. Closing the dialog without answering leaves the request open.
 */
public class PendingRequestDialog {
    public Context context;
    public ActionCallback callback;
    public PendingJoinRequest request;
    public RequestQueue requestQueue;
    /**
     * This field initialiser runs before the constructor body, so the address is ready before the
     * queue is built and the dialog is shown.
     */
    public String url = "https://" + OmrEvaluatorUtils.getSupportDomain() + ":" + OmrEvaluatorUtils.getPortHigh() + "/api/join-request";

    public PendingRequestDialog(Context context, ActionCallback callback) {
        this.context = context;
        this.callback = callback;
        this.requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        OrgProfile orgProfile = OrgProfile.getInstance(context);
        // With no stored profile, or a profile without a request, no dialog appears and the
        // callback is never called.
        request = orgProfile == null ? null : orgProfile.getRequest();
        if (request != null) {
            showDialog();
        }
    }

    public final void showDialog() {
        // The message is built as sender name, email in brackets, the invite text, the
        // organisation name, the role text and the role, joined with single spaces.
        String message = request.getSentByName() + " (" + request.getSentByEmail() + ") " + context.getString(R.string.msg_invites_you_to_join)
                + " " + request.getOrgName() + " " + context.getString(R.string.as_role) + " " + request.getRole();
        new AlertDialog.Builder(context).setTitle(R.string.pending_join_request).setMessage(message)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(Teacher.MemberStatus.ACCEPTED);
                    }
                })
                .setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(Teacher.MemberStatus.REJECTED);
                    }
                })
                .setNeutralButton(R.string.close, null)
                .show();
    }

    /**
     * Both buttons end here with their own status, and the same stored request is sent with either
     * answer.
     */
    public final void answer(final Teacher.MemberStatus status) {
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    // The dto pairs the stored request with the chosen status.
                    sendAnswer(new PendingJoinRequestDto(request, status), task.getResult().getToken());
                } else {
                    OmrEvaluatorUtils.showResToast(context, R.string.msg_request_failed, R.drawable.ic_error, R.drawable.toast_red);
                }
            }
        });
    }

    public final void sendAnswer(final PendingJoinRequestDto dto, final String token) {
        StringRequest joinRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is the updated profile. It is saved over the stored one so later reads
                // of OrgProfile see the answered state.
                OrgProfile orgProfile = new Gson().fromJson(response, OrgProfile.class);
                orgProfile.save(context);
                if (callback != null) {
                    callback.onAction(orgProfile);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure, including a timeout, shows the same toast. The stored profile is
                // not changed, so it still holds the request.
                OmrEvaluatorUtils.showResToast(context, R.string.msg_request_failed, R.drawable.ic_error, R.drawable.toast_red);
            }
        }) {
            @Override
            public byte[] getBody() {
                // The dto is serialised when Volley builds the request and sent as UTF-8 JSON.
                return new Gson().toJson(dto).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                Map<String, String> headers = new HashMap<>();
                // The server identifies the caller by uid, email and the token captured in answer.
                headers.put("x-user-id", user.getUid());
                headers.put("x-user-email", user.getEmail());
                headers.put("x-user-token", token);
                return headers;
            }
        };
        // A 20 000 ms timeout and 0 retries, so each answer is posted at most once.
        joinRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(joinRequest);
    }
}
