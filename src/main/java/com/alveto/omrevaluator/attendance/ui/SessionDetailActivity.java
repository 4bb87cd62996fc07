/*
 * Shows one attendance session: a list header with class name, date, description, sharing type and
 * present count, and under it one row per student in the class with an editable status. Stored
 * statuses come from the attendance repository. Edits wait in statusOverrides until
 * SaveAttendanceListener writes them, and presentCount follows each edit by removing the old
 * status's contribution and adding the new one. onCreate reads the intent extras, loads the
 * session and its count, builds the list and binds the header. Swipe-to-refresh and a refresh
 * broadcast, received only while resumed, re-read stored data and keep unsaved edits.
 */
package com.alveto.omrevaluator.attendance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.models.AttendanceListModel;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceWorker;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.students.ClassDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActionCallback;
import unnamed.AttendanceDownloadTask;
import unnamed.AttendanceListAdapter;
import unnamed.AttendanceRepository;
import unnamed.BaseActivity;
import unnamed.Constants;
import unnamed.OmrEvaluatorUtils;
import unnamed.StatusChangeListener;

public class SessionDetailActivity extends BaseActivity {
    /**
     * Alias used by the anonymous listeners and by SaveAttendanceListener as the Context and the
     * activity to finish.
     */
    SessionDetailActivity self=this;
    String className;
    Long sessionId;
    ArrayList<AttendanceListModel> listModels =new ArrayList<>();
    /**
     * Unsaved edits keyed by roll number. When the list is rebuilt they take precedence over
     * stored statuses, and they are exactly what the save listener persists. They exist only in
     * this activity instance, so leaving without saving discards them.
     */
    private final Map<Long, AttendanceDataModel.Status> statusOverrides = new HashMap<>();

    ListView attendanceList;
    ViewGroup headerView;
    TextView dateView;
    TextView classNameView;
    TextView descriptionView;
    TextView countView;

    AttendanceListAdapter attendanceAdapter;

    AttendanceSessionDataModel session;

    SwipeRefreshLayout swipeRefreshSession;
    SwipeRefreshLayout swipeRefreshEmpty;

    /**
     * The present count shown in the header. It is read from the repository in onCreate and on
     * each refresh, and otherwise changes only through status edits.
     */
    long presentCount=0;

    /**
     * Stays false until loadAttendance has built the rows; bindSessionDetails shows the loading
     * layout while it is false.
     */
    boolean dataLoaded=false;

    // Used by SaveAttendanceListener
    Map<Long, AttendanceDataModel.Status> getStatusOverrides() {
        return statusOverrides;
    }

    Long getSessionId() {
        return sessionId;
    }

    private void setupCancelButton() {
        findViewById(R.id.button_session_detail_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.finish();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_session_detail);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Rebuilds count and list on a Constants.ACTION_REFRESH_ATTENDANCE broadcast. It is registered
     * in onResume and unregistered in onPause.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * The two refresh layouts, one around the list and one shown when the class has no students,
     * behave the same way. Each re-reads the session, queues a full sync only if the session is
     * already marked synced, and rebuilds from local data. refreshData runs synchronously between
     * the two setRefreshing calls.
     */
    private void setupSwipeRefresh() {
        swipeRefreshSession.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeRefreshSession.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                session = AttendanceRepository.getInstance(self).findSessionByLocalId(sessionId);
                if (session.isSynced()) {
                    SyncAttendanceWorker.enqueueSync(self, SyncAttendanceWorker.SyncStages.ALL, sessionId);
                }
                swipeRefreshSession.setRefreshing(true);
                refreshData();
                swipeRefreshSession.setRefreshing(false);
            }
        });
        swipeRefreshEmpty.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeRefreshEmpty.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                session = AttendanceRepository.getInstance(self).findSessionByLocalId(sessionId);
                if (session.isSynced()) {
                    SyncAttendanceWorker.enqueueSync(self, SyncAttendanceWorker.SyncStages.ALL, sessionId);
                }
                swipeRefreshEmpty.setRefreshing(true);
                refreshData();
                swipeRefreshEmpty.setRefreshing(false);
            }
        });
        // The header is added here, and setupSwipeRefresh runs only from onCreate, so the header
        // is added once.
        attendanceList.addHeaderView(headerView);
    }

    /**
     * Example: the repository reports 1 present, stored statuses are {1: PRESENT, 2: NA} and the
     * overrides are {1: NA, 2: PRESENT}. Roll 1 was stored PRESENT, so the count goes to 0; its
     * override is not PRESENT. Roll 2's override is PRESENT, so the count goes back to 1.
     */
    private void refreshData() {
        // Re-reads the stored count and applies the pending overrides on top of it.
        Map<Long, AttendanceDataModel.Status> storedMap = AttendanceRepository.getInstance(self).getRollNumberStatusMap(sessionId);
        presentCount = AttendanceRepository.getInstance(self).countPresentAttendance(session.getLocalSessionId());
        for (Map.Entry<Long, AttendanceDataModel.Status> entry : statusOverrides.entrySet()) {
            if (storedMap.get(entry.getKey()) == AttendanceDataModel.Status.PRESENT) {
                presentCount--;
            }
            if (entry.getValue() == AttendanceDataModel.Status.PRESENT) {
                presentCount++;
            }
        }
        loadAttendance();
    }

    private void loadAttendance() {
        ArrayList<StudentDataModel> studentDataModels = ClassRepository.getInstance(self).getStudents(className);
        Map<Long, AttendanceDataModel.Status> statusMap = AttendanceRepository.getInstance(self).getRollNumberStatusMap(sessionId);
        listModels=new ArrayList<>();
        for(StudentDataModel studentDataModel: studentDataModels){
            // Students with no stored record show NA, and a pending override replaces whichever
            // status was found. Roll numbers are converted to long to match the map's Long keys.
            AttendanceDataModel.Status status =statusMap.getOrDefault(studentDataModel.getRollNO().longValue(), AttendanceDataModel.Status.NA);
            if(statusOverrides.containsKey(studentDataModel.getRollNO().longValue())){
                status = statusOverrides.get(studentDataModel.getRollNO().longValue());
            }
            listModels.add(new AttendanceListModel(sessionId, studentDataModel.getRollNO().longValue(), studentDataModel.getStudentName(), status));
        }

        // Each change removes the old status's contribution, then adds the new one. The old status
        // is the override if there is one, otherwise the stored status from the statusMap read
        // when this adapter was built. Example: stored PRESENT, count 5. Setting NA finds no
        // override, drops the stored PRESENT and gives 4. Setting PRESENT again finds the NA
        // override, so nothing is subtracted, and the count goes back to 5.
        attendanceAdapter = new AttendanceListAdapter(self, listModels, new StatusChangeListener() {
            @Override
            public void onStatusChanged(Long rollNumber, AttendanceDataModel.Status status) {
                if (statusOverrides.containsKey(rollNumber)){
                    if(statusOverrides.get(rollNumber) == AttendanceDataModel.Status.PRESENT){
                        presentCount--;
                    }
                    statusOverrides.replace(rollNumber, status);
                }else{
                    if(statusMap.get(rollNumber) == AttendanceDataModel.Status.PRESENT){
                        presentCount--;
                    }
                    statusOverrides.put(rollNumber, status);
                }
                if(status == AttendanceDataModel.Status.PRESENT){
                    presentCount++;
                }
                countView.setText(""+presentCount);
            }
        });
        dataLoaded=true;
        bindSessionDetails();
    }

    /**
     * Fills the header, then shows exactly one of three states: loading, empty class, or the list
     * with its bottom bar.
     */
    private void bindSessionDetails() {
        // Bind top info
        classNameView.setText(className);
        dateView.setText(OmrEvaluatorUtils.formatDateForDisplay(session.sessionDate));
        countView.setText(""+presentCount);

        if(!session.getDescription().isEmpty()){
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(session.getDescription());
        }else {
            descriptionView.setVisibility(View.GONE);
        }

        // All three sharing indicators are hidden first, so only one is visible after a rebind;
        // any type not matched by the switch shows the private indicator.
        headerView.findViewById(R.id.linear_layout_public).setVisibility(View.GONE);
        headerView.findViewById(R.id.linear_layout_private).setVisibility(View.GONE);
        headerView.findViewById(R.id.linear_layout_shared).setVisibility(View.GONE);
        switch (session.getSharedType()){
            case PUBLIC:
                headerView.findViewById(R.id.linear_layout_public).setVisibility(View.VISIBLE);
                break;
            case PRIVATE:
                headerView.findViewById(R.id.linear_layout_private).setVisibility(View.VISIBLE);
                break;
            case SHARED:
                headerView.findViewById(R.id.linear_layout_shared).setVisibility(View.VISIBLE);
                break;

            default:
                headerView.findViewById(R.id.linear_layout_private).setVisibility(View.VISIBLE);
        }

        // Loading state: hides both refresh layouts and the bottom bar until rows exist.
        if (!dataLoaded){
            findViewById(R.id.layout_data_loading).setVisibility(View.VISIBLE);
            swipeRefreshSession.setVisibility(View.GONE);
            swipeRefreshEmpty.setVisibility(View.GONE);
            View bottomBar = findViewById(R.id.listView_bottom_bar);
            bottomBar.setVisibility(View.GONE);
            return;
        }

        // A class with no students shows the empty layout, which can still be pulled to refresh,
        // and hides the bottom bar.
        if (listModels.isEmpty()) {
            swipeRefreshSession.setVisibility(View.GONE);
            swipeRefreshEmpty.setVisibility(View.VISIBLE);
            View bottomBar = findViewById(R.id.listView_bottom_bar);
            bottomBar.setVisibility(View.GONE);
            findViewById(R.id.layout_data_loading).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.layout_data_loading).setVisibility(View.GONE);
        swipeRefreshSession.setVisibility(View.VISIBLE);
        swipeRefreshEmpty.setVisibility(View.GONE);
        View bottomBar = findViewById(R.id.listView_bottom_bar);
        bottomBar.setVisibility(View.VISIBLE);


        // Bind attendance list

        attendanceList.setAdapter(attendanceAdapter);
    }

    private void setupAddStudentButton() {
        View button = findViewById(R.id.button_add_new_student);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent classDetailIntent = new Intent(self, ClassDetailActivity.class);
                // Opens the class screen under the same CLASS_NAME key this activity reads from
                // its extras.
                classDetailIntent.putExtra("CLASS_NAME", self.className);
                self.startActivity(classDetailIntent);
            }
        });
    }

    private void setupSaveButton() {
        // The listener reads statusOverrides and sessionId through the package-private getters
        // above.
        findViewById(R.id.button_session_detail_save).setOnClickListener(new SaveAttendanceListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_detail);

        setupToolbar();

        // Without extras, className and sessionId stay null, and the session lookup further down
        // depends on sessionId.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            className = extras.getString("CLASS_NAME");
            sessionId = extras.getLong("SESSION_ID");
        }



        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header_session_detail, null);
        attendanceList = findViewById(R.id.listView_session_detail);
        swipeRefreshSession = findViewById(R.id.swipe_refresh_session_detail);
        swipeRefreshEmpty = findViewById(R.id.swipe_refresh_empty_list);

        // Bind header views
        dateView = headerView.findViewById(R.id.textView_session_date);
        classNameView = headerView.findViewById(R.id.textview_className);
        descriptionView = headerView.findViewById(R.id.textView_description);
        countView = headerView.findViewById(R.id.textView_attendance_count);

        // The session and its present count must be loaded before loadAttendance and
        // bindSessionDetails, which both read them.
        session = AttendanceRepository.getInstance(self).findSessionByLocalId(sessionId);

        presentCount = AttendanceRepository.getInstance(self).countPresentAttendance(session.getLocalSessionId());
        // Must run before loadAttendance so the header view is in the ListView before
        // bindSessionDetails sets the adapter.
        setupSwipeRefresh();
        loadAttendance();
        setupCancelButton();
        setupSaveButton();
        setupAddStudentButton();
        // As on refresh, only a session already marked synced queues the ALL stage for this
        // session.
        if(session.isSynced()){
            SyncAttendanceWorker.enqueueSync(this, SyncAttendanceWorker.SyncStages.ALL, sessionId);
        }

        bindSessionDetails();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 1. Inflate the menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu_session_detail, menu);
        return true; // return true to display menu
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.item_download){
            // Download needs at least one row. The task gets the session, the current rows
            // including unsaved overrides, and a callback that does nothing.
            if(!listModels.isEmpty()) {
                AttendanceDownloadTask actionFragment = new AttendanceDownloadTask(self, session, listModels,  new ActionCallback() {
                    @Override
                    public void onAction(Object arg) {
                    }
                });
            }else {
                OmrEvaluatorUtils.showTextToast(self, getString(R.string.msg_add_students), R.drawable.ic_error, R.drawable.toast_red);
            }
        }
        // Returning false for every item lets normal menu handling continue.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts sent while the screen is paused
        // are not received.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from within the app.
        self.registerReceiver(refreshReceiver, new IntentFilter(Constants.ACTION_REFRESH_ATTENDANCE), Context.RECEIVER_NOT_EXPORTED);
    }
}
