/*
 * Covers the teachers screen for three users against an emptied backend. An owner invites and
 * removes a teacher; an invited teacher accepts and later leaves; an owner on the free account is
 * offered a purchase instead of the invite form. Tasks and screen refreshes reply on the main
 * looper, so each step waits with Online.await for a list size, the refresh indicator or the
 * stored OrgProfile.
 */
package com.alveto.omrevaluator.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.HomeBottomNavActivity;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserProfileDto;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.more.models.Teacher;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.Constants;
import unnamed.InviteTeacherTask;
import unnamed.OmrEvaluatorUtils;
import unnamed.TeacherItem;
import unnamed.UserProfileUpdateTask;

@RunWith(RobolectricTestRunner.class)
public class TeachersActivityTest {

    @Test
    public void ownerInvitesATeacherWhoIsListedAndRemoves() throws Exception {
        Online.start("owner@school.example");
        TeachersActivity activity = Robolectric.buildActivity(TeachersActivity.class).setup().get();
        // The screen is ready once the profile is stored and the first refresh has ended.
        Online.await(() -> OrgProfile.getInstance(activity) != null && !activity.swipeRefresh.isRefreshing());

        activity.findViewById(R.id.button_add_teacher).performClick();
        AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) invite.findViewById(R.id.textField_teacher_email_id)).getEditText().setText("ravi@school.example");
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two items: the owner and the invited address, which sits at index 1.
        Online.await(() -> activity.teacherItems.size() == 2);

        ListView list = activity.findViewById(R.id.listView_teachers);
        assertEquals(2, list.getAdapter().getCount());
        Teacher invited = ((TeacherItem) activity.teacherItems.get(1)).teacher;
        assertEquals("ravi@school.example", invited.getEmailId());
        // Until the invitee accepts, the entry has the status REQUEST_SENT.
        assertEquals(Teacher.MemberStatus.REQUEST_SENT, invited.getMemberStatus());
        // The exit button is hidden for the owner; the next test shows it appearing for a member
        // teacher.
        assertEquals(View.GONE, activity.findViewById(R.id.image_button_exit).getVisibility());

        activity.removeTeacher(invited);
        Online.await(() -> activity.teacherItems.size() == 1);
        // Reloading the profile from the backend confirms the removal was stored, not only dropped
        // from the list.
        activity.refreshOrgProfile();
        Online.await(() -> !activity.swipeRefresh.isRefreshing());
        assertEquals(1, OrgProfile.getInstance(activity).getTeacherList().size());
    }

    @Test
    public void invitedTeacherAcceptsTheRequestThenLeaves() throws Exception {
        Online.start("head@school.example");
        boolean[] done = new boolean[2];
        // The inviting user first gets a profile with an organisation name, which the invitee
        // takes on later; each task's callback records its success flag.
        new UserProfileUpdateTask(new UserProfileDto("Head", "Rao Academy", "IN", "en"), RuntimeEnvironment.getApplication(), (s, c, d) -> done[0] = s);
        new InviteTeacherTask(new Teacher(UserRole.TEACHER, "mina@school.example"), RuntimeEnvironment.getApplication(), (s, c, d) -> done[1] = s).execute();
        Online.await(() -> done[0] && done[1]);

        // Switches to the invitee, whose screen loads the pending request and shows it as a
        // dialog.
        Online.signIn("mina@school.example");
        TeachersActivity activity = Robolectric.buildActivity(TeachersActivity.class).setup().get();
        Online.await(() -> OrgProfile.getInstance(activity) != null && OrgProfile.getInstance(activity).getRequest() != null);
        Dialog request = ShadowDialog.getLatestDialog();
        Online.await(request::isShowing);
        ((AlertDialog) request).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Online.await(() -> OrgProfile.getInstance(activity).getRole() == UserRole.TEACHER && !activity.swipeRefresh.isRefreshing());
        assertEquals("Rao Academy", OrgProfile.getInstance(activity).getOrganization());
        // The list then holds the inviter and the new teacher.
        assertEquals(2, activity.teacherItems.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_button_exit).getVisibility());

        activity.findViewById(R.id.image_button_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Online.await(() -> OrgProfile.getInstance(activity) != null && OrgProfile.getInstance(activity).getRole() == UserRole.OWNER);
        // After leaving, the user is an owner again, with no organisation.
        assertTrue(OrgProfile.getInstance(activity).getOrganization() == null);
    }
    @Test
    public void anUnpaidOwnerIsHeldToTheFreeAccountAndOfferedAPurchaseInsteadOfAnInvite() throws Exception {
        Online.start("full@school.example");
        // Home opens the plans screen for an unpaid user, which stores the organisation's account: the free one.
        HomeBottomNavActivity home = Robolectric.buildActivity(HomeBottomNavActivity.class).setup().get();
        // The plans screen is built from the intent Home started, so it opens as the app would
        // open it.
        ProductAndServicesActivity plans = Robolectric.buildActivity(ProductAndServicesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Online.await(() -> OmrEvaluatorUtils.loadPurchaseAccount(plans) != null);
        // With no purchase, the stored account type is the free one.
        assertEquals(Constants.FREE_ACCOUNT_1, OmrEvaluatorUtils.loadPurchaseAccount(plans).getAccountType());

        TeachersActivity activity = Robolectric.buildActivity(TeachersActivity.class).setup().get();
        Online.await(() -> OrgProfile.getInstance(activity) != null && !activity.swipeRefresh.isRefreshing());

        activity.findViewById(R.id.button_add_teacher).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // On the free account, the add button shows the purchase offer instead of the email form.
        assertEquals(activity.getString(R.string.msg_buy_teacher_acc), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the offer opens the plans screen.
        assertEquals(ProductAndServicesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
