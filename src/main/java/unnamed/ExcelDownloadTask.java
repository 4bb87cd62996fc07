package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.serializable.ResultData;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Has the server turn a table (ResultData: rows of text, the first the header) into an Excel
 * workbook. The callback gets (true, 200, the workbook text) or (false, status, null); cancel()
 * drops the request and silences the callback.
 */
public class ExcelDownloadTask {
    private ResultCallback callback;
    private final BackendRequest request;

    public ExcelDownloadTask(Context context, ResultData resultData, RequestQueue queue, String androidId, ResultCallback resultCallback) {
        this.callback = resultCallback;
        this.request = new BackendRequest(queue, Request.Method.POST, BackendRequest.serverUrl("/excel"), resultData, new BackendRequest.Listener() {
            @Override
            public void onReply(boolean success, int statusCode, String body) {
                if (callback != null) {
                    callback.onResult(success, statusCode, success ? body : null);
                }
            }
        });
    }

    public void cancel() {
        callback = null;
        request.cancel();
    }
}
