package com.alveto.omrevaluator.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.ExamDetailActivity;
import com.alveto.omrevaluator.exams.ExamFixture;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.stubs.backend.Backend;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Constants;
import unnamed.CryptoUtil;
import unnamed.OmrEvaluatorUtils;

/** Cloud sync of an exam against the backend stand-in (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SheetTemplate2 template;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        ExamFixture.signIn("cloud11@school.example", "Mr Sen");
        template = ExamFixture.saveExam(context);
        ExamFixture.saveStudent(context, template, 1, "Asha", "asha@school.example", "", new int[]{0}, new int[]{1}, new int[]{2}, new int[]{3});
        ExamFixture.saveStudent(context, template, 2, "Ravi", "ravi@school.example", "", new int[]{0}, new int[]{0}, new int[]{}, new int[]{3});
    }

    /** The state an active cloud purchase leaves (tests only). */
    static void setPaid(Context context) throws Exception {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        PurchaseAccount account = new PurchaseAccount("test", uid, OmrEvaluatorUtils.getCurrentMinutes() + 60 * 24, 1, Constants.CLOUD_ACCOUNT_TYPE);
        context.getSharedPreferences("MyPref", 0).edit()
                .putString(Constants.PURCHASED_ACCOUNT, CryptoUtil.encryptString(new Gson().toJson(account), uid)).commit();
    }

    static TemplateDataJsonModel stored(Context context) {
        return TemplateRepository.getInstance(context).getTemplateJson(ExamFixture.EXAM);
    }

    static ActivityController<ExamDetailActivity> open(Context context) {
        return Robolectric.buildActivity(ExamDetailActivity.class,
                new Intent(context, ExamDetailActivity.class).putExtra("EXAM_ID", ExamFixture.EXAM)).setup();
    }

    static void clickOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Switch on → shared-exam dialog → CreateSyncExam; the exam gets its cloud id and its results are posted. */
    static ExamDetailActivity turnSyncOn(Context context) throws Exception {
        ExamDetailActivity activity = open(context).get();
        ((SwitchCompat) activity.findViewById(R.id.switch_cloud_sync)).setChecked(true);
        clickOk();
        ResultRepository results = ResultRepository.getInstance(context);
        ExamFixture.await(() -> stored(context).getCloudId() != null && results.getAllNonSyncResultCount(ExamFixture.EXAM) == 0);
        return activity;
    }

    @Test
    public void syncSwitchCreatesTheCloudExam() throws Exception {
        setPaid(context);
        turnSyncOn(context);
        TemplateDataJsonModel exam = stored(context);
        assertNotNull(exam.getCloudId());
        assertTrue(exam.isCloudSyncOn());
        assertEquals(0, ResultRepository.getInstance(context).getAllNonSyncResultCount(ExamFixture.EXAM));
    }

    @Test
    public void withoutPurchaseTheSwitchGoesBackOff() throws Exception {
        ExamDetailActivity activity = open(context).get();
        SwitchCompat toggle = activity.findViewById(R.id.switch_cloud_sync);
        toggle.setChecked(true);
        clickOk();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(!toggle.isChecked());
        assertEquals(null, stored(context).getCloudId());
    }
}
