/*
 * Turns archived exam results into a string table laid out by a sheet template: a header row, then
 * one row per result. Each row holds ten summary cells, then per-subject and per-section marks,
 * then three cells per question (marked option, key, marks). fetchResultRows loads stored result
 * data per student and hands off to buildResultRows, which keeps the input order or, when missing
 * entries are wanted, delegates to buildSortedResultRows. The sorted path orders results by roll
 * number and merges in the class's student list through fillMissingRows and addStudentRows, giving
 * students without a result rows with only exam name, roll and name.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.AnswerSetKey;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.util.DataModels.SortResultList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ResultRowBuilder {
    /**
     * Consumes students from the front of the list up to roll from: each lower roll gets a blank
     * row and is removed, then the next is checked; a roll equal to from is removed with no row,
     * because the caller adds the real result row; the first roll above from stops the walk and
     * stays for a later call. Example: rolls [1, 2, 4] with from 4 add blank rows for 1 and 2 and
     * drop 4. noOfCell must be at least 4.
     */
    public final void fillMissingRows(ArrayList<String[]> rowList, ArrayList<StudentDataModel> studentDataModels, int from, int noOfCell, String name) {

        // select first element in student list
        if (studentDataModels.size() >= 1) {
            // Only one matching student is removed, so a duplicate roll stays at the front and
            // becomes a blank row on the next call with a higher roll.
            if (studentDataModels.get(0).getRollNO() == from) {
                studentDataModels.remove(0);
            } else if (studentDataModels.get(0).getRollNO() < from) {
                String row[] = new String[noOfCell];

                // fill row without answers
                for (int i = 0; i < noOfCell; i++) {
                    row[i] = "";
                }
                // Exam set cell 1 stays empty here, and the roll in cell 2 is written without the
                // zero padding that result rows get.
                row[0] = name;
                row[2] = studentDataModels.get(0).getRollNO() + "";
                row[3] = studentDataModels.get(0).getStudentName();

                rowList.add(row);
                studentDataModels.remove(0);
                // Recursion depth grows by one per missing student below from.
                fillMissingRows(rowList, studentDataModels, from, noOfCell, name);
            }
        }

    }

    /**
     * Appends one blank row per student left in the list, in list order, without removing them;
     * the sorted builder calls it after its loop for whatever fillMissingRows left behind.
     */
    public final void addStudentRows(ArrayList<String[]> rowList, ArrayList<StudentDataModel> studentDataModels, int noOfCell, String name) {

        // add a row for each remaining student
        for (int j = 0; j < studentDataModels.size(); j++) {
            String row[] = new String[noOfCell];

            // fill row without answers
            for (int i = 0; i < noOfCell; i++) {
                row[i] = "";
            }
            row[0] = name;
            row[2] = studentDataModels.get(j).getRollNO() + "";
            row[3] = studentDataModels.get(j).getStudentName();

            rowList.add(row);
        }
    }

    /**
     * With isMissingEntryRequired, the sorted variant is used instead, which also adds blank rows
     * for class students without a result. The list must be non-empty and hold at least one
     * non-null result, because the header is built from the first such result.
     */
    public String[][] buildResultRows(Context context, ExamId examId, ArrayList<ArchivedResultEntry> archivedResultEntries, SheetTemplate2 template, boolean isMissingEntryRequired) {
        if (isMissingEntryRequired) {
            return buildSortedResultRows(context, examId, archivedResultEntries, template);
        }
        ArrayList<ArchivedResultEntry> archivedResultList = archivedResultEntries;

        // get template details
        LabelProfile labelProfile = template.getLabelProfile();
        // Each roll number is left-padded with zeros to this many digits.
        int noOfRollDigits = template.getTemplateParams().getRollDigits();

        // initialize data
        ArrayList<String[]> listResultRows = new ArrayList<>();
        // Sized from the first entry that has result data, not necessarily entry 0.
        String[] resultTitleRow = buildHeaderRow(firstResultData(archivedResultList), template);
        listResultRows.add(resultTitleRow);

        int questionCount = 0;
        String row[] = null;

        // fill each row
        AnswerSetKey[] answerSetKeys = template.getAnswerKeys();
        // Rows follow the input order here, with no sorting and no rows for absent students.
        for (int i = 0; i < archivedResultList.size(); i++) {
            // fill respective row
            ArchivedResultEntry archivedResultEntry = archivedResultList.get(i);

            int rollNo = archivedResultEntry.getResult().getRollNo();
            ResultDataJsonModel resultDataJsonModel = archivedResultEntry.getResultData();
            // Entries without result data yield no row and are skipped silently, unlike the sorted
            // variant, which logs an analytics event.
            if (resultDataJsonModel == null) {
                continue;

            }
            ResultItem resultItem = resultDataJsonModel.getResultItem(template);
            // Extra columns for subjects split into more than one section; taken from the
            // template, so equal for every row.
            int subsectionOffset = countSections(template.getTemplateParams().getSubjects());
            double[] subMarks = resultItem.getMarksForEachSubject();
            double[][] marksForEachSection = ResultCalculator.getMarksPerSection(resultItem, template);

            // get all required columns
            questionCount = resultItem.getAnswerValue2s().size();
            // Width is 10 summary cells, one per subject mark, one per section of multi-section
            // subjects, and three per question. Example: 2 subjects, the first with 3 sections,
            // and 20 questions give 10 + 2 + 3 + 60 = 75 cells.
            questionCount = 10 + subMarks.length + subsectionOffset + questionCount * 3;
            row = new String[questionCount];
            row[0] = template.getName();
            // cell for exam set
            row[1] = "";
            // Exam set 0 leaves the cell empty; set n shows label n-1 from the label profile.
            if (resultItem.getExamSet() > 0) {
                row[1] = labelProfile.getExamSetLabels()[resultItem.getExamSet() - 1];
            }

            // pad roll number with 0s
            row[2] = padRollNumber(rollNo, noOfRollDigits);

            // get name of student if possible
            row[3] = lookupStudentName(context, rollNo, examId.getClassName());

            // fill score summary
            row[4] = ResultCalculator.roundToThousandths(archivedResultEntry.getResult().getMark()) + "";
            row[5] = archivedResultEntry.getResult().getGrade();
            row[6] = archivedResultEntry.getResult().getRank() + "";
            row[7] = archivedResultEntry.getResult().getCorrectCount() + "";
            row[8] = archivedResultEntry.getResult().getIncorrectCount() + "";
            row[9] = archivedResultEntry.getResult().getUnattemptedCount() + "";
            // insertIndex walks the subject area from cell 10: each subject's total, then each
            // section's mark only when that subject has more than one section. In the 75-cell
            // example: 10 is subject one, 11 to 13 its sections, 14 subject two.
            int insertIndex = 0;


            // fill marks for each subject
            for (int j = 0; j < subMarks.length; j++) {
                row[insertIndex + 10] = ResultCalculator.roundToThousandths(subMarks[j]) + "";
                insertIndex++;
                if (marksForEachSection[j].length > 1) {
                    for (int k = 0; k < marksForEachSection[j].length; k++) {
                        row[insertIndex + 10] = ResultCalculator.roundToThousandths(marksForEachSection[j][k]) + "";
                        insertIndex++;
                    }
                }
            }

            // fill all answers
            for (int j = 0; j < resultItem.getAnswerValue2s().size(); j++) {
                AnswerValue answerValue = (AnswerValue) resultItem.getAnswerValue2s().get(j);
                String answer = AnswerCodec.answerValueToString(answerValue, template.getLabelProfile());
                String key = "";
                // With no answer keys the key cell stays empty; otherwise the key comes from the
                // set matching the exam set, or set index 0 when the exam set is 0.
                if ((answerSetKeys != null) && (answerSetKeys.length > 0)) {
                    key = AnswerCodec.answerKeyToString((AnswerOptionKey) answerSetKeys[resultItem.getExamSet() > 0 ? resultItem.getExamSet() - 1 : 0].getAnswerOptionKeys().get(j), template.getLabelProfile());
                }
                // Question j takes three consecutive cells after the subject area; in the 75-cell
                // example question 0 uses 15 to 17 and question 19 uses 72 to 74.
                row[subMarks.length + 10 + subsectionOffset + j * 3] = answer;
                row[subMarks.length + 11 + subsectionOffset + j * 3] = key;
                row[subMarks.length + 12 + subsectionOffset + j * 3] = answerValue.getMarksForAnswer() + "";
            }

            // add row to the result rows
            listResultRows.add(row);
        }

        return listResultRows.toArray(new String[listResultRows.size()][]);
    }

    /**
     * Pairs each student row with the stored result for that exam and roll; a result that comes
     * back null stays in the list, and the builders skip it.
     */
    public String[][] fetchResultRows(Context context, ExamId examId, ArrayList<ResultRow> studentRecords, SheetTemplate2 template, boolean isMissingEntryRequired) {
        ArrayList<ArchivedResultEntry> archivedResultEntries = new ArrayList<>();
        ResultRepository resultRepository = ResultRepository.getInstance(context);
        for (ResultRow student : studentRecords) {
            ResultDataJsonModel resultDataJsonModel = resultRepository.getResult(examId, student.getRollNo());
            ArchivedResultEntry archivedResultEntry = new ArchivedResultEntry(resultDataJsonModel, student);
            archivedResultEntries.add(archivedResultEntry);
        }
        return buildResultRows(context, examId, archivedResultEntries, template, isMissingEntryRequired);
    }

    /**
     * Same layout as buildResultRows, but results are ordered by roll number and interleaved with
     * blank rows for the class's students who have no result.
     */
    public final String[][] buildSortedResultRows(Context context, ExamId examId, ArrayList<ArchivedResultEntry> archivedResultEntries, SheetTemplate2 template) {
        new ArrayList<>();
        ArrayList<ArchivedResultEntry> archivedResultList = new ArrayList<>();

        // make a copy of original result list
        for (ArchivedResultEntry archivedResultEntry : archivedResultEntries) {
            // The sort below receives this new list, not the caller's list.
            archivedResultList.add(archivedResultEntry);
        }

        // get template details
        int noOfRollDigits = template.getTemplateParams().getRollDigits();
        LabelProfile labelProfile = template.getLabelProfile();

        // initialize data
        ArrayList<String[]> listResultRows = new ArrayList<String[]>();
        // Built before sorting, so the header's source is the first entry with data in the
        // caller's order.
        String[] resultTitleRow = buildHeaderRow(firstResultData(archivedResultList), template);
        listResultRows.add(resultTitleRow);

        // load students of the class and sort results by roll number
        ClassRepository classRepository = ClassRepository.getInstance(context);
        // Consumed as results are processed: fillMissingRows removes students at or below each
        // roll, and the rest are appended after the loop.
        ArrayList<StudentDataModel> studentDataModels = classRepository.getStudents(examId.getClassName());
        SortResultList sortResultList = new SortResultList();
        // fillMissingRows emits students with rolls below the current result, so where blank rows
        // land depends on this roll-number order.
        sortResultList.sortResultList(SortResultList.ResultSortBy.ROLLNO, archivedResultList, true);

        String row[] = null;
        int questionCount = 0;

        // fill each row
        AnswerSetKey[] answerSetKeys = template.getAnswerKeys();
        for (int i = 0; i < archivedResultList.size(); i++) {
            ArchivedResultEntry archivedResultEntry = archivedResultList.get(i);

            int rollNo = archivedResultEntry.getResult().getRollNo();
            ResultDataJsonModel resultDataJsonModel = archivedResultEntry.getResultData();
            // The null result is logged and skipped without calling fillMissingRows, so that
            // roll's student stays in the list and later gets a blank row, either before a higher
            // roll or at the end.
            if (resultDataJsonModel == null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                AnalyticsLogger.logEvent(mFirebaseAnalytics, "RA_EE_RESULT_NULL", "");
                continue;
            }
            ResultItem resultItem = resultDataJsonModel.getResultItem(template);
            double[] subMarks = resultItem.getMarksForEachSubject();
            double[][] marksForEachSection = ResultCalculator.getMarksPerSection(resultItem, template);
            int subsectionOffset = countSections(template.getTemplateParams().getSubjects());

            questionCount = resultItem.getAnswerValue2s().size();
            questionCount = 10 + subMarks.length + subsectionOffset + questionCount * 3;
            row = new String[questionCount];
            // fill missing students above if any
            fillMissingRows(listResultRows, studentDataModels, rollNo, questionCount, template.getName());
            row[0] = template.getName();
            row[1] = "";
            if (resultItem.getExamSet() > 0) {
                row[1] = labelProfile.getExamSetLabels()[resultItem.getExamSet() - 1];
            }

            // pad roll number with 0s
            row[2] = padRollNumber(rollNo, noOfRollDigits);

            // get name of student if possible
            row[3] = lookupStudentName(context, rollNo, examId.getClassName());

            // fill score summary
            row[4] = ResultCalculator.roundToThousandths(archivedResultEntry.getResult().getMark()) + "";
            row[5] = archivedResultEntry.getResult().getGrade();
            row[6] = archivedResultEntry.getResult().getRank() + "";
            row[7] = archivedResultEntry.getResult().getCorrectCount() + "";
            row[8] = archivedResultEntry.getResult().getIncorrectCount() + "";
            row[9] = archivedResultEntry.getResult().getUnattemptedCount() + "";
            int insertIndex = 0;
            for (int j = 0; j < subMarks.length; j++) {
                row[insertIndex + 10] = ResultCalculator.roundToThousandths(subMarks[j]) + "";
                insertIndex++;
                if (marksForEachSection[j].length > 1) {
                    for (int k = 0; k < marksForEachSection[j].length; k++) {
                        row[insertIndex + 10] = ResultCalculator.roundToThousandths(marksForEachSection[j][k]) + "";
                        insertIndex++;
                    }
                }
            }

            // fill all answers
            for (int j = 0; j < resultItem.getAnswerValue2s().size(); j++) {
                AnswerValue answerValue = (AnswerValue) resultItem.getAnswerValue2s().get(j);
                String answer = AnswerCodec.answerValueToString(answerValue, template.getLabelProfile());
                String key = "";
                if ((answerSetKeys != null) && (answerSetKeys.length > 0)) {
                    key = AnswerCodec.answerKeyToString((AnswerOptionKey) answerSetKeys[resultItem.getExamSet() > 0 ? resultItem.getExamSet() - 1 : 0].getAnswerOptionKeys().get(j), template.getLabelProfile());
                }
                row[subMarks.length + 10 + subsectionOffset + j * 3] = answer;
                row[subMarks.length + 11 + subsectionOffset + j * 3] = key;
                row[subMarks.length + 12 + subsectionOffset + j * 3] = answerValue.getMarksForAnswer() + "";
            }
            listResultRows.add(row);

        }
        // questionCount stays 0 when every entry lacked result data, so no trailing blank rows are
        // added then; otherwise they take the width of the last processed result.
        if ((studentDataModels.size() > 0) && (questionCount > 0)) {
            addStudentRows(listResultRows, studentDataModels, questionCount, template.getName());
        }

        return listResultRows.toArray(new String[listResultRows.size()][]);
    }


    /**
     * Returns the first non-null result data; if none exists it returns entry 0's data, which is
     * then null, and an empty list throws from get(0).
     */
    private ResultDataJsonModel firstResultData(ArrayList<ArchivedResultEntry> entries) {
        for (ArchivedResultEntry entry : entries) {
            if (entry.getResultData() != null) {
                return entry.getResultData();
            }
        }
        return entries.get(0).getResultData();
    }

    /**
     * Header width uses the template's subject count, while data rows use the length of the
     * per-subject marks array, so columns line up only when those counts match.
     */
    public final String[] buildHeaderRow(ResultDataJsonModel resultDataJson, SheetTemplate2 sheetTemplate) {
        LabelProfile labels = sheetTemplate.getLabelProfile();
        TemplateParams2 templateParams = sheetTemplate.getTemplateParams();
        int noOfSubjects = templateParams.getSubjects().length;
        int noOfSubsections = countSections(templateParams.getSubjects());
        // The question count comes from this single result, so data rows line up with the header
        // only when they hold the same number of answers.
        int noOfQuestions = resultDataJson.getResultItem(sheetTemplate).getAnswerValue2s().size();
        String row[] = new String[10 + noOfSubjects + noOfSubsections + noOfQuestions * 3];


        // fill the label columns
        row[0] = labels.getExamNameString();
        row[1] = labels.getExamSetString();
        row[2] = labels.getRollNoString();
        row[3] = labels.getNameString();
        row[4] = labels.getTotalMarksString();
        row[5] = labels.getGradeString();
        row[6] = labels.getRankString();
        row[7] = labels.getCorrectAnswerString();
        row[8] = labels.getIncorrectAnswerString();
        // Cell 9 has a fixed English title rather than a label-profile string.
        row[9] = "Not attempted";
        int insertIndex = 0;
        // Mirrors the data rows: subject name, then for a multi-section subject one
        // "subject-section" title per section, such as "Math-A".
        for (int i = 0; i < noOfSubjects; i++) {
            row[insertIndex + 10] = templateParams.getSubjects()[i].getSubName();
            insertIndex++;
            if (templateParams.getSubjects()[i].getSections().length > 1) {
                for (int j = 0; j < templateParams.getSubjects()[i].getSections().length; j++) {
                    row[insertIndex + 10] = templateParams.getSubjects()[i].getSubName() + "-" + templateParams.getSubjects()[i].getSections()[j].getName();
                    insertIndex++;
                }
            }
        }
        for (int i = 0; i < resultDataJson.getResultItem(sheetTemplate).getAnswerValue2s().size(); i++) {
            // Three titles per question, numbered from 1: "Q 1 Options", "Q 1 Key", "Q 1 Marks"
            // for the first.
            row[10 + noOfSubjects + noOfSubsections + i * 3] = "Q " + (i + 1) + " Options";
            row[10 + noOfSubjects + noOfSubsections + 1 + i * 3] = "Q " + (i + 1) + " Key";
            row[10 + noOfSubjects + noOfSubsections + 2 + i * 3] = "Q " + (i + 1) + " Marks";
        }
        return row;
    }

    /**
     * Subjects with a single section add nothing, since their total column covers them; others add
     * one column per section. Example: section counts 3, 1 and 2 give 5.
     */
    public final int countSections(Subject2[] subjects) {
        int offset = 0;
        for (Subject2 subject : subjects) {
            if (subject.getSections().length > 1) {
                offset += subject.getSections().length;
            }
        }
        return offset;
    }

    /**
     * Left-pads with zeros up to gapLength characters and leaves longer or equal strings
     * unchanged. Example: 42 with 5 gives "00042"; 123456 with 5 stays "123456".
     */
    public final String padRollNumber(int rollNo, int gapLength) {
        String pad = "";
        String strRoll = rollNo + "";
        if (gapLength > strRoll.length()) {
            for (int i = 0; i < gapLength - strRoll.length(); i++) {
                pad = pad + "0";
            }
            strRoll = pad + strRoll;
        }

        return strRoll;
    }

    /**
     * Looks the roll up among the class's students; with no match the cell gets a single space,
     * not an empty string.
     */
    public final String lookupStudentName(Context context, int roll, String className) {
        // get student name from dataset
        ClassRepository classRepository = ClassRepository.getInstance(context);
        StudentDataModel nameModel = classRepository.getStudent(roll, className);
        if (nameModel != null) {
            return nameModel.getStudentName();
        } else {
            return " ";
        }
    }
}
