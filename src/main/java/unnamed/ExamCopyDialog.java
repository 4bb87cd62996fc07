/*
 * Shows a dialog that offers to copy a stored exam into an active exam, and does the copy in a
 * background task. Building the object creates and shows the dialog at once. The copy button swaps
 * the message area for a progress area and starts a CopyExamTask. The task looks for examName.exm
 * in the app's external exam folder and, if it is missing, downloads it from Firebase Storage
 * under the signed-in user's id. It then decodes the file and updates the template and results.
 * The dialog then either closes with a toast or shows the error again with retry and close labels.
 */
package unnamed;

import com.google.firebase.auth.FirebaseUser;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.serializable.ExmVersions.ExamDataV1;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;

import java.io.File;
import java.io.FileInputStream;

public class ExamCopyDialog {
    public Context context;
    public String examName;
    public Button copyButton;
    public Button cancelButton;
    public TextView messageView;
    public AlertDialog dialog;
    public LinearLayout progressLayout;
    public LinearLayout copyLayout;

    public ExamCopyDialog(Context contex, String examName) {
        this.context=contex;
        this.examName=examName;
        // The dialog is shown from the constructor, so callers need no further call to display it.
        initView();
    }

    public final void bindCancelButton() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public final void bindCopyButton() {
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message area is hidden while the copy runs, so the buttons inside it can't
                // start a second task at the same time.
                copyLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);

                // A fresh task is made on each click because an AsyncTask instance can be executed
                // only once, which lets retry work.
                CopyExamTask copyTask = new CopyExamTask();
                copyTask.execute();
            }
        });

    }

    public final void initView() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dialog_move_to_active, null);

        builder.setView(dialogView);
        builder.setTitle(R.string.copy_to_active_exam);

        copyLayout = (LinearLayout) dialogView.findViewById(R.id.layout_copyToActive);
        progressLayout = (LinearLayout) dialogView.findViewById(R.id.layout_copyProgress);

        copyButton = (Button) dialogView.findViewById(R.id.button_copyToActive);
        cancelButton = (Button) dialogView.findViewById(R.id.button_cancelCopy);
        messageView = (TextView) dialogView.findViewById(R.id.textView_copyMessage);

        // Only the message area is visible at first; the progress area appears once copying
        // starts.
        progressLayout.setVisibility(View.GONE);
        messageView.setText(R.string.msg_copy_to_active_exam);
        bindCopyButton();
        bindCancelButton();
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs the fetch and import on a background thread and reports back on the UI thread through
     * the failed and errorMessage fields.
     */
    public class CopyExamTask extends AsyncTask<Void, Void, Void> {
        public String errorMessage;
        public boolean failed;

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {

            // For an exam named "midterm", the file looked for is "midterm.exm" inside the exam
            // folder.
            String examFileName = examName + ".exm";

            File dir = new File(context.getExternalFilesDir(Constants.FILES_DIR_TYPE), Constants.EXAM_FOLDER);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File examFile = new File(dir, examFileName);
            // The download's boolean result is not used; the existence check below decides whether
            // to go on.
            if(!examFile.exists()) {
                // Fetch from Cloud
                fetchFromCloud( examName);
            }

            // Still no local file after the fetch attempt means the download did not produce it,
            // so the task stops with the download-failure message.
            if(!examFile.exists()) {
                failed = true;
                errorMessage = context.getString(R.string.msg_exam_download_fail);
                return null;
            }

            // Any decode or template failure counts as a failed copy and gets its own message.
            boolean isSuccess = parseAndImport(examFile);
            if (!isSuccess) {
                failed = true;
                errorMessage = context.getString(R.string.msg_unable_to_create_active_exam);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // On failure the message area comes back with the error text, and the copy button now
            // reads retry, so pressing it starts a new task.
            if (failed) {
                copyLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);

                messageView.setText(errorMessage);
                cancelButton.setText(R.string.close);
                copyButton.setText(R.string.retry);
            } else {
                dialog.dismiss();
                OmrEvaluatorUtils.showResToast(context, R.string.copied_to_active_exam, R.drawable.ic_tick_white, R.drawable.toast_blue);

            }
        }
    }



    /**
     * Starts a Firebase Storage download of the exam file and blocks the calling thread, polling
     * until a listener marks it done. It is therefore called from the background task. It returns
     * false right away when no user is signed in.
     */
    public final boolean fetchFromCloud(String examName) {
        FirebaseStorage gcsClient = FirebaseStorage.getInstance();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user == null || gcsClient == null)
            return false;
        File dir = new File(context.getExternalFilesDir(Constants.FILES_DIR_TYPE), Constants.EXAM_FOLDER);
        File outFile = new File(dir, examName + ".exm");
        if(!dir.exists())
            dir.mkdirs();

        // For user id "u1" and exam "midterm", the remote path is EXAM_FOLDER + "/u1/midterm.exm",
        // and the local target has the same file name.
        String path = Constants.EXAM_FOLDER + "/" + user.getUid() + "/" + examName + ".exm";
        FileDownloadTask fileTask = gcsClient.getReference(path).getFile(outFile);
        // The listeners below write into this shared object, and the wait loop reads done, success
        // and startTime from it.
        DownloadState state = new DownloadState();
        fileTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                state.done = true;
                state.success = false;
            }
        }).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
                state.done = true;
                state.success = true;
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot snapshot) {
            }
        });

        // wait up to ten minutes for the download to finish
        while (System.currentTimeMillis() - state.startTime < 10 * 60000 && !state.done) {
            try {
                // Polls every 500 ms. 10 * 60000 ms is 600000 ms, timed from state.startTime, so
                // that is about 1200 polls at most.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt is only printed; the loop keeps waiting until done or the time
                // limit.
                e.printStackTrace();
            }
        }
        // If time runs out, the download may still be running, and success holds only what the
        // listeners have set so far.
        return state.success;
    }

    /**
     * Reads the whole file into memory, decodes it, and updates the exam template, then imports
     * the results. Every failure, including any exception, becomes false.
     */
    public final boolean parseAndImport(File examFile) {
        ExamDataV1 examData;
        try {
            byte[] compData;
            try (FileInputStream is = new FileInputStream(examFile)) {
                compData = IOUtils.toByteArray(is);
            }

            examData = ExamFileCodec.readExamFile(compData);
            if (examData == null)
                return false;
            ExamId examId = examData.getExamId();
            // Results are imported only after the template update succeeds; a failed update
            // returns false before any results are written.
            boolean isSuccess = ExamDeleter.updateExamTemplate(context, examId, examData.getSheetTemplate2(), examName);
            if (!isSuccess)
                return false;
            // The return value of the import, if there is one, is not checked; reaching the end
            // means true.
            ExamDeleter.importResults(context, examId, examData);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

}
