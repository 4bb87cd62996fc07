/*
 * Shows the attendance session list, read from AttendanceRepository, and keeps it in step with
 * filters, tabs, sync and deletion. Resume, pull-to-refresh, sync broadcasts, tab or filter
 * changes and deletes all end in loadSessions. It queries by the shared ValueHolder filter and
 * tabFilter, sorts, builds a fresh adapter and lets updateViewState pick the loading, empty or
 * list view. The sessions list and adapter are public and read by SessionMultiChoiceListener, so
 * selected positions index into the same list the adapter was built from. The sync receiver is
 * registered in onResume and unregistered in onPause.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceSessionsWorker;
import com.alveto.omrevaluator.attendance.ui.CreateSessionActivity;
import com.alveto.omrevaluator.attendance.ui.SessionDetailActivity;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class AttendanceSessionsFragment extends Fragment {

    public Context context;
    public SwipeRefreshLayout swipeRefreshSessions;
    public ListView listView;
    public SessionListAdapter adapter;
    /**
     * Stays false until the first loadSessions finishes; until then updateViewState shows the
     * loading layout.
     */
    public boolean dataLoaded = false;
    public View rootView;
    public ActionMode actionMode;
    /**
     * Raw list of AttendanceSessionDataModel, replaced on every loadSessions; click and selection
     * positions index into it.
     */
    public ArrayList sessions;
    /**
     * Holds the current SessionFilter, where null means no filter; obtained in onCreate.
     */
    public ValueHolder viewModel;
    /**
     * Either TAB_ALL or TAB_FILTERED. updateViewState selects tab 0 or 1 from it, and loadSessions
     * uses TAB_ALL without a filter to limit the range to the coming week.
     */
    public String tabFilter = Constants.TAB_ALL;
    public LinearLayout tabsContainer;
    public TabLayout tabLayout;
    public SwipeRefreshLayout swipeRefreshEmpty;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while paused are not
     * received; onResume reloads anyway.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            loadSessions(); // Refresh session list after sync broadcast
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the listeners, the receiver and the repository calls, which all run after
        // attach.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the activity's ViewModelProvider, so the filter outlives this fragment's view
        // and is shared with anything else in the activity that asks for ValueHolder.
        viewModel = new ViewModelProvider(requireActivity()).get(ValueHolder.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
        swipeRefreshSessions = rootView.findViewById(R.id.swipe_refresh_sessions);
        swipeRefreshEmpty = rootView.findViewById(R.id.swipe_refresh_empty_list);
        listView = rootView.findViewById(R.id.listView_sessions);
        tabsContainer = rootView.findViewById(R.id.tabs_sessions);
        tabLayout = tabsContainer.findViewById(R.id.tabs_attendance);

        // Needs listView already looked up, because this also installs the item click listener.
        setupRefreshLayouts();


        // Runs before setupTabListener, so the tab it selects through updateViewState does not yet
        // fire a reload.
        loadSessions();
        setupListSelection();
        setupFilterButtons();
        setupTabListener();
        setupCreateButtons();
        // Runs the view-state pass again with all listeners installed; the tab it selects is
        // already selected, so only the empty reselect callback fires.
        updateViewState();
        return rootView;
    }

    private void setupRefreshLayouts() {
        swipeRefreshEmpty.setColorSchemeColors(
                getResources().getIntArray(R.array.swipeRefreshColors)
        );

        swipeRefreshSessions.setColorSchemeColors(
                getResources().getIntArray(R.array.swipeRefreshColors)
        );

        // loadSessions reads the repository on this thread, so the spinner is set and cleared
        // around that read only; when the enqueued sync sends its broadcast, syncReceiver reloads
        // again.
        swipeRefreshSessions.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                triggerFullSync(AttendanceSessionsFragment.this); // Start full attendance sync
                swipeRefreshSessions.setRefreshing(true);
                loadSessions(); // Reload the list after sync
                swipeRefreshSessions.setRefreshing(false);
            }
        });

        // Same handling for the empty-state layout, so a pull still works when there are no rows.
        swipeRefreshEmpty.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                triggerFullSync(AttendanceSessionsFragment.this); // Start full attendance sync
                swipeRefreshEmpty.setRefreshing(true);
                loadSessions(); // Reload the list after sync
                swipeRefreshEmpty.setRefreshing(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setBackgroundResource(R.drawable.btn_bg_transparent_neutral_100);
                Intent i = new Intent(context, SessionDetailActivity.class);
                // position maps straight into sessions because the adapter was built from that
                // same list in loadSessions.
                i.putExtra("CLASS_NAME", ((AttendanceSessionDataModel) sessions.get(position)).getClassName());
                i.putExtra("SESSION_ID", ((AttendanceSessionDataModel) sessions.get(position)).getLocalSessionId());
                startActivity(i);
            }
        });
    }

    /**
     * Static entry that lets anonymous listeners enqueue the sync through a fragment reference.
     */
    public static void triggerFullSync(AttendanceSessionsFragment fragment) {
        fragment.enqueueFullSync();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register for attendance sync broadcast
        context.registerReceiver(
                syncReceiver,
                new IntentFilter(Constants.ATTENDANCE_SYNC_ACTION),
                4 // RECEIVER_NOT_EXPORTED
        );

        // Only enqueue full sync if more than 3 minutes since last sync
        long currentTime = System.currentTimeMillis();
        long threeMinutes = 3 * 60 * 1000;

        // Needs both an active purchase and a last sync more than 180000 ms old. With a last sync
        // 120000 ms ago nothing is enqueued; with one 200000 ms ago a full sync is.
        if(OmrEvaluatorUtils.hasActivePurchase(context) && currentTime > OmrEvaluatorUtils.getAttendanceSyncTime(context) + threeMinutes){
            enqueueFullSync();
        }

        loadSessions(); // Reload session list on resume
    }

    @Override
    public void onPause() {
        // Must pair with the registration in onResume, since unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        super.onPause();
        // Unregister sync receiver
        context.unregisterReceiver(syncReceiver);
    }

    public final void setupFilterButtons() {
        tabsContainer.findViewById(R.id.button_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tabFilter is left unchanged, so on the filtered tab the reload falls back to all
                // sessions with no date range.
                viewModel.setValue(null); // Clear filter and reload
                reloadSessionList(AttendanceSessionsFragment.this);
            }
        });

        tabsContainer.findViewById(R.id.imageButton_filter_all_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show session filter dialog and apply filter on selection
                new SessionFilterDialog(context, viewModel.getValue(), new FilterCallback() {
                    @Override
                    public void onFilterApplied(Object filter) {
                        // Results that are not a SessionFilter are ignored and change nothing.
                        if (filter instanceof SessionFilter) {
                            viewModel.setValue((SessionFilter) filter);
                            tabFilter = Constants.TAB_FILTERED;
                            // If tab 1 was not already selected, selecting it fires the tab
                            // listener, which reloads as well.
                            TabLayout.Tab tab = tabLayout.getTabAt(1);
                            if (tab != null) tab.select();
                            reloadSessionList(AttendanceSessionsFragment.this);
                        }
                    }
                }).show();
            }
        });
    }

    private void setupListSelection() {
        // Long-press multi-select is handled by SessionMultiChoiceListener, which reads sessions,
        // adapter and listView from this fragment.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new SessionMultiChoiceListener(this));
    }

    /**
     * Sorts in place by sessionDate. With ascending false the latest date comes first, so sessions
     * dated A then B, with A earlier, come out as B, A.
     */
    public final void sortSessions(ArrayList sessions, boolean ascending) {
        sessions.sort(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                AttendanceSessionDataModel s1 = (AttendanceSessionDataModel) o1;
                AttendanceSessionDataModel s2 = (AttendanceSessionDataModel) o2;

                boolean order = ascending;
                // Sort by session date
                return order ? s1.sessionDate.compareTo(s2.sessionDate) : s2.sessionDate.compareTo(s1.sessionDate);
            }
        });
    }

    /**
     * Works out class, date range and order from the ViewModel filter and tabFilter, queries the
     * repository, sorts, builds a new adapter and hands off to updateViewState. The adapter is
     * attached to the list there only when the result is non-empty.
     */
    private void loadSessions() {

        SessionFilter filter = viewModel.getValue();
        // Defaults for when there is no filter: the localized "all" label as class, which means no
        // class restriction below, and descending order.
        String className = context.getString(R.string.all);
        boolean sortOrder = false;
        String startDate = null;
        String endDate = null;

        if (filter != null) {
            startDate = filter.getStartDate();
            endDate = filter.getEndDate();
            className = filter.getClassName();
            sortOrder = filter.isAscending();
            // The applied-filter banner shows the filter's start and end dates formatted for
            // display.
            tabsContainer.findViewById(R.id.layout_applied_filter).setVisibility(View.VISIBLE);
            TextView filterText = tabsContainer.findViewById(R.id.text_view_active_filter);
            String filterStr = OmrEvaluatorUtils.formatDateForDisplay(filter.getStartDate())
                    + " - " + OmrEvaluatorUtils.formatDateForDisplay(filter.getEndDate());
            filterText.setText(filterStr);
        } else {
            tabsContainer.findViewById(R.id.layout_applied_filter).setVisibility(View.GONE);
        }

        // Without a filter, the first tab shows the sessions of the coming week
        if (tabFilter.equals(Constants.TAB_ALL) && filter == null) {
            tabsContainer.findViewById(R.id.layout_applied_filter).setVisibility(View.GONE);
            // Start is today and end is today plus seven days, both as yyyy-MM-dd strings, using
            // the default time zone of Calendar.getInstance.
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            startDate = sdf.format(currentDate);
            calendar.add(Calendar.DAY_OF_YEAR, 7);
            Date sevenDays = calendar.getTime();
            endDate = sdf.format(sevenDays);
        }


        // Load sessions based on class and any applicable date range
        if (className.equals(context.getString(R.string.all))) {
            // On the filtered tab with no filter both dates stay null, so every session is loaded.
            if (startDate != null && endDate != null) {
                sessions = AttendanceRepository.getInstance(context)
                        .getSessionsBetweenDates(startDate, endDate);
            } else {
                sessions = AttendanceRepository.getInstance(context)
                        .getAllSessions();
            }

        } else {
            // A specific class always goes through the dated query, passing the filter's dates
            // even if they are null.
            sessions = AttendanceRepository.getInstance(context)
                    .getSessionsByClassBetweenDates(className, startDate, endDate);
        }
        sortSessions(sessions, sortOrder);
        adapter = new SessionListAdapter(context, sessions);
        dataLoaded = true;

        updateViewState();
    }

    /**
     * Selecting a tab here fires the tab listener only when the selection changes. That reload
     * comes back here with the tab already selected, so it stops after one extra pass. Both
     * getTabAt calls expect the layout to hold at least two tabs.
     */
    private void updateViewState() {
        if (tabFilter.equals(Constants.TAB_ALL)) {
            tabLayout.getTabAt(0).select();
        } else {
            tabLayout.getTabAt(1).select();
        }
        if (!dataLoaded) {
            rootView.findViewById(R.id.layout_data_loading).setVisibility(View.VISIBLE);
            swipeRefreshSessions.setVisibility(View.GONE);
            swipeRefreshEmpty.setVisibility(View.GONE);
        } else if (sessions.isEmpty()) {
            swipeRefreshSessions.setVisibility(View.GONE);
            swipeRefreshEmpty.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_data_loading).setVisibility(View.GONE);
        } else {
            swipeRefreshSessions.setVisibility(View.VISIBLE);
            swipeRefreshEmpty.setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_data_loading).setVisibility(View.GONE);
            // The new adapter is attached only here; in the loading and empty states listView
            // keeps whatever adapter it had.
            listView.setAdapter(adapter);
        }
    }

    public final void enqueueFullSync() {
        // Requests every sync stage from SyncAttendanceSessionsWorker.
        SyncAttendanceSessionsWorker.enqueueSync(context, SyncAttendanceSessionsWorker.SyncStages.ALL);
    }

    /**
     * Static wrapper that lets the delete callbacks and listeners reach the private loadSessions.
     */
    public static void reloadSessionList(AttendanceSessionsFragment fragment){
        fragment.loadSessions();
    }

    /**
     * The raw list is read as Long ids by deleteSessions.
     */
    public static void removeSessions(AttendanceSessionsFragment fragment, ArrayList localSessionIds){
            fragment.deleteSessions(localSessionIds);
    }

    /**
     * Deletes each id from the local repository only, then shows one toast and reloads once. An
     * empty list still shows the toast and reloads. When cloud deletion applies,
     * DeleteResultCallback calls this only after the remote delete succeeds.
     */
    public final void deleteSessions(ArrayList<Long> localSessionIds) {
        for (Long localSessionId : localSessionIds) {
            AttendanceRepository.getInstance(context)
                    .deleteSessionById(localSessionId);
        }
        OmrEvaluatorUtils.showResToast(
                context, R.string.sessions_deleted, R.drawable.ic_tick_white, R.drawable.toast_blue
        );
        reloadSessionList(this);
    }

    public final void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 drops any filter. Tab 1 keeps the current one, so selecting it without a
                // filter lists all sessions.
                switch (tab.getPosition()) {
                    case 0:
                        tabFilter = Constants.TAB_ALL;
                        viewModel.setValue(null);
                        break;
                    case 1:
                        tabFilter = Constants.TAB_FILTERED;
                        break;
                }
                reloadSessionList(AttendanceSessionsFragment.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public final void setupCreateButtons() {
        // Two separate buttons in the layout open the same CreateSessionActivity; the list reloads
        // on return through onResume.
        rootView.findViewById(R.id.button_create_new_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, CreateSessionActivity.class);
                startActivity(i);
            }
        });
        rootView.findViewById(R.id.button_create_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, CreateSessionActivity.class);
                startActivity(i);
            }
        });
    }
}
