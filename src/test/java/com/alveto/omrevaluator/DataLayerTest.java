/*
 * Robolectric tests of the data layer. The template builder, the local template, result and class
 * repositories, result marking, grading and ranking, and the exam-file codec are each checked by a
 * round trip. buildExam and markedSheet build one fixed exam and one marked sheet so the expected
 * numbers can be traced by hand. Further tests check that an impossible layout returns null
 * instead of hanging, and that a database upgrade from version 21 recreates the attendance tables.
 */
package com.alveto.omrevaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.database.ClassDataModel;
import com.alveto.omrevaluator.database.DatabaseHelper;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.serializable.ExmVersions.ExamDataV1;
import com.alveto.omrevaluator.serializable.ExmVersions.ExamFileModel;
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
import com.j256.ormlite.table.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import unnamed.Constants;
import unnamed.ExamFileCodec;
import unnamed.LayoutConfig;
import unnamed.ResultCalculator;
import unnamed.ResultRow;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Robolectric gives each test a fresh application, so the repositories obtained from this
     * context start empty.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A one-subject exam of four 4-option questions, +4 / -1, keyed A, B, C, D. */
    static SheetTemplate2 buildExam() {
        // The section supplies +4 for a correct answer and -1 for a wrong one. The test below
        // reads these back as correctMarks 4.0, and they give the total of 7 in marksGradeAndRank.
        Section2 section = new Section2();
        section.setName("Sec A");
        section.setType(AnswerOption.AnswerOptionType.FOUROPTION);
        section.setNoOfQue(4);
        section.setPositiveMark(4);
        section.setNegetiveMark(-1);
        Subject2 subject = new Subject2();
        subject.setSubName("Maths");
        subject.setSections(new Section2[]{section});
        TemplateParams2 params = new TemplateParams2(3, 1, new Subject2[]{subject});
        SheetTemplate2 template = new TemplateBuilder(TemplateBuilder.BuildType.DEFAULT, params)
                .buildTemplate(new LayoutConfig(6, 61, 1, 5, true));
        ArrayList<AnswerOptionKey> keys = new ArrayList<>();
        for (int q = 1; q <= 4; q++) {
            // Question q is keyed to bubble q-1, so Q1..Q4 expect bubbles 0..3, shown as A..D.
            keys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.FOUROPTION, q, marked(q - 1), null, 0, 0, null, null));
        }
        template.setAnswerKeys(new AnswerSetKey[]{new AnswerSetKey(keys, 0)});
        // The grade ranges as the tests expect them: 7 gives B, 8 gives A, and 17 falls outside
        // both and gives "NA". So a lower bound is included and an upper bound is not.
        template.setGradeLevels(new GradeLevel[]{new GradeLevel("B", 0, 8), new GradeLevel("A", 8, 17)});
        return template;
    }

    /**
     * Returns a four-bubble array with the listed indexes set. With no arguments every bubble is
     * false, which stands for an unanswered question.
     */
    static boolean[] marked(int... bubbles) {
        boolean[] values = new boolean[4];
        for (int b : bubbles) values[b] = true;
        return values;
    }

    /** Answers: Q1 right, Q2 wrong, Q3 blank, Q4 right. */
    static ResultItem markedSheet(SheetTemplate2 template) {
        ArrayList<AnswerValue> answers = new ArrayList<>();
        // Against keys A, B, C, D this sheet scores 4 - 1 + 0 + 4 = 7.
        int[][] choices = {{0}, {0}, {}, {3}};
        for (int q = 1; q <= 4; q++) {
            answers.add(new AnswerValue(AnswerOption.AnswerOptionType.FOUROPTION, q, marked(choices[q - 1]), 0, 0, null));
        }
        ResultItem result = new ResultItem(answers, template.getSectionsInSubject(), 0);
        // Marking fills in each answer's state and the total marks in place, so the result is only
        // complete after this call.
        ResultCalculator.evaluateResult(result, template);
        return result;
    }

    @Test
    public void templateBuiltSavedAndReadBack() {
        SheetTemplate2 template = buildExam();
        // roll block + 4 questions
        assertEquals(5, template.getAnswerOptions().size());
        assertEquals(AnswerOption.AnswerOptionType.ID_BLOCK, template.getAnswerOptions().get(0).type);
        ExamId examId = new ExamId("Unit test 1", "Class 7", "2026-12-01");
        TemplateRepository repository = TemplateRepository.getInstance(context);
        // The template is stored under the exam's name, class and date, which together form the
        // lookup key used by getTemplateJson.
        assertTrue(repository.saveOrUpdateTemplateJson(new TemplateDataJsonModel(examId.getExamName(), examId.getClassName(), examId.getExamDate(), template, null, null)));

        TemplateDataJsonModel stored = repository.getTemplateJson(examId);
        SheetTemplate2 read = stored.getSheetTemplate();
        assertEquals(5, read.getAnswerOptions().size());
        // Index 4 holds question 4 because index 0 is the roll-number block.
        assertEquals(4, read.getAnswerOptions().get(4).questionNumber);
        assertEquals(4.0, read.getAnswerOptions().get(1).correctMarks, 0);
        assertTrue(Arrays.equals(marked(3), read.getAnswerKeys()[0].getAnswerOptionKeys().get(3).getMarkedValues()));
        // The same name and date with a different class is a different key, so the lookup finds
        // nothing.
        assertNull(repository.getTemplateJson(new ExamId("Unit test 1", "Class 8", "2026-12-01")));
    }

    @Test
    public void marksGradeAndRank() {
        SheetTemplate2 template = buildExam();
        ResultItem result = markedSheet(template);
        ArrayList<AnswerValue> answers = result.getAnswerValue2s();
        assertEquals(AnswerValue.MarkedState.CORRECT, answers.get(0).getMarkedState());
        assertEquals(AnswerValue.MarkedState.INCORRECT, answers.get(1).getMarkedState());
        assertEquals(AnswerValue.MarkedState.UNATTEMPTED, answers.get(2).getMarkedState());
        // The total is 7 and lies in B's range.
        assertEquals(7.0, result.getTotalMarks(), 1e-9);
        assertEquals(2, ResultCalculator.countCorrect(result));
        assertEquals(1, ResultCalculator.countIncorrect(result));
        assertEquals(1, ResultCalculator.countUnattempted(result));
        assertEquals("B", ResultCalculator.findGrade(result.getTotalMarks(), template.getGradeLevels()));
        assertEquals("A", ResultCalculator.findGrade(8, template.getGradeLevels()));
        assertEquals("NA", ResultCalculator.findGrade(17, template.getGradeLevels()));

        // ranks: 7, 9, 7, 3 -> competition 2, 1, 2, 4; dense 2, 1, 2, 3
        ArrayList<ResultRow> rows = new ArrayList<>();
        double[] marks = {7, 9, 7, 3};
        for (int i = 0; i < marks.length; i++) {
            rows.add(new ResultRow(i + 1, marks[i], null, 0, 0, 0, false, false, false));
        }
        // assignRanks also reorders the rows by marks from high to low: 9, 7, 7, 3, which are
        // rolls 2, 1, 3, 4. The lists below are in that order. With null the ranking is
        // competition style, where the tie at 7 makes both rows rank 2 and the next rank is 4.
        ResultCalculator.assignRanks(rows, null);
        assertEquals(Arrays.asList(1, 2, 2, 4), ranks(rows));
        assertEquals(2, rows.get(0).getRollNo());
        // Dense ranking gives the tied rows the same rank but does not skip, so the row with 3
        // marks ranks 3.
        ResultCalculator.assignRanks(rows, Constants.RANK_DENSE);
        assertEquals(Arrays.asList(1, 2, 2, 3), ranks(rows));
    }

    private static ArrayList<Integer> ranks(ArrayList<ResultRow> rows) {
        ArrayList<Integer> ranks = new ArrayList<>();
        for (ResultRow row : rows) ranks.add(row.getRank());
        return ranks;
    }

    @Test
    public void examFileWrittenAndReadBack() throws Exception {
        SheetTemplate2 template = buildExam();
        ExamId examId = new ExamId("Unit test 2", "Class 7", "2026-12-02");
        ArrayList<ResultDataJsonModel> results = new ArrayList<>();
        // Roll 12's sheet is the 7-mark sheet from markedSheet, checked again after the round
        // trip.
        results.add(new ResultDataJsonModel(examId.getExamName(), 12, examId.getClassName(), examId.getExamDate(), markedSheet(template), false, false));
        ExamFileModel model = ExamFileCodec.createExamFile(template, results, examId);
        // The encoded bytes are what readExamFile accepts. Bytes that do not decode, like the
        // plain text below, give null rather than an exception.
        byte[] bytes = ExamFileCodec.encryptModel(model);

        ExamDataV1 read = ExamFileCodec.readExamFile(bytes);
        assertNotNull(read);
        assertEquals(5, read.getSheetTemplate2().getAnswerOptions().size());
        assertEquals(1, read.getResults().size());
        assertEquals(12, read.getResults().get(0).getRollno());
        assertEquals(7.0, read.getResults().get(0).getResultItem2().getTotalMarks(), 1e-9);
        assertNull(ExamFileCodec.readExamFile("not an exam".getBytes()));
    }

    @Test
    public void classWithStudentsSavedAndListed() {
        ClassRepository repository = ClassRepository.getInstance(context);
        // Students are keyed by roll number and class name, so roll 1 in another class is a
        // separate record. It must not appear in, or be counted for, the class under test.
        assertTrue(repository.saveOrUpdateClass(new ClassDataModel("Class 9", null, false)));
        repository.saveOrUpdateStudent(new StudentDataModel(2, "Ravi", "ravi@example.com", "9000000002", "Class 9"));
        repository.saveOrUpdateStudent(new StudentDataModel(1, "Asha", "asha@example.com", "9000000001", "Class 9"));
        repository.saveOrUpdateStudent(new StudentDataModel(1, "Other", null, null, "Class 10"));

        assertTrue(repository.getAllClassNames().contains("Class 9"));
        ArrayList<StudentDataModel> students = repository.getStudents("Class 9");
        assertEquals(2, students.size());
        assertEquals(2, repository.getNumberOfStudentForAClass("Class 9"));
        // The Class 9 record is returned even though roll 1 also exists in another class.
        assertEquals("Asha", repository.getStudent(1, "Class 9").getStudentName());
        assertTrue(repository.deleteStudent(2, "Class 9"));
        assertEquals(1, repository.getStudents("Class 9").size());
    }

    /** A layout too narrow for the roll block is refused instead of tried for ever. */
    @Test
    public void layoutTooNarrowIsRefused() throws Exception {
        Section2 section = new Section2();
        section.setType(AnswerOption.AnswerOptionType.FOUROPTION);
        section.setNoOfQue(4);
        Subject2 subject = new Subject2();
        subject.setSections(new Section2[]{section});
        TemplateBuilder builder = new TemplateBuilder(TemplateBuilder.BuildType.DEFAULT, new TemplateParams2(3, 1, new Subject2[]{subject}));
        // The build runs on a daemon thread behind a FutureTask, so a build that never ends fails
        // the test through a TimeoutException after 30 s. The daemon flag keeps the stuck thread
        // from holding the JVM open.
        FutureTask<SheetTemplate2> build = new FutureTask<>(() -> builder.buildTemplate(new LayoutConfig(6, 11, 1, 5, false)));
        Thread thread = new Thread(build);
        thread.setDaemon(true);
        thread.start();
        assertNull(build.get(30, TimeUnit.SECONDS));
    }

    /** An install at version 21 or below gets the attendance tables when it is upgraded. */
    @Test
    public void upgradeFromVersion21CreatesAttendanceTables() throws Exception {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // The third argument makes ORMLite ignore errors, so dropping works whether or not the
        // tables exist. The upgrade then has to create them from scratch.
        TableUtils.dropTable(helper.getConnectionSource(), AttendanceDataModel.class, true);
        TableUtils.dropTable(helper.getConnectionSource(), AttendanceSessionDataModel.class, true);
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 21, 29);
        assertTrue(helper.getAttendanceJsonDAO().isTableExists());
        assertTrue(helper.getAttendanceSessionJsonDAO().isTableExists());
    }
}
