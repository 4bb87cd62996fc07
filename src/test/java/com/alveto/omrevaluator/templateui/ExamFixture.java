/*
 * Test fixture for the template tests. It resets the repository singletons, then builds and saves
 * a one-subject, one-section exam whose every answer key is option A. It can read the saved
 * template back and mark a sheet through the result calculator. freshDatabase comes first in each
 * test, so saveExam writes into that test's database, and stored then reads what was saved under
 * EXAM_ID.
 */
package com.alveto.omrevaluator.templateui;

import android.content.Context;

import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.AnswerSetKey;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.Section2;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.models.TemplateBuilder;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;

import java.util.ArrayList;

import unnamed.LayoutConfig;

/** An exam of 4-option questions (+4 / -1, every key A) saved in tb_templates_v2, and its marking. */
final class ExamFixture {
    /**
     * The name, class and date saveExam stores under and stored looks up.
     */
    static final ExamId EXAM_ID = new ExamId("Unit test 3", "Class 9", "2026-12-17");

    /**
     * The repositories are process-wide singletons holding the database of the first test that
     * used them; each test starts from its own empty database instead.
     */
    static void freshDatabase() throws Exception {
        // Nulling each class's private static instance field makes the next getInstance call build
        // a new object, and with it a new database.
        for (Class<?> c : new Class<?>[]{TemplateRepository.class, com.alveto.omrevaluator.database.DatabaseHelper.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static SheetTemplate2 saveExam(Context context, int questions, LayoutConfig layout) {
        // One four-option section whose questions score +4 when correct and -1 when incorrect.
        Section2 section = new Section2();
        section.setName("Sec A");
        section.setType(AnswerOption.AnswerOptionType.FOUROPTION);
        section.setNoOfQue(questions);
        section.setPositiveMark(4);
        section.setNegetiveMark(-1);
        Subject2 subject = new Subject2();
        subject.setSubName("Maths");
        subject.setSections(new Section2[]{section});
        // TemplateBuilder turns the subject into the full sheet template for the given layout.
        SheetTemplate2 template = new TemplateBuilder(TemplateBuilder.BuildType.DEFAULT, new TemplateParams2(3, 1, new Subject2[]{subject}))
                .buildTemplate(layout);
        ArrayList<AnswerOptionKey> keys = new ArrayList<>();
        // Question numbers start at 1; each key's boolean array marks option A only.
        for (int q = 1; q <= questions; q++) {
            keys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.FOUROPTION, q, new boolean[]{true, false, false, false}, null, 0, 0, null, null));
        }
        // A single answer key set, index 0, holding the keys of all questions.
        template.setAnswerKeys(new AnswerSetKey[]{new AnswerSetKey(keys, 0)});
        TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(new TemplateDataJsonModel(
                EXAM_ID.getExamName(), EXAM_ID.getClassName(), EXAM_ID.getExamDate(), template, null, null));
        return template;
    }

    static SheetTemplate2 stored(Context context) {
        return TemplateRepository.getInstance(context).getTemplateJson(EXAM_ID).getSheetTemplate();
    }

    /** Marks every question with the given bubble (0 = A, the key) and evaluates the sheet. */
    static ResultItem mark(SheetTemplate2 template, int... bubbles) {
        ArrayList<AnswerValue> answers = new ArrayList<>();
        // q runs from 1 to match question numbers, while bubbles is read from 0. A bubble outside
        // 0 to 3 throws ArrayIndexOutOfBoundsException. For example, bubbles 0, 1, 0, 2 mark A, B,
        // A, C on questions 1 to 4.
        for (int q = 1; q <= bubbles.length; q++) {
            boolean[] marked = new boolean[4];
            marked[bubbles[q - 1]] = true;
            answers.add(new AnswerValue(AnswerOption.AnswerOptionType.FOUROPTION, q, marked, 0, 0, null));
        }
        // evaluateResult fills in the result object itself, so the same object returned here
        // carries the totals.
        ResultItem result = new ResultItem(answers, template.getSectionsInSubject(), 0);
        unnamed.ResultCalculator.evaluateResult(result, template);
        return result;
    }
}
