/*
 * Uploads a batch of students with a PUT and stores what the server returns as synced local rows.
 * The constructor keeps the batch, builds the queue and URL, then calls fetchAuthToken, whose
 * success path calls sendRequest with the Firebase ID token. The batch is turned into JSON only
 * when Volley asks for the body. The callback receives the number of students returned, or a
 * failure with a status code.
 */
package com.alveto.omrevaluator.clients.students;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.clients.students.model.BulkStudentRequest;
import com.alveto.omrevaluator.clients.students.model.StudentDto;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class PostPendingStudents {

    public RequestQueue requestQueue;
    /**
     * Read each time getBody is called rather than serialized in the constructor.
     */
    public BulkStudentRequest bulkRequest;
    public ResultCallback callback;
    public String url;
    public Context context;

    public PostPendingStudents(BulkStudentRequest bulkRequest, Context context, ResultCallback callback) {
        this.callback = callback;
        this.context = context;
        this.bulkRequest = bulkRequest;

        // The queue and url must exist before fetchAuthToken runs, since its callback sends the
        // request.
        requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getWebDomain()).build();

        url = "https://" + OmrEvaluatorUtils.getWebDomain() + ":" + OmrEvaluatorUtils.getWebPort() + "/api-online/students";

        fetchAuthToken();
    }

    public final void sendRequest(String authToken) {

        Request request = new StringRequest(Request.Method.PUT, url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    void handleResponse(String response) {

                        try {
                            Gson jsonMapper = new Gson();
                            // The reply is read as a JSON array of students; a parse failure is
                            // caught below and reported as code 400.
                            ArrayList<StudentDto> dtos = (ArrayList<StudentDto>) jsonMapper.fromJson(response, new TypeToken<ArrayList<StudentDto>>(){}.getType());
                            new BackgroundTask(new Runnable() {
                                @Override
                                public void run() {
                                    ClassRepository classRepository = ClassRepository.getInstance(context);
                                    for (StudentDto studentDto: dtos) {
                                        // Delete then save replaces any local row with the same
                                        // roll number and class by the returned copy, marked as
                                        // synced.
                                        classRepository.deleteStudent(studentDto.getRollNumber(),studentDto.getClassName());
                                        classRepository.saveOrUpdateStudentAsSynced(studentDto.toDataModel());
                                    }
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // The result object is the count of students the server
                                    // returned, for example 12 for a reply array of 12 entries.
                                    notifyCallback(true, 200, dtos.size());
                                }
                            }).execute();

                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyCallback(false, 400 ,null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Falls back to 400 when no HTTP response was received, otherwise passes the
                // server's status.
                int statusCode = 400;
                if(error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                notifyCallback(false, statusCode, error.getMessage());
            }
        })  {

            // Converts the batch to UTF-8 JSON bytes on each call; the Java platform always
            // supports UTF-8, so the catch is not reached in practice.
            @Override
            public byte[] getBody() {
                Gson mapper = new Gson();
                byte[] body = null;
                try {
                    body = mapper.toJson(bulkRequest).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return body;
            }

            // Declares JSON so the server reads the body as the serialized BulkStudentRequest.
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            // Sends the same uid, email and token headers as the student download.
            @Override

            public Map getHeaders() {
                Map params = new HashMap();
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                params.put("x-user-id", uid);
                params.put("x-user-email", userEmail);
                params.put("x-user-token", authToken);
                return params;
            }


        };
        // 20 second timeout with no retries, so a slow upload is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(request);
    }

    public final void notifyCallback(boolean b, int code, Object object) {
        if(callback != null) {
            callback.onResult(b, code, object);
        }
    }

    /**
     * Uses the cached token unless expired; on failure reports 400 and never sends the upload.
     */
    public final void fetchAuthToken() {
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener(){
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            String idToken = ((GetTokenResult) task.getResult()).getToken();
                            sendRequest(idToken);
                        } else {
                            notifyCallback(false, 400, null);
                        }
                    }
                });
    }
}
