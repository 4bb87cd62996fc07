/*
 * Builds the exam data the screen tests share, plus helpers that drive them. saveExam must run
 * first, because it sets the static EXAM id that saveStudent and the tests' intents read, and it
 * returns the template that students are scored against. signIn leaves a user signed in with a
 * display name. await pumps the main looper, so work posted there runs while a test waits.
 */
package com.alveto.omrevaluator.exams;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.AnswerSetKey;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.GradeLevel;
import com.alveto.omrevaluator.templateui.models.Section2;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.models.TemplateBuilder;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import unnamed.LayoutConfig;
import unnamed.ResultCalculator;

/** An exam of four 4-option questions (+4/-1, key A B C D) with students and results in the app's database. */
public final class ExamFixture {
    /** The exam saveExam made last; each gets a class of its own, as the app's database outlives a test. */
    public static ExamId EXAM;
    /**
     * Counts saveExam calls: the first exam goes in class "Class 5-1", the next in "Class 5-2",
     * and so on.
     */
    private static int exams = 0;

    public static SheetTemplate2 saveExam(Context context) {
        EXAM = new ExamId("Unit 5", "Class 5-" + (++exams), "2026-12-05");
        Section2 section = new Section2();
        section.setName("Sec A");
        section.setType(AnswerOption.AnswerOptionType.FOUROPTION);
        section.setNoOfQue(4);
        section.setPositiveMark(4);
        // Each question gives +4 when right and -1 when wrong, so four right answers make the top
        // score of 16.
        section.setNegetiveMark(-1);
        Subject2 subject = new Subject2();
        subject.setSubName("Maths");
        subject.setSections(new Section2[]{section});
        SheetTemplate2 template = new TemplateBuilder(TemplateBuilder.BuildType.DEFAULT, new TemplateParams2(3, 1, new Subject2[]{subject}))
                .buildTemplate(new LayoutConfig(6, 61, 1, 5, true));
        ArrayList<AnswerOptionKey> keys = new ArrayList<>();
        for (int q = 1; q <= 4; q++) {
            // Question q's key is bubble q-1, giving A, B, C and D for questions 1 to 4.
            keys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.FOUROPTION, q, marked(q - 1), null, 0, 0, null, null));
        }
        template.setAnswerKeys(new AnswerSetKey[]{new AnswerSetKey(keys, 0)});
        // The two bands run from 0 to 17, which takes in the top score of 16.
        template.setGradeLevels(new GradeLevel[]{new GradeLevel("B", 0, 8), new GradeLevel("A", 8, 17)});
        TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(new TemplateDataJsonModel(EXAM.getExamName(), EXAM.getClassName(), EXAM.getExamDate(), template, null, null));
        return template;
    }

    /**
     * Turns bubble indexes (0 = A to 3 = D) into the four flags the models take. Repeated indexes
     * set the same flag, no indexes give all false (a blank), and an index outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean[] marked(int... bubbles) {
        boolean[] values = new boolean[4];
        for (int b : bubbles) values[b] = true;
        return values;
    }

    /** choices[q] = the bubbles marked for question q+1 (empty = blank); saves the student and his result. */
    public static void saveStudent(Context context, SheetTemplate2 template, int roll, String name, String email, String phone, int[]... choices) {
        // The student is stored in the current exam's class, so saveExam must have run. choices
        // needs at least four arrays, or the loop below throws.
        ClassRepository.getInstance(context).saveOrUpdateStudent(new StudentDataModel(roll, name, email, phone, EXAM.getClassName()));
        ArrayList<AnswerValue> answers = new ArrayList<>();
        for (int q = 1; q <= 4; q++) {
            answers.add(new AnswerValue(AnswerOption.AnswerOptionType.FOUROPTION, q, marked(choices[q - 1]), 0, 0, null));
        }
        ResultItem result = new ResultItem(answers, template.getSectionsInSubject(), 0);
        // The result is evaluated against the same template saveExam returned, then stored as not
        // yet synced.
        ResultCalculator.evaluateResult(result, template);
        ResultRepository.getInstance(context).saveOrUpdateResultJsonAsNotSynced(
                new ResultDataJsonModel(EXAM.getExamName(), roll, EXAM.getClassName(), EXAM.getExamDate(), result, false, false));
    }

    /** Signs the teacher in through the Auth stand-in's e-mail link and gives him a display name; returns the uid. */
    public static String signIn(String email, String name) throws Exception {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        ActionCodeSettings settings = ActionCodeSettings.newBuilder().setUrl("https://signin.example/finishSignUp").setHandleCodeInApp(true).build();
        // The send call does not return the link. After it completes, the link is read back from a
        // file under the stubs.data.dir directory, named by the lowercased address.
        await(auth.sendSignInLinkToEmail(email, settings)::isComplete);
        File linkFile = new File(System.getProperty("stubs.data.dir"), "auth/outbox/" + email.toLowerCase() + ".txt");
        String link = new String(Files.readAllBytes(linkFile.toPath())).trim();
        // Signed out only here: main-thread work a previous test left behind never runs without a user.
        auth.signOut();
        await(auth.signInWithEmailLink(email, link)::isComplete);
        // Each step waits for the previous task because it needs that task's result: the link
        // before sign-in, and the signed-in user before the profile update.
        await(auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build())::isComplete);
        return auth.getCurrentUser().getUid();
    }

    /** Runs the main looper (where Volley and the stand-ins deliver) until the condition holds; 20 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked right after each idle, so work posted for it has run. Past
            // the 20 s deadline await returns without failing, and the caller's own asserts then
            // report the failure.
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) return;
            // The pause gives other threads time to deliver replies before the looper is idled
            // again.
            Thread.sleep(20);
        }
    }

    private ExamFixture() {
    }
}
