/*
 * Shows the organization's teacher roster and lets the signed-in user manage it: an owner can
 * invite and remove teachers, and any other member can leave. Each time the screen resumes, the
 * list is drawn at once from the stored OrgProfile, then a background fetch updates that profile
 * and the list is drawn again; pull-to-refresh repeats the fetch. Invite, remove and leave each
 * run a task behind a progress dialog, and on success they update or reset the stored profile and
 * rebuild the list. The teacherItems field is shared between refreshTeacherList and the row click
 * listener, which reads it by list position.
 */
package com.alveto.omrevaluator.more;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.more.models.Teacher;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.Comparator;

import unnamed.ActionCallback;
import unnamed.TeacherItem;
import unnamed.DialogHelper;
import unnamed.ProfileDialog;
import unnamed.ResultCallback;
import unnamed.TeacherListAdapter;
import unnamed.OrgProfileFetchTask;
import unnamed.InviteTeacherTask;
import unnamed.LeaveOrgTask;
import unnamed.TeacherRemover;
import unnamed.BaseActivity;
import unnamed.OmrEvaluatorUtils;
import unnamed.PendingRequestDialog;

public class TeachersActivity extends BaseActivity {

    public Context context = this;
    public Toolbar toolbar;
    /**
     * Raw list of TeacherItem, replaced on every refreshTeacherList; its order must match the
     * adapter's, because clicks look items up by position.
     */
    public ArrayList teacherItems = new ArrayList();
    public ListView teachersListView;
    public SwipeRefreshLayout swipeRefresh;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_teacher);
        setToolbar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Trims the roster when an owner has more entries than purchased seats. It does nothing
     * without a stored purchase account or for non-owners, and it removes at most one teacher per
     * call.
     */
    public final void checkTeacherLimit(OrgProfile orgProfile) {
        PurchaseAccount purchaseAccount = OmrEvaluatorUtils.loadPurchaseAccount(context);
        if(purchaseAccount != null) {
            int purchasedTeacher = purchaseAccount.getTeachersCount();
            // A stored count of 0 is raised to 1. For example, count 0 and a roster of 2 gives 1 <
            // 2, so trimming runs; a roster of 1 never trims.
            if(purchasedTeacher == 0) purchasedTeacher = 1;
            if(purchasedTeacher < orgProfile.getTeacherList().size() && orgProfile.getRole() == UserRole.OWNER) {
                removeExtraTeacher(orgProfile);
            }
        }
    }

    /**
     * Spins the refresh indicator while the fetch task runs. On the result it redraws the list and
     * then shows at most one prompt, in priority order: a pending request, a missing display name,
     * or an owner's missing organization name.
     */
    public final void refreshOrgProfile() {
        swipeRefresh.setRefreshing(true);
        new OrgProfileFetchTask(context, new ResultCallback() {
            @Override
            public void onResult(boolean updated, int reason, Object arg1) {
                // The spinner is cleared and the list redrawn whatever the updated flag says, so
                // the screen always shows the profile as currently stored.
                swipeRefresh.setRefreshing(false);
                refreshTeacherList();
                OrgProfile orgProfile = OrgProfile.getInstance(context);
                if (orgProfile == null) {
                    return;
                }
                if(orgProfile.getRequest() != null) {
                    new PendingRequestDialog(context, new ActionCallback() {
                        @Override
                        public void onAction(Object input) {
                            // Fetching again after the user acts on the pending request lets the
                            // list and later prompts reflect the new membership.
                            refreshOrgProfile();
                        }
                    });
                    return;
                }
                if (orgProfile.getDisplayName() == null || orgProfile.getDisplayName().length() == 0) {
                    showInfoDialog();
                    return;
                }
                if (orgProfile.getRole() == UserRole.OWNER && (orgProfile.getOrganization() == null || orgProfile.getOrganization().length() == 0)) {
                    showInfoDialog();
                }
            }
        });
    }

    /**
     * Called by the add dialog after its email checks pass. On success, the Teacher returned by
     * the task in arg1 is appended to the stored profile, saved, and shown, and a confirmation
     * names the invited email and the organization. On failure it logs an event and shows a toast.
     */
    public final void inviteTeacher(String emailId) {
        // Invite teacher to organization
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(getString(R.string.sending_invitation));
        pd.show();
        new InviteTeacherTask(new Teacher(UserRole.TEACHER, emailId), context, new ResultCallback() {
            @Override
            public void onResult(boolean success, int reason, Object arg1) {
                pd.dismiss();
                if (success) {
                    Teacher teacher = (Teacher) arg1;
                    OrgProfile orgProfile = OrgProfile.getInstance(context);
                    orgProfile.getTeacherList().add(teacher);
                    orgProfile.save(context);
                    refreshTeacherList();
                    // Built from separate string resources with spaces added only at some joins,
                    // so the final wording depends on how those resources are punctuated.
                    String m = getString(R.string.msg_request_teacher_to_login) + " " + teacher.getEmailId() + getString(R.string.msg_accept_request_to_join) + " " + orgProfile.getOrganization() + " " + getString(R.string.account);
                    DialogHelper.showDialog(context, null, R.string.invite_sent, m, R.string.close, 0, 0, 0);
                    FirebaseAnalytics.getInstance(context).logEvent("ADD_TEACHER_SUCCESS", null);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("ADD_TEACHER_FAIL", null);
                    OmrEvaluatorUtils.showTextToast(context, getString(R.string.msg_update_failed), R.drawable.ic_error, R.drawable.toast_red);
                }

            }
        }).execute();
    }

    /**
     * The TEACHER_LEFT event is logged before the task runs, so it is recorded even when leaving
     * fails.
     */
    public final void leaveOrganization() {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Please wait, exiting organization account...");
        pd.show();
        FirebaseAnalytics.getInstance(context).logEvent("TEACHER_LEFT", null);
        new LeaveOrgTask(context, new ResultCallback() {
            @Override
            public void onResult(boolean success, int reason, Object arg1) {
                pd.dismiss();
                if (success) {
                    // The stored profile is cleared first, so the refresh that follows rebuilds
                    // the screen from what the fetch stores rather than from the old membership.
                    OrgProfile.reset(context);
                    refreshOrgProfile();
                } else
                    OmrEvaluatorUtils.showTextToast(context, "Update failed, please try again", R.drawable.ic_error, R.drawable.toast_red);
            }
        }).execute();
    }


    /**
     * Non-owners only get a message telling them to ask the organization. An owner with no
     * purchase account, or with fewer roster entries than purchased seats, gets the add dialog.
     * Any other owner falls through to the buy prompt.
     */
    public final void onAddTeacherClicked() {
        OrgProfile orgProfile = OrgProfile.getInstance(context);

        if(orgProfile == null) return;

        if (orgProfile.getRole() == UserRole.OWNER) {
            PurchaseAccount purchaseAccount = OmrEvaluatorUtils.loadPurchaseAccount(context);
            // Unlike checkTeacherLimit, a count of 0 is not raised to 1 here. For example,
            // purchased 3 with roster 3 gives 3 < 3 false, so the buy prompt opens; purchased 0
            // always leads there.
            if(purchaseAccount == null || orgProfile.getTeacherList().size() < purchaseAccount.getTeachersCount()) {
                showAddTeacherDialog();
                return;
            }
        } else {
            DialogHelper.showDialog(context, null, 0, R.string.msg_request_org_add_teacher, R.string.close, 0, 0, 0);
            return;
        }

        ActionCallback callback = new ActionCallback() {
            @Override
            public void onAction(Object input) {
                Intent intent = new Intent(context, ProductAndServicesActivity.class);
                startActivity(intent);

            }
        };
        DialogHelper.showDialog(context, callback, R.string.more_account_required, R.string.msg_buy_teacher_acc,
                R.string.buy, R.string.close, 0, 0);
    }

    /**
     * Returns early without touching the views when no profile is stored, leaving the previous
     * list in place. Otherwise it wraps each teacher with a flag that marks the signed-in user by
     * exact email match, then sets the adapter, click handling, organization name and exit button.
     */
    public final void refreshTeacherList() {
        OrgProfile orgProfile = OrgProfile.getInstance(context);
        if (orgProfile == null)
            return;
        teacherItems = new ArrayList();

        ArrayList<Teacher> teacherArrayList = orgProfile.getTeacherList();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        for (Teacher teacher : teacherArrayList) {
            if (firebaseUser.getEmail().equals(teacher.getEmailId()))
                teacherItems.add(new TeacherItem(true, teacher));
            else
                teacherItems.add(new TeacherItem(false, teacher));
        }

        // A descending sort on the flag puts the signed-in user first, and List.sort is stable, so
        // everyone else keeps the stored order. The click handler's i > 0 test relies on this to
        // skip that first row.
        teacherItems.sort(new Comparator<TeacherItem>() {
            @Override
            public int compare(TeacherItem item1, TeacherItem item2) {
                return Boolean.compare(item2.isCurrentUser(), item1.isCurrentUser());
            }
        });

        teachersListView.setAdapter(new TeacherListAdapter(teacherItems, context));
        teachersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A clicked row whose view id is teacher_info opens the profile dialog instead of
                // the teacher actions.
                long id = view.getId();
                TeacherItem teacherItem = (TeacherItem) teacherItems.get(i);
                if (id == R.id.teacher_info) {
                    showInfoDialog();
                } else if (orgProfile.getRole() == UserRole.OWNER && i > 0) {
                    showTeacherActions(teacherItem);
                }
            }
        });

        TextView textView = (TextView) findViewById(R.id.tv_orgName);
        textView.setText(orgProfile.getOrganization());
        // Owners have no exit button; other members get it wired to a leave confirmation.
        if (orgProfile.getRole() == UserRole.OWNER) {
            findViewById(R.id.image_button_exit).setVisibility(View.GONE);
        } else {
            findViewById(R.id.image_button_exit).setVisibility(View.VISIBLE);
            findViewById(R.id.image_button_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmLeaveOrg();
                }
            });
        }
    }

    /**
     * Removes only the first TEACHER-role entry in stored order, then stops. For example, with
     * roster [OWNER, TEACHER a, TEACHER b] and a limit of 1, only a is removed during this
     * creation.
     */
    public final void removeExtraTeacher(OrgProfile orgProfile) {
        ArrayList<Teacher> teacherList = orgProfile.getTeacherList();
        for(Teacher teacher:teacherList) {
            if( teacher.getUserRole() == UserRole.TEACHER) {
                removeTeacher(teacher);
                return;
            };
        }
    }

    /**
     * Runs the remover through refreshTokenAndRemove. On success it rebuilds the stored list
     * without the removed email, saves it, and redraws; on failure it logs an event and shows a
     * toast.
     */
    public final void removeTeacher(Teacher teacher) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Please wait, removing teacher...");
        pd.show();
        new TeacherRemover(teacher, context, new ResultCallback() {
            @Override
            public void onResult(boolean success, int reason, Object arg1) {
                pd.dismiss();
                if (success) {
                    OrgProfile orgProfile = OrgProfile.getInstance(context);
                    ArrayList<Teacher> teacherArrayList = orgProfile.getTeacherList();
                    ArrayList<Teacher> newTeacherList = new ArrayList<>();
                    for (Teacher t : teacherArrayList) {
                        // Filtering by email drops every entry with that email, including repeats,
                        // not just the one object that was passed in.
                        if (!t.getEmailId().equals(teacher.getEmailId())) {
                            newTeacherList.add(t);
                        }
                    }
                    orgProfile.setTeacherList(newTeacherList);
                    orgProfile.save(context);
                    refreshTeacherList();
                    FirebaseAnalytics.getInstance(context).logEvent("TEACHER_REMOVED", null);
                } else {
                    FirebaseAnalytics.getInstance(context).logEvent("TEACHER_REMOVED_FAIL", null);
                    OmrEvaluatorUtils.showTextToast(context, "Update failed, please try again", R.drawable.ic_error, R.drawable.toast_red);
                }
            }
        }).refreshTokenAndRemove();
    }

    /**
     * Only the first entry of the action array does anything, leading to a removal confirmation;
     * other choices are ignored.
     */
    public final void showTeacherActions(TeacherItem teacherItem) {
        DialogHelper.showListDialog(context, R.string.select_action, 0, R.array.array_action_teacher, new DialogHelper.ListItemCallback() {
            @Override
            public void onItemSelected(int index, String item) {
                if (index == 0) {
                    confirmRemoveTeacher(teacherItem);
                }
            }
        });
    }

    public final void showAddTeacherDialog() {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_add_teacher, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(R.string.add_teacher);
        final TextInputLayout emailLayout = (TextInputLayout) dialogView.findViewById(R.id.textField_teacher_email_id);

        dialogBuilder.setPositiveButton(R.string.invite, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String teacherEmailId = emailLayout.getEditText().getText().toString().trim();

                if (teacherEmailId.length() < 6 || !teacherEmailId.contains("@")) {
                    OmrEvaluatorUtils.showTextToast(context, "Please enter valid email", R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }

                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                String firebaseEmailId = firebaseUser.getEmail();
                // An exact, case-sensitive match with the signed-in email, so the same address in
                // different letter case is not caught here.
                if (teacherEmailId.equals(firebaseEmailId)) {
                    OmrEvaluatorUtils.showTextToast(context, "Please enter different email id then yours", R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }

                inviteTeacher(teacherEmailId);
                dialogInterface.dismiss();

            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.show();
    }


    /**
     * Nothing is removed unless the user picks yes; the callback then removes the item's teacher.
     */
    public final void confirmRemoveTeacher(TeacherItem teacherItem) {
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onAction(Object input) {
                removeTeacher(teacherItem.teacher);
            }
        };
        DialogHelper.showDialog(context, callback, R.string.alert, R.string.msg_remove_teacher_from_org, R.string.yes, R.string.no, 0, 0);
    }

    public final void confirmLeaveOrg() {
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onAction(Object input) {
                leaveOrganization();
            }
        };
        DialogHelper.showDialog(context, callback, R.string.leave_org, R.string.msg_leave_org, R.string.leave, R.string.cancel, 0, 0);
    }

    /**
     * The ProfileDialog callback is empty, so closing the dialog triggers no refresh from this
     * screen.
     */
    public final void showInfoDialog() {
        new ProfileDialog(context, true, new ActionCallback() {
            @Override
            public void onAction(Object input) {

            }
        }).show();
    }

    /**
     * The list and refresh views must be bound here, because onResume, which follows onCreate,
     * draws into them straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachers);
        setupToolbar();
        teachersListView = (ListView)findViewById(R.id.listView_teachers);
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrgProfile();
            }
        });

        findViewById(R.id.button_add_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddTeacherClicked();
            }
        });
        // The seat limit is checked once per creation, against the stored profile, before any
        // fetch has updated it.
        OrgProfile orgProfile = OrgProfile.getInstance(context);
        if(orgProfile != null) {
            checkTeacherLimit(orgProfile);
        }
    }

    /**
     * Draws the stored list first so the screen is filled at once, then fetches, which redraws it
     * when the result arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshTeacherList();
        refreshOrgProfile() ;
    }


}
