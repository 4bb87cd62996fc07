/*
 * Downloads students changed after a timestamp from the sync endpoint, one page at a time, and
 * replaces the matching local rows with the server copies. Constructing an instance starts
 * everything: the constructor builds the queue and URL, fetchAuthToken gets a Firebase ID token,
 * requestPage sends the GET with user headers, and the response handler writes the page through
 * ClassRepository. While pages remain, a new instance is made for the next page with the same
 * callback. The callback therefore fires once at the last page on success, or once at the first
 * failure, which ends the chain.
 */
package com.alveto.omrevaluator.clients.students;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.clients.students.model.PageResponse;
import com.alveto.omrevaluator.clients.students.model.StudentDto;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.auth.GetTokenResult;
import unnamed.BackgroundTask;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import unnamed.OmrEvaluatorUtils;
import com.android.volley.RequestQueue;
import unnamed.RequestQueueBuilder;
import unnamed.ResultCallback;
import com.android.volley.DefaultRetryPolicy;

public class GetUpdatedStudents {

    public RequestQueue requestQueue;
    /**
     * Only rows changed after this value are requested; it is passed unchanged to each later page.
     */
    public long afterTimestamp;
    public ResultCallback callback;
    public String url;
    public Context context;
    public int pageNumber;
    public int pageSize;

    public GetUpdatedStudents(Context context, long afterTimestamp,int pageNumber,int pageSize, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.afterTimestamp = afterTimestamp;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;

        // The queue and url must be set before fetchAuthToken runs below, because its callback
        // uses both.
        requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getWebDomain()).build();

        url = "https://" + OmrEvaluatorUtils.getWebDomain() + ":" + OmrEvaluatorUtils.getWebPort() + "/api-online/students/sync";
        // Appends the paging and timestamp parameters; for example pageNumber 2, pageSize 50 and
        // afterTimestamp 1000 give the query pageNo=2&pageSize=50&after=1000.
        url = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("pageNo", ""+pageNumber)
                .appendQueryParameter("pageSize", ""+ pageSize)
                .appendQueryParameter("after", ""+afterTimestamp)
                .build().toString();

        // The request is sent from the token callback, so the constructor returns before any
        // network work finishes.
        fetchAuthToken();
    }

    public final void requestPage(String authToken) {

        Request request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    void handleResponse(String response) {

                        try {
                            Gson jsonMapper = new Gson();
                            // Parsing inside the try turns malformed JSON into a failure with code
                            // 400 instead of an exception; an empty body parses to null, which
                            // both runnables check.
                            PageResponse<StudentDto> pageResponse = (PageResponse<StudentDto>) jsonMapper.fromJson(response, new TypeToken<PageResponse<StudentDto>>(){}.getType());

                            // The first Runnable writes the page to the database; the second
                            // decides whether to fetch another page or report.
                            new BackgroundTask(new Runnable() {
                                @Override
                                public void run() {
                                    if (pageResponse == null) {
                                        return;
                                    }
                                    ClassRepository classRepository = ClassRepository.getInstance(context);
                                    for (StudentDto studentDto : pageResponse.getContent()) {
                                        // Deleting by roll number and class name before saving
                                        // makes the server copy replace any local row for that
                                        // student rather than adding a second one.
                                        classRepository.deleteStudent(studentDto.getRollNumber(), studentDto.getClassName());
                                        classRepository.saveOrUpdateStudentAsSynced(studentDto.toDataModel());
                                    }
                                }
                            }, new Runnable() {
                                // Trace with totalPages 3: pages 0 and 1 each pass 1 < 3 and 2 < 3
                                // and start the next request, while page 2 fails 3 < 3 and reports
                                // success with only its own response. A null response also reports
                                // success, with null.
                                @Override
                                public void run() {
                                    // Continue with the next page until the last one has been synced
                                    if(pageResponse != null && (pageResponse.getPageable().getPageNumber()+1) < pageResponse.getTotalPages()) {
                                        new GetUpdatedStudents(context, afterTimestamp, pageResponse.getPageable().getPageNumber()+1, pageSize, callback);
                                    } else {
                                        notifyCallback(true, 200, pageResponse);
                                    }
                                }
                            }).execute();

                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyCallback(false, 400, null );
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // 400 is the fallback when no HTTP response exists at all, such as a timeout or
                // lost connection; otherwise the server's status is passed on with the error
                // message.
                int statusCode = 400;
                if(error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                notifyCallback(false, statusCode, error.getMessage() );
            }
        })  {

            // Identifies the caller with the current Firebase user's uid and email plus the ID
            // token fetched before the request was built.
            @Override
            public Map getHeaders() {

                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                Map params = new HashMap();
                params.put("x-user-id", uid);
                params.put("x-user-email", userEmail);
                params.put("x-user-token", authToken);
                return params;
            }


        };
        // 20 second timeout, zero retries and a backoff multiplier of 1.0, so a slow page fails
        // once instead of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // Clearing the cache keeps Volley from answering this GET with a stored response from an
        // earlier sync.
        requestQueue.getCache().clear();
        requestQueue.add(request);
    }

    /**
     * Does nothing when no callback was given.
     */
    public final void notifyCallback(boolean b, int code, Object object) {
        if(callback != null) {
            callback.onResult(b, code, object);
        }
    }

    /**
     * getIdToken(false) reuses the cached token unless it has expired; if the lookup fails, code
     * 400 is reported and no request is sent.
     */
    public final void fetchAuthToken() {
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener(){
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            String idToken = ((GetTokenResult) task.getResult()).getToken();
                            requestPage(idToken);
                        } else {
                            notifyCallback(false, 400 , null);
                        }
                    }
                });
    }
}
