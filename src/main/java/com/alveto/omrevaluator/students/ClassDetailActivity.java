/*
 * Shows the students of one class, named by the "CLASS_NAME" intent extra, in a list the user can
 * sort, refresh by swiping, select several rows of for deletion, or tap to edit. Loading goes
 * through loadStudents, which may first start a cloud sync and then runs LoadStudentsTask. That
 * task reads the class's students off the UI thread, and its onPostExecute replaces the shared
 * students field; updateStudentListView then sorts that list in place and binds a new adapter to
 * it. A receiver registered between onResume and onPause reloads the list when an
 * "UPDATE_STUDENT_LIST" broadcast arrives. Deletes pass through a confirm dialog and go straight
 * to the local repository, or to the server first when cloud sync is on.
 */
package com.alveto.omrevaluator.students;

import com.alveto.omrevaluator.more.ProductAndServicesActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.students.model.BulkStudentRequest;
import com.alveto.omrevaluator.clients.students.model.StudentDto;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.students.services.SyncStudentService;
import com.alveto.omrevaluator.util.DataModels.SortStudentList;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.BulkStudentDeleter;
import unnamed.DialogHelper;
import unnamed.FilterCallback;
import unnamed.OmrEvaluatorUtils;
import unnamed.ResultCallback;
import unnamed.SortFilter;
import unnamed.SortFilterDialog;
import unnamed.StudentAdapter;
import unnamed.StudentListDialog;

public class ClassDetailActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * Anonymous listeners and the inner task use this field as the Context, because inside them
     * this names the anonymous object.
     */
    private ClassDetailActivity self = this;
    /**
     * This stays null when the intent carries no extras, and that null then flows into the
     * repository queries, the toolbar title and the extras of the activities started from here.
     */
    private String className;
    private TextView totalStudentsView;
    private ListView studentList;
    /**
     * List positions from row clicks and checked-item keys index into this list, so it must be the
     * same list the current adapter was built on. LoadStudentsTask swaps in a whole new list
     * rather than editing this one.
     */
    private ArrayList<StudentDataModel> students = new ArrayList<>();
    private StudentAdapter studentAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ActionMode actionMode;
    /**
     * A null value means the default order, roll number ascending, and hides the applied-filter
     * bar.
     */
    private SortFilter sortFilter;
    private SwitchCompat cloudSyncSwitch;
    /**
     * This is read from settings on every onResume. It decides whether syncs start and which
     * delete path runs.
     */
    private boolean cloudSyncEnabled = false;
    private BroadcastReceiver updateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);

        // The toolbar must exist before any load finishes, because updateStudentListView sets its
        // title.
        setToolBar();

        Bundle extras = getIntent().getExtras();
        cloudSyncSwitch = (SwitchCompat) findViewById(R.id.switch_cloud_sync_student);
        totalStudentsView = (TextView) findViewById(R.id.textView_totalStudents);
        if (extras != null) {
            className = extras.getString("CLASS_NAME");
        }

        // This must run before initContextualActionBar, which uses studentList.
        initStudentListView();
        initFilterPanel();
        initContextualActionBar();
        initUpdateReceiver();
        initImportActionButton();
        initCloudSyncSwitch();
        initActionPanel();

        // The first load is started from onResume, which runs after onCreate, so refreshLayout is
        // already set when LoadStudentsTask touches it.
        refreshLayout = findViewById(R.id.swipe_refresh_student);
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads local data every time; a sync is requested with manual=true only
                // when cloud sync is on.
                new LoadStudentsTask().execute();
                if (cloudSyncEnabled) {
                    startSyncStudentService(true);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so broadcasts reload the
        // list only while the screen is in the foreground.
        unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // flag 4: receiver is not exported
        registerReceiver(updateReceiver, new IntentFilter("UPDATE_STUDENT_LIST"), 4);
        // The setting is re-read on each resume, so a change made elsewhere takes effect when the
        // user returns.
        cloudSyncEnabled = OmrEvaluatorUtils.isCloudSyncEnabled(self);
        if (cloudSyncEnabled) {
            // The sync on/off panel is hidden once cloud sync is already enabled.
            findViewById(R.id.layout_syn_onOff).setVisibility(View.GONE);
        }
        // Reloading on every resume shows students added, edited or imported in the activities
        // this screen starts.
        loadStudents();
    }

    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_class_detail);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initUpdateReceiver() {
        // The receiver is created once here and then registered and unregistered repeatedly by
        // onResume and onPause.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadStudents();
            }
        };
    }

    private void initCloudSyncSwitch() {
        // The switch never stays on. Turning it on opens the purchase dialog, which sets it back
        // to off; that change calls this listener with false, which does nothing, so there is no
        // loop.
        cloudSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    showPurchaseDialog();
            }
        });
    }

    private void loadStudents() {
        // resync when the last sync is older than three minutes
        if (cloudSyncEnabled) {
            long lastSynTime = OmrEvaluatorUtils.getSyncStudentsTime(self);
            long currentTime = System.currentTimeMillis();
            // The window is 3*60*1000 = 180000 ms, and the check is strict. With the last sync at
            // time T, a load at T+180000 does not sync, but one at T+180001 does.
            if (currentTime > (lastSynTime + 3 * 60 * 1000)) {
                startSyncStudentService(false);
            }
        }

        new LoadStudentsTask().execute();
    }

    private void initActionPanel() {
        findViewById(R.id.button_add_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddStudentDialog();
            }
        });

        findViewById(R.id.button_add_new_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddStudentDialog();
            }
        });
    }

    private void initContextualActionBar() {
        // Multiple-modal choice starts the contextual action bar on a long press and keeps it open
        // while at least one row is checked.
        studentList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        studentList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_delete:
                        ArrayList<StudentDataModel> selectedItem = new ArrayList<>();
                        SparseBooleanArray selectedItem1 = studentAdapter.getCheckedItems();
                        // The loop walks the adapter's sparse array from the end. Each key is a
                        // list position mapped to a student before the mode closes, so the
                        // selected students come out in descending position order.
                        for (int i = selectedItem1.size() - 1; i >= 0; i--) {
                            if (selectedItem1.valueAt(i)) {
                                selectedItem.add(students.get(selectedItem1.keyAt(i)));
                            }
                        }
                        openDeleteStudentsDialog(selectedItem);
                        // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                        // selection.
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                self.getMenuInflater().inflate(R.menu.contextual_menu_student, menu);
                actionMode = mode;
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // The adapter keeps its own selection set, apart from the ListView's checked
                // state, so it is reset here to stay in step with the ListView.
                studentAdapter.clearSelection();
                mode.finish();
                actionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                final int checkedCount = studentList.getCheckedItemCount();
                // The title count comes from the ListView, while the highlight comes from the
                // adapter's toggled set. Both change once for each checked-state event.
                mode.setTitle(checkedCount + " Selected");
                studentAdapter.toggleSelection(position);
                studentAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework that the menu was not changed after it was
                // created.
                return false;
            }
        });
    }

    private void initFilterPanel() {
        findViewById(R.id.button_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the filter returns the list to roll number ascending and hides the
                // filter bar on the next update.
                sortFilter = null;
                updateStudentListView();
            }
        });
        findViewById(R.id.imageButton_filter_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SortFilterDialog(self, sortFilter, new FilterCallback() {
                    @Override
                    public void onFilterApplied(Object e) {
                        // Only SortFilter results are applied; any other object from the dialog is
                        // ignored.
                        if (e instanceof SortFilter) {
                            sortFilter = (SortFilter) e;
                            updateStudentListView();
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Sorts students in place and updates the filter bar. The label is built from string
     * resources, so a filter on name, descending, reads as the name string, then " - ", then the
     * descending string.
     */
    private void applySortFilter() {

        SortStudentList.SortBy sortBy = SortStudentList.SortBy.ROLLNO;
        boolean isAscending = true;

        if (sortFilter != null) {
            isAscending = sortFilter.ascending;
            sortBy = sortFilter.sortBy;
            findViewById(R.id.layout_applied_filter).setVisibility(View.VISIBLE);
            TextView text_view_active_filter = (TextView) findViewById(R.id.text_view_active_filter);
            text_view_active_filter.setText(getResources().getString(sortFilter.sortBy == SortStudentList.SortBy.NAME ? R.string.name : R.string.roll_no)
                    + " - " + getResources().getString(sortFilter.ascending ? R.string.ascending : R.string.descending));
        } else {
            findViewById(R.id.layout_applied_filter).setVisibility(View.GONE);
        }

        // Sorting is skipped for a null or empty list.
        if (students != null && students.size() > 0) {
            SortStudentList sortStudentList = new SortStudentList();
            sortStudentList.sortStudents(sortBy, students, isAscending);
        }
    }


    private void updateStudentListView() {
        toolbar.setTitle(className);
        // The count comes from a repository query for the class, not from the size of the loaded
        // list.
        totalStudentsView.setText(getString(R.string.students) +
                " (" + ClassRepository.getInstance(self).getNumberOfStudentForAClass(className) + ")");
        applySortFilter();
        if (students != null && students.size() > 0) {
            findViewById(R.id.layout_emptyStudentList).setVisibility(View.INVISIBLE);
            findViewById(R.id.swipe_refresh_student).setVisibility(View.VISIBLE);
            // A new adapter is built on every update, so any selection held by the old adapter is
            // dropped.
            studentAdapter = new StudentAdapter(students, self);
            studentList.setAdapter(studentAdapter);
        } else {
            findViewById(R.id.layout_emptyStudentList).setVisibility(View.VISIBLE);
            findViewById(R.id.swipe_refresh_student).setVisibility(View.INVISIBLE);
        }

    }

    private void initImportActionButton() {
        findViewById(R.id.imageButton_import_export_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showListDialog(self, R.string.import_export_student, R.string.msg_import_export_student, R.array.array_import_export, new DialogHelper.ListItemCallback() {
                    @Override
                    public void onItemSelected(int index, String item) {
                        // Index 0 imports and index 1 exports; any other index does nothing.
                        switch (index) {
                            case 0:
                                openImportStudentsActivity();
                                break;
                            case 1:
                                exportAsCsv();
                                break;
                        }
                    }
                });
            }
        });
    }

    private void openDeleteStudentsDialog(final ArrayList<StudentDataModel> selectedItem) {
        // The same callback is used for multi-select deletes and for single-student deletes from
        // the popup menu, and it is handed to the confirm dialog.
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object e) {
                // With sync on, local rows are deleted only after the server confirms. With sync
                // off, they are deleted locally at once and the list is reloaded.
                if (cloudSyncEnabled) {
                    deleteStudentsFromCloud(selectedItem);
                } else {
                    for (StudentDataModel student : selectedItem) {
                        // Each student is removed by its roll number together with its own class
                        // name.
                        ClassRepository.getInstance(self).deleteStudent(student.getRollNO(), student.getClassName());
                    }
                    loadStudents();
                }
            }
        };
        DialogHelper.showDialog(self, actionCallback, R.string.delete_student, R.string.delete_selected_student, R.string.delete, R.string.cancel, 0, R.drawable.icon_delete);
    }

    private void deleteStudentsFromCloud(final ArrayList<StudentDataModel> selectedItem) {
        // The progress dialog stays up until the deleter's result callback dismisses it, on
        // success or failure.
        final ProgressDialog progressDialog = new ProgressDialog(self);
        progressDialog.setMessage("Please wait, deleting students...");
        progressDialog.show();

        // The request is built from all the selected students, so the server gets one bulk call
        // for the whole batch.
        BulkStudentRequest bulkStudentRequest = new BulkStudentRequest(StudentDto.getStudentDto(selectedItem));
        BulkStudentDeleter bulkStudentDeleter = new BulkStudentDeleter(bulkStudentRequest, self, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, int deleteCount, Object e) {
                progressDialog.dismiss();
                // Local rows are removed only on success. On failure they stay, and the user just
                // sees a toast.
                if (isSuccess) {
                    for (StudentDataModel student : selectedItem) {
                        ClassRepository.getInstance(self).deleteStudent(student.getRollNO(), student.getClassName());
                    }
                    loadStudents();
                } else {
                    OmrEvaluatorUtils.showTextToast(self, "Delete failed, please try again", R.drawable.ic_error, R.drawable.toast_red);
                }
            }
        });

    }

    /**
     * Adding passes only CLASS_NAME. Editing, further down, also passes STUDENT_MODEL to the same
     * activity.
     */
    private void openAddStudentDialog() {
        Intent addStudentIntent = new Intent(self, AddStudentActivity.class);
        addStudentIntent.putExtra("CLASS_NAME", className);
        startActivity(addStudentIntent);
    }

    private void openImportStudentsActivity() {
        Intent intent = new Intent(self, ImportStudentsActivity.class);
        intent.putExtra("CLASS_NAME", className);
        startActivity(intent);
    }

    private void exportAsCsv() {
        // The export dialog receives the current list in its current sorted order.
        StudentListDialog studentListDialog = new StudentListDialog(self, students, new ActionCallback() {
            @Override
            public void onAction(Object e) {

            }
        });
    }

    private void initStudentListView() {
        studentList = (ListView) findViewById(R.id.listView_students);
        // A tap on the row's menu button opens the popup menu; a tap anywhere else on the row sets
        // a pressed background and opens the edit screen.
        studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position indexes into students, which is the list the current adapter was
                // built on.
                final StudentDataModel student = students.get(position);
                switch (view.getId()) {
                    default:
                        view.setBackgroundResource(R.drawable.btn_bg_transparent_neutral_100);
                        openEditStudentDialog(student);
                        break;
                    case R.id.imageButton_student_menu:
                        openTestActionItemDialog(student, view);
                }
            }

        });
    }

    private void openEditStudentDialog(StudentDataModel student) {
        Intent editStudentIntent = new Intent(self, AddStudentActivity.class);
        // The class name is taken from the student rather than from className.
        editStudentIntent.putExtra("CLASS_NAME", student.getClassName());
        editStudentIntent.putExtra("STUDENT_MODEL", student);
        startActivity(editStudentIntent);
    }

    private void openTestActionItemDialog(final StudentDataModel student, View anchorView) {
        final PopupMenu popupMenu = new PopupMenu(self, anchorView);
        popupMenu.inflate(R.menu.menu_student);
        popupMenu.setForceShowIcon(true);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_edit:
                        openEditStudentDialog(student);
                        break;
                    case R.id.item_delete:
                        // The single student is wrapped in a list so it takes the same
                        // confirm-and-delete path as a multi-select.
                        ArrayList<StudentDataModel> selectedStudent = new ArrayList<>();
                        selectedStudent.add(student);
                        openDeleteStudentsDialog(selectedStudent);
                }
                // Returning true marks every item click as handled, even for items that have no
                // case here.
                return true;
            }
        });
        popupMenu.show();

    }

    private void startSyncStudentService(boolean manual) {
        // The flag is checked again here, so callers do not have to check it themselves.
        if (cloudSyncEnabled) {
            SyncStudentService.startSync(self, manual);
        }
    }

    private void showPurchaseDialog() {
        // The switch is reset before the dialog opens, so it reads off whatever the user picks;
        // only the confirm action opens ProductAndServicesActivity.
        cloudSyncSwitch.setChecked(false);
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object e) {
                Intent purchaseIntent = new Intent(self, ProductAndServicesActivity.class);
                startActivity(purchaseIntent);
            }
        };
        DialogHelper.showDialog(self, actionCallback, R.string.cloud_storage_required,
                R.string.msg_cloud_storage_require, R.string.buy, R.string.cancel, 0, 0);
    }

    /**
     * Runs in three steps: onPreExecute shows the refresh spinner, doInBackground queries the
     * repository, and onPostExecute swaps in the result, stops the spinner and rebuilds the view.
     */
    class LoadStudentsTask extends AsyncTask<Void, Void, ArrayList<StudentDataModel>> {
        @Override
        protected ArrayList<StudentDataModel> doInBackground(Void... params) {
            // The list is handed to onPostExecute, so the UI thread replaces, sorts and binds it
            // in one step and taps in between still index the list shown.
            return ClassRepository.getInstance(self).getStudents(className);
        }

        @Override
        protected void onPostExecute(ArrayList<StudentDataModel> loaded) {
            super.onPostExecute(loaded);
            // The field is replaced, not appended to, so repeated loads never duplicate rows.
            students = loaded;
            refreshLayout.setRefreshing(false);
            updateStudentListView();
        }

        @Override
        protected void onPreExecute() {
            refreshLayout.setRefreshing(true);
        }
    }
}
