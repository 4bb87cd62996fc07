/*
 * Lists the class names stored in ResultRepository and lets the user delete the student data of a
 * class. onResume rebuilds classNames and the adapter together, so a click position always indexes
 * the rows shown. A tap on a row's delete icon opens a confirm dialog. When cloud sync is on,
 * confirming goes through deleteClass, which asks ClassDeleter first and clears local students
 * only on success. Otherwise local students are cleared at once. Every successful path ends by
 * reloading the list.
 */
package com.alveto.omrevaluator.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.ResultRepository;
import com.alveto.omrevaluator.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ClassDeleter;
import unnamed.ClassListAdapter;
import unnamed.ConfirmCallback;

public class ManageClassActivity extends androidx.appcompat.app.d {

    public ListView classListView;
    public ArrayList<String> classNames;
    /**
     * Gives the lambdas and anonymous callbacks below a reference to the activity, where a bare
     * this would mean the inner class.
     */
    public ManageClassActivity activity = this;
    public ClassListAdapter adapter;

    // Finishes the activity and reports the event as handled.
    @Override
    public boolean m() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_class);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_class);
        o(toolbar);
        classListView = (ListView) findViewById(R.id.listView_class);
        // Must run after classListView is assigned on the line above, since the listener is set on
        // that view.
        setupListClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from other screens, not
        // only after deletions made here.
        refreshClassList();

    }

    /**
     * Local student rows are removed only after ClassDeleter reports success, so a failed remote
     * delete leaves both the local data and the list unchanged and only shows an error toast.
     */
    public void deleteClass(String className) {

        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.msg_deleting_class));
        progressDialog.show();

        new ClassDeleter(className, activity, (success, responseCode, responseObject) -> {

            // Dismissed before branching so the progress dialog closes on both success and
            // failure.
            progressDialog.dismiss();
            if (success) {
                ResultRepository.getInstance(activity).deleteAllStudentForClass(className);
                AppUtils.showToast(activity,R.string.toast_class_deleted, R.drawable.ic_tick_white,R.drawable.toast_blue);
                reloadClasses(activity);
            } else {
                AppUtils.showMessageToast(activity, getString(R.string.msg_delete_failed), R.drawable.ic_error, R.drawable.toast_red);
            }
        });
    }

    public void setupListClickListener() {
        classListView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Branches on the id of the clicked view: the delete icon's id starts deletion for
            // classNames at the same position, and any other view only gets its background
            // changed. Positions match classNames because refreshClassList sets the list and the
            // adapter together.
            switch ((int) view.getId()) {
                case R.id.iv_delete_class: {
                    startStudentsDelete(activity, classNames.get(position));
                    break;
                }
                default: {
                    view.setBackgroundResource(R.drawable.button_background_2);
                    break;
                }
            }
        });
    }

    public void refreshClassList() {
        ResultRepository resultRepository = ResultRepository.getInstance(activity);
        // Replaced on every refresh; the click listener reads this field, not a copy.
        classNames = resultRepository.getAllClassNames();
        // The adapter is rebuilt even for an empty list, so a deleted last class leaves the list
        // and click positions index the rows shown.
        adapter = new ClassListAdapter(activity, classNames);
        classListView.setAdapter(adapter);
    }

    /**
     * Static forwarder to the instance method; startClassDelete and reloadClasses below follow the
     * same pattern.
     */
    public static void startStudentsDelete(ManageClassActivity activity, String className) {
        activity.showDeleteStudentsDialog(className);

    }

    public void showDeleteStudentsDialog(String className) {
        ConfirmCallback confirmCallback = new ConfirmCallback() {
            @Override
            public void onRetry(Object data) {
                // Runs when the user confirms. With cloud sync the remote delete decides whether
                // local data is removed; without it, local data is removed and the list reloaded
                // at once.
                if (AppUtils.isCloudSyncEnabled(activity))
                    startClassDelete(activity, className);
                else {
                    ResultRepository resultRepository = ResultRepository.getInstance(activity);
                    resultRepository.deleteAllStudentForClass(className);
                    AppUtils.showToast(activity,com.alveto.omrevaluator.R.string.toast_student_data_deleted, R.drawable.ic_tick_white,
                            R.drawable.toast_blue);
                    reloadClasses(activity);
                }
            }
        };

        AppUtils.showAlertDialog(activity,confirmCallback,R.string.title_alert,R.string.msg_delete_student_from_class, com.alveto.omrevaluator.R.string.btn_yes, com.alveto.omrevaluator.R.string.btn_no,true);
    }

    public static void startClassDelete(ManageClassActivity activity, String className) {
        activity.deleteClass(className);
    }

    public static void reloadClasses(ManageClassActivity activity) {
        activity.refreshClassList();
    }
}
