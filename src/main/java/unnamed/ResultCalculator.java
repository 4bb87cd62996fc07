/*
 * Scores scanned answer sheets against a template's answer keys and turns the stored results into
 * per-subject, per-section statistics and ranks. evaluateResult picks the answer key for the
 * sheet's exam set and runs evaluateAnswer on each answer. evaluateAnswer hands decimal and
 * subjective answers to their own scorers, and otherwise grades marked bubbles, with partial
 * credit. If the sheet has an answer for every template question, evaluateResult then applies
 * invalid-question overrides and drops excess optional answers. The count and mark helpers read
 * the stored states and marks into arrays indexed by subject, then section. assignRanks sorts a
 * list of rows and numbers them.
 */
package unnamed;

import com.google.gson.Gson;

import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.AnswerSetKey;
import com.alveto.omrevaluator.templateui.models.DecimalRange;
import com.alveto.omrevaluator.templateui.models.GradeLevel;
import com.alveto.omrevaluator.templateui.models.InvalidQuestionSet;
import com.alveto.omrevaluator.templateui.models.MatrixOptionPayload;
import com.alveto.omrevaluator.templateui.models.PartialAnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.Section2;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.util.DataModels.SortResultList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public abstract class ResultCalculator {

    /**
     * The rank loops below require this sort to leave marks in non-increasing order. Every element
     * must be a ResultRow, and an empty list is left unchanged.
     */
    public static void assignRanks(ArrayList resultList, String order) {
        (new SortResultList()).sortResultItems(SortResultList.ResultSortBy.MARK, resultList, false);
        int rank;
        // Dense ranking: the rank goes up by one at each drop in mark, so marks 90, 90, 80 get
        // ranks 1, 1, 2.
        if (order != null && order.equals(Constants.RANK_DENSE)) {
            rank = 1;

            for(int index = 0; index < resultList.size(); ++index) {
                if (index == 0) {
                    rank = 1;
                } else if (((ResultRow)resultList.get(index)).getMark() < ((ResultRow)resultList.get(index - 1)).getMark()) {
                    ++rank;
                }

                ((ResultRow)resultList.get(index)).setRank(rank);
            }
        } else {
            // Any other order, null included, gives standard competition ranking. A lower mark
            // takes its 1-based position, and a tie copies the previous rank, so 90, 90, 80 get 1,
            // 1, 3.
            for(int index = 0; index < resultList.size(); ++index) {
                if (index == 0) {
                    rank = 1;
                } else if (((ResultRow)resultList.get(index)).getMark() < ((ResultRow)resultList.get(index - 1)).getMark()) {
                    rank = index + 1;
                } else {
                    rank = ((ResultRow)resultList.get(index - 1)).getRank();
                }

                ((ResultRow)resultList.get(index)).setRank(rank);
            }
        }

    }

    /**
     * Exam sets 0 and 1 both map to the first answer key, and set n > 1 maps to key n-1; for
     * example, set 3 needs at least 3 keys and uses index 2. The method returns null for a
     * negative set, a missing key array, a set past the array, a null key, or an empty option
     * list.
     */
    public static ArrayList<AnswerOptionKey> getAnswerKeyOptions(SheetTemplate2 template2, int selectedExamSet2) {
        if (selectedExamSet2 < 0) {
            return null;
        } else if (template2.getAnswerKeys() != null && template2.getAnswerKeys().length >= Math.max(selectedExamSet2, 1)) {
            AnswerSetKey answerSetKey = selectedExamSet2 == 0 ? template2.getAnswerKeys()[0] : template2.getAnswerKeys()[selectedExamSet2 - 1];
            return answerSetKey != null && answerSetKey.getAnswerOptionKeys() != null && answerSetKey.getAnswerOptionKeys().size() > 0 ? answerSetKey.getAnswerOptionKeys() : null;
        } else {
            return null;
        }
    }

    /**
     * Builds a ragged array with one row per subject, sized by sectionsInSubject, and counts
     * CORRECT answers into it. Each answer's subject and section ids index the array directly, so
     * an id out of range throws ArrayIndexOutOfBoundsException.
     */
    public static int[][] getCorrectCounts(ResultItem result, SheetTemplate2 sheetTemplate2) {
        int[] sectionsInSubject = sheetTemplate2.getSectionsInSubject();
        int[][] counts = new int[sectionsInSubject.length][];

        int index;
        for(index = 0; index < sectionsInSubject.length; ++index) {
            counts[index] = new int[sectionsInSubject[index]];
        }

        ArrayList<AnswerValue> answerValues = result.getAnswerValue2s();

        // Every answer is visited, in list order; answers in any other state leave the counts
        // unchanged.
        for(index = 0; index < answerValues.size(); ++index) {
            AnswerValue answerValue = (AnswerValue)answerValues.get(index);
            if (answerValue.getMarkedState() == AnswerValue.MarkedState.CORRECT) {
                int subjectId = answerValue.getSubjectId();
                int sectionId = answerValue.getSectionId();
                int[] sectionCounts = counts[subjectId];
                ++sectionCounts[sectionId];
            }
        }

        return counts;
    }

    public static double sumDoubles(double[] values) {
        double sum = 0.0D;

        for(int i = 0; i < values.length; ++i) {
            sum += values[i];
        }

        return sum;
    }

    public static int sumInts(int[] values) {
        int sum = 0;

        for(int i = 0; i < values.length; ++i) {
            sum += values[i];
        }

        return sum;
    }

    /**
     * Adds the first count entries: a count of zero gives 0, and a count above the array length
     * throws.
     */
    public static int prefixSum(int[] values, int count) {
        int sum = 0;

        for(int i = 0; i < count; ++i) {
            sum += values[i];
        }

        return sum;
    }

    /**
     * Sums each row of a ragged array; an empty row sums to 0.
     */
    public static double[] sumDoubleRows(double[][] values) {
        double[] sums = new double[values.length];

        for(int row = 0; row < values.length; ++row) {
            for(int col = 0; col < values[row].length; ++col) {
                sums[row] += values[row][col];
            }
        }

        return sums;
    }

    public static int[] sumIntRows(int[][] values) {
        int[] sums = new int[values.length];

        for(int row = 0; row < values.length; ++row) {
            for(int col = 0; col < values[row].length; ++col) {
                sums[row] += values[row][col];
            }
        }

        return sums;
    }

    /**
     * Returns the value of the first grade band whose range holds the score, with the lower bound
     * inclusive and the upper bound exclusive. With bands 0–40 and 40–100, a score of 40 falls in
     * the second band and a score of exactly 100 matches neither. Null boundaries give null; no
     * match gives "NA".
     */
    public static String findGrade(double score, GradeLevel[] gradeBoundaries) {
        if (gradeBoundaries == null) {
            return null;
        } else {
            int count = gradeBoundaries.length;

            for(int i = 0; i < count; ++i) {
                GradeLevel gradeLevel = gradeBoundaries[i];
                if (score >= gradeLevel.getMinMarks() && score < gradeLevel.getMaxMarks()) {
                    return gradeLevel.getValue();
                }
            }

            return "NA";
        }
    }

    /**
     * Same shape and indexing as getCorrectCounts, but it counts INCORRECT answers.
     */
    public static int[][] getIncorrectCounts(ResultItem result, SheetTemplate2 sheetTemplate2) {
        int[] sectionsInSubject = sheetTemplate2.getSectionsInSubject();
        int[][] counts = new int[sectionsInSubject.length][];

        for(int i = 0; i < sectionsInSubject.length; ++i) {
            counts[i] = new int[sectionsInSubject[i]];
        }

        ArrayList<AnswerValue> answerValues = result.getAnswerValue2s();

        for(int i = 0; i < answerValues.size(); ++i) {
            AnswerValue answerValue = (AnswerValue)answerValues.get(i);
            if (answerValue.getMarkedState() == AnswerValue.MarkedState.INCORRECT) {
                int subjectId = answerValue.getSubjectId();
                int sectionId = answerValue.getSectionId();
                int[] sectionCounts = counts[subjectId];
                ++sectionCounts[sectionId];
            }
        }

        return counts;
    }

    /**
     * Adds every answer's marksForAnswer whatever its state, so INVALID answers contribute the
     * marks evaluateResult gave them and PARTIAL_CORRECT answers their partial marks.
     */
    public static double[][] getMarksPerSection(ResultItem result, SheetTemplate2 sheetTemplate2) {
        int[] sectionsInSubject = sheetTemplate2.getSectionsInSubject();
        double[][] marks = new double[sectionsInSubject.length][];

        int index;
        for(index = 0; index < sectionsInSubject.length; ++index) {
            marks[index] = new double[sectionsInSubject[index]];
        }

        ArrayList<AnswerValue> answerValues = result.getAnswerValue2s();

        for(index = 0; index < answerValues.size(); ++index) {
            AnswerValue answerValue = (AnswerValue)answerValues.get(index);
            int subjectId = answerValue.getSubjectId();
            int sectionId = answerValue.getSectionId();
            marks[subjectId][sectionId] += answerValue.getMarksForAnswer();
        }

        return marks;
    }

    /**
     * Returns the template's total maximum marks: the per-section maxima summed over sections and
     * subjects, then rounded to three decimals.
     */
    public static double computeTotalPercent(SheetTemplate2 template2) {
        return roundToThousandths(sumDoubles(sumDoubleRows(getMaxMarksPerSection(template2))));
    }

    /**
     * Element-wise marks × 100 / max: for example, 18 of 24 gives 75.0. maxMarks must be at least
     * as long as marks, and a zero maximum gives NaN or Infinity rather than an exception.
     */
    public static double[] toPercentages(double[] marks, double[] maxMarks) {
        double[] percentages = new double[marks.length];

        for(int i = 0; i < marks.length; ++i) {
            percentages[i] = marks[i] * 100.0D / maxMarks[i];
        }

        return percentages;
    }

    /**
     * Same as toPercentages, applied cell by cell over a ragged subject-by-section array that must
     * match the shape of maxMarks.
     */
    public static double[][] toSectionPercentages(double[][] marks, double[][] maxMarks) {
        double[][] percentages = new double[marks.length][];

        int row;
        for(row = 0; row < marks.length; ++row) {
            percentages[row] = new double[marks[row].length];
        }

        for(row = 0; row < marks.length; ++row) {
            for(int col = 0; col < percentages[row].length; ++col) {
                percentages[row][col] = marks[row][col] * 100.0D / maxMarks[row][col];
            }
        }

        return percentages;
    }

    /**
     * Rounds half up to three decimals by scaling by 1000 before Math.round: 2.3456 becomes
     * 2345.6, then 2346, then 2.346.
     */
    public static double roundToThousandths(double value) {
        return (double)Math.round(value * 1000.0D) / 1000.0D;
    }

    public static int countCorrect(ResultItem result) {
        int count = 0;
        ArrayList<AnswerValue> answerValues = result.getAnswerValue2s();

        for(int i = 0; i < answerValues.size(); ++i) {
            if (((AnswerValue)answerValues.get(i)).getMarkedState() == AnswerValue.MarkedState.CORRECT) {
                ++count;
            }
        }

        return count;
    }

    public static int countIncorrect(ResultItem result) {
        int count = 0;
        ArrayList<AnswerValue> answerValues = result.getAnswerValue2s();

        for(int i = 0; i < answerValues.size(); ++i) {
            if (((AnswerValue)answerValues.get(i)).getMarkedState() == AnswerValue.MarkedState.INCORRECT) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Sums correctMarks per subject and section over every question, starting at list index 1
     * because slot 0 of answerOptions holds no question. For sections allowing optional questions,
     * the sum is then replaced by positiveMark × noOfOptionalQue, since markExcessOptional keeps
     * only that many answers. For example, 10 questions at 4 marks with 6 optional gives 24
     * instead of 40.
     */
    public static double[][] getMaxMarksPerSection(SheetTemplate2 sheetTemplate2) {
        Subject2[] subjects = sheetTemplate2.getTemplateParams().getSubjects();
        double[][] maxMarks = new double[subjects.length][];

        for(int i = 0; i < maxMarks.length; ++i) {
            maxMarks[i] = new double[subjects[i].getSections().length];
        }

        for(int i = 1; i < sheetTemplate2.getAnswerOptions().size(); ++i) {
            AnswerOption answerOption = (AnswerOption)sheetTemplate2.getAnswerOptions().get(i);
            maxMarks[answerOption.subjectId][answerOption.sectionId] += answerOption.correctMarks;
        }

        for(int subject = 0; subject < subjects.length; ++subject) {
            Section2[] sections = subjects[subject].getSections();

            for(int section = 0; section < sections.length; ++section) {
                if (sections[section].isOptionalAllowed()) {
                    maxMarks[subject][section] = sections[section].getPositiveMark() * (double)sections[section].getNoOfOptionalQue();
                }
            }
        }

        return maxMarks;
    }

    /**
     * Counts UNATTEMPTED answers; together with countCorrect and countIncorrect it does not cover
     * ATTEMPTED, PARTIAL_CORRECT or INVALID answers.
     */
    public static int countUnattempted(ResultItem result) {
        int count = 0;
        ArrayList<AnswerValue> answerValues = result.getAnswerValue2s();

        for(int i = 0; i < answerValues.size(); ++i) {
            if (((AnswerValue)answerValues.get(i)).getMarkedState() == AnswerValue.MarkedState.UNATTEMPTED) {
                ++count;
            }
        }

        return count;
    }

    public static void evaluateAnswer(AnswerValue answerValue, AnswerOptionKey key2, AnswerOption answerOption) {
        if (answerValue.getType() == AnswerOption.AnswerOptionType.DECIMAL) {
            evaluateDecimalAnswer(answerValue, key2, answerOption);
        } else if (answerValue.getType() == AnswerOption.AnswerOptionType.SUBJECTIVE) {
            evaluateSubjectiveAnswer(answerValue, key2, answerOption);
        } else {
            // Bubble-type answers: the answer counts as attempted if any bubble is marked.
            boolean[] markedValues = answerValue.getMarkedValues();
            boolean anyMarked = false;

            for(int i = 0; i < markedValues.length; ++i) {
                anyMarked = anyMarked | markedValues[i];
            }

            if (!anyMarked) {
                answerValue.setMarkedState(AnswerValue.MarkedState.UNATTEMPTED);
                answerValue.setMarksForAnswer(0.0D);
            }

            // With a key present, an attempted answer starts as CORRECT and becomes INCORRECT at
            // the first bubble that differs from the key, so it must match the key exactly. The
            // key's array must be at least as long as the marked array.
            if (key2 != null && key2.getMarkedValues() != null) {
                if (anyMarked) {
                    answerValue.setMarkedState(AnswerValue.MarkedState.CORRECT);
                    answerValue.setMarksForAnswer(answerOption.correctMarks);
                }

                boolean[] keyMarkedValues = key2.getMarkedValues();

                for(int index = 0; index < markedValues.length; ++index) {
                    if (markedValues[index] != keyMarkedValues[index] && anyMarked) {
                        answerValue.setMarkedState(AnswerValue.MarkedState.INCORRECT);
                        answerValue.setMarksForAnswer(answerOption.incorrectMarks);
                        break;
                    }
                }

                // Partial credit is tried only when the answer is not fully correct, partial keys
                // exist and the option allows it. Keys are tried in list order, and a null key or
                // null marks ends the search.
                if (answerValue.getMarkedState() != AnswerValue.MarkedState.CORRECT && key2.getPartialAnswerOptionKeys() != null && answerOption.partialAllowed) {
                    for (PartialAnswerOptionKey partialKey : key2.getPartialAnswerOptionKeys()) {
                        if (partialKey == null || partialKey.getMarkedValues() == null) {
                            return;
                        }

                        boolean[] partialMarkedValues = partialKey.getMarkedValues();
                        // Per-option credit counts the student's bubbles that are also in the
                        // partial key. A marked bubble outside the key returns at once, so later
                        // partial keys are not tried either. With key A, C at 1 mark each, marking
                        // only A gives 1 mark; marking A and B keeps INCORRECT. After a match the
                        // loop continues, and a later key can overwrite these marks.
                        if (partialKey.getPartialType() != null && partialKey.getPartialType().equals(Constants.PARTIAL_PER_OPTION)) {
                            int matchingCount = 0;

                            for(int i = 0; i < markedValues.length; ++i) {
                                boolean studentMarked = markedValues[i];
                                if (studentMarked && partialMarkedValues[i]) {
                                    ++matchingCount;
                                }

                                if (studentMarked && !partialMarkedValues[i]) {
                                    return;
                                }
                            }

                            if (matchingCount > 0) {
                                answerValue.setMarkedState(AnswerValue.MarkedState.PARTIAL_CORRECT);
                                answerValue.setMarksForAnswer(partialKey.getPartialMarks() * (double)matchingCount);
                            }
                            continue;
                        }

                        // Per-row credit for matrix answers counts grid rows where every cell
                        // equals the partial key. The marks are partialMarks × matching rows: with
                        // 3 of 4 rows exact at 1 mark each, the answer gets 3. The arrays must
                        // hold at least rows × columns entries, and evaluation always returns
                        // after such a key.
                        if (partialKey.getPartialType() != null && partialKey.getPartialType().equals(Constants.PARTIAL_PER_ROW)
                                && partialKey.getType() == AnswerOption.AnswerOptionType.MATRIX) {
                            MatrixOptionPayload payload = BitmapScaler.parseMatrixPayload(partialKey.getPayload());
                            // default matrix size when no payload is stored
                            int numRows = 4;
                            int numCols = 5;
                            if (payload != null) {
                                numRows = payload.primaryOptions;
                                numCols = payload.secondaryOptions;
                            }

                            int matchingRowCount = 0;

                            for(int row = 0; row < numRows; ++row) {
                                boolean rowMatching = true;

                                for(int col = 0; col < numCols; ++col) {
                                    int index = row * numCols + col;
                                    if (markedValues[index] != partialMarkedValues[index]) {
                                        rowMatching = false;
                                    }
                                }

                                if (rowMatching) {
                                    ++matchingRowCount;
                                }
                            }

                            if (matchingRowCount > 0) {
                                answerValue.setMarkedState(AnswerValue.MarkedState.PARTIAL_CORRECT);
                                answerValue.setMarksForAnswer(partialKey.getPartialMarks() * (double)matchingRowCount);
                            }
                            return;
                        }

                        // Any other partial type needs the whole marked pattern to equal the
                        // partial key; the first exact match wins and returns, and otherwise the
                        // next key is tried.
                        boolean counted = true;

                        for(int i = 0; i < markedValues.length; ++i) {
                            if (markedValues[i] != partialMarkedValues[i]) {
                                counted = false;
                            }
                        }

                        if (counted) {
                            answerValue.setMarkedState(AnswerValue.MarkedState.PARTIAL_CORRECT);
                            answerValue.setMarksForAnswer(partialKey.getPartialMarks());
                            return;
                        }
                    }
                }
            } else if (anyMarked) {
                answerValue.setMarkedState(AnswerValue.MarkedState.ATTEMPTED);
                answerValue.setMarksForAnswer(0.0D);
            }

        }
    }

    /**
     * A decimal answer is correct when its parsed value lies in the key's inclusive range, which
     * Gson decodes from the key payload. For example, range 2.5–2.7 accepts both 2.6 and 2.7. On a
     * miss the answer scores INCORRECT, and the partial keys may then upgrade it.
     */
    public static void evaluateDecimalAnswer(AnswerValue answerValue, AnswerOptionKey key2, AnswerOption answerOption) {
        boolean[] markedValues = answerValue.getMarkedValues();
        boolean anyMarked = false;

        for(int i = 0; i < markedValues.length; ++i) {
            anyMarked = anyMarked | markedValues[i];
        }

        if (!anyMarked) {
            answerValue.setMarkedState(AnswerValue.MarkedState.UNATTEMPTED);
            answerValue.setMarksForAnswer(0.0D);
        } else if (key2 != null && key2.getMarkedPayload() != null) {
            double studentAnswer = AnswerCodec.parseDecimalAnswer(answerValue);
            DecimalRange decimalRange = (DecimalRange) (new Gson()).fromJson(key2.getMarkedPayload(), DecimalRange.class);
            if (studentAnswer >= decimalRange.getLower() && studentAnswer <= decimalRange.getUpper()) {
                answerValue.setMarkedState(AnswerValue.MarkedState.CORRECT);
                answerValue.setMarksForAnswer(answerOption.correctMarks);
            } else {
                answerValue.setMarkedState(AnswerValue.MarkedState.INCORRECT);
                answerValue.setMarksForAnswer(answerOption.incorrectMarks);
                if (answerValue.getMarkedState() != AnswerValue.MarkedState.CORRECT && key2.getPartialAnswerOptionKeys() != null && answerOption.partialAllowed) {
                    Iterator<PartialAnswerOptionKey> partialKeyIterator = key2.getPartialAnswerOptionKeys().iterator();
                    PartialAnswerOptionKey partialKey;
                    DecimalRange partialDecimalRange;

                    // Loops until a partial key's inclusive range contains the answer and then
                    // takes that key's partial marks. Running out of keys, or meeting a null key
                    // or payload, returns with the INCORRECT result kept.
                    do {
                        if (!partialKeyIterator.hasNext()) {
                            return;
                        }

                        partialKey = partialKeyIterator.next();
                        if (partialKey == null || partialKey.getMarkedPayload() == null) {
                            return;
                        }

                        partialDecimalRange = (DecimalRange) (new Gson()).fromJson(partialKey.getMarkedPayload(), DecimalRange.class);
                    } while(!(studentAnswer >= partialDecimalRange.getLower()) || !(studentAnswer <= partialDecimalRange.getUpper()));

                    answerValue.setMarkedState(AnswerValue.MarkedState.PARTIAL_CORRECT);
                    answerValue.setMarksForAnswer(partialKey.getPartialMarks());
                }
            }
        } else {
            answerValue.setMarkedState(AnswerValue.MarkedState.ATTEMPTED);
            answerValue.setMarksForAnswer(0.0D);
        }
    }

    /**
     * Collects the section's answers that are not UNATTEMPTED. For example, with 10 questions of
     * which 6 are to be answered, at least 4 blanks are expected, so 3 blanks means one answer too
     * many. "Max Marks" sorts by marks descending, so the highest are kept; "Min Marks" sorts
     * ascending. Any other type keeps answer order, and the stable sort keeps answer order for
     * ties as well. Answers past the first noOfOptionalQue become INVALID with zero marks.
     */
    public static void markExcessOptional(int subjectId, int sectionId, Section2 section, ResultItem resultItem) {

        ArrayList<AnswerValue> sectionAnswerList = new ArrayList<AnswerValue>();
        int unattemptedCount = 0;
        for (AnswerValue answerValue : resultItem.getAnswerValue2s()) {
            if (answerValue.getSubjectId() == subjectId && answerValue.getSectionId() == sectionId) {
                if (answerValue.getMarkedState() == AnswerValue.MarkedState.UNATTEMPTED)
                    unattemptedCount++;
                else
                    sectionAnswerList.add(answerValue);
            }
        }

        if (unattemptedCount < section.getNoOfQue() - section.getNoOfOptionalQue()) {

            // getOptionalType must not be null here, because a switch on a null string throws
            // NullPointerException.
            switch (section.getOptionalType()) {
                case "Max Marks":

                    Collections.sort(sectionAnswerList,
                            new Comparator<AnswerValue>() {
                                public int compare(AnswerValue ans1,
                                                   AnswerValue ans2) {
                                    return Double.compare(ans2.getMarksForAnswer(), ans1.getMarksForAnswer());
                                }
                            });
                    break;
                case "Min Marks":
                    Collections.sort(sectionAnswerList,
                            new Comparator<AnswerValue>() {
                                public int compare(AnswerValue ans1,
                                                   AnswerValue ans2) {
                                    return Double.compare(ans1.getMarksForAnswer(), ans2.getMarksForAnswer());
                                }
                            });
                    break;
            }

            for (int i = section.getNoOfOptionalQue(); i < sectionAnswerList.size(); i++) {
                AnswerValue x = sectionAnswerList.get(i);
                x.setMarkedState(AnswerValue.MarkedState.INVALID);
                x.setMarksForAnswer(0);
            }

        }
    }

    /**
     * Scores using the marks already stored on the answer. A null or NOT_ASSIGNED state scores 0
     * and keeps its state. Otherwise the marks are clamped to the range from incorrectMarks to
     * correctMarks and the state follows from them. For example, with range -1 to 4, an entered 6
     * becomes 4 and CORRECT, and 2.5 is PARTIAL_CORRECT.
     */
    public static void evaluateSubjectiveAnswer(AnswerValue answerValue, AnswerOptionKey key, AnswerOption answerOption) {

        if (answerValue.getMarkedState() == null || answerValue.getMarkedState() == AnswerValue.MarkedState.NOT_ASSIGNED) {
            answerValue.setMarksForAnswer(0);
            return;
        }
        // if marks are more then set to correct marks
        if(answerValue.getMarksForAnswer()>answerOption.correctMarks){
            answerValue.setMarksForAnswer(answerOption.correctMarks);
        }
        // if marks are less then set to incorrect marks
        if(answerValue.getMarksForAnswer()<answerOption.incorrectMarks){
            answerValue.setMarksForAnswer(answerOption.incorrectMarks);
        }

        if(answerValue.getMarksForAnswer()==answerOption.correctMarks){
            answerValue.setMarkedState(AnswerValue.MarkedState.CORRECT);
        }else if(answerValue.getMarksForAnswer()==answerOption.incorrectMarks){
            answerValue.setMarkedState(AnswerValue.MarkedState.INCORRECT);
        }else{
            answerValue.setMarkedState(AnswerValue.MarkedState.PARTIAL_CORRECT);
        }
    }

    public static void evaluateResult(ResultItem result, SheetTemplate2 sheetTemplate2) {
        ArrayList<AnswerOption> answerOptions = sheetTemplate2.getAnswerOptions();
        for (AnswerValue answerValue : result.getAnswerValue2s()) {
            // The key list is 1-based by question number, so question n uses key index n-1.
            // answerOptions is indexed by question number directly because its slot 0 holds no
            // question.
            evaluateAnswer(answerValue, getAnswerKeyOptions(sheetTemplate2, result.getExamSet()) != null ? getAnswerKeyOptions(sheetTemplate2, result.getExamSet()).get(answerValue.getQuestionNumber() - 1) : null, answerOptions.get(answerValue.getQuestionNumber()));
        }
        // answerOptions has one extra slot, so the invalid-question and optional-section rules run
        // only when there is an answer for every question.
        if ((answerOptions.size() - 1) <= (result.getAnswerValue2s().size())) {
            // Exam set n > 0 maps to invalid set n-1 and set 0 to index 0, the same mapping as the
            // answer-key lookup.
            int selectedExamSet2 = result.getExamSet();
            if (selectedExamSet2 > 0) {
                selectedExamSet2 -= 1;
            } else {
                selectedExamSet2 = 0;
            }
            InvalidQuestionSet[] invalidQuestionSets = sheetTemplate2.getInvalidQuestionSets();
            if (invalidQuestionSets != null && invalidQuestionSets.length > selectedExamSet2) {
                int[] invalidQuestions = invalidQuestionSets[selectedExamSet2].getInvalidQuestions();
                if (invalidQuestions != null) {
                    for (int invalidQuestion : invalidQuestions) {
                        // Invalid question numbers are 1-based: question n is answer n-1 and
                        // option n.
                        AnswerValue invalidValue = result.getAnswerValue2s().get(invalidQuestion - 1);
                        invalidValue.setMarkedState(AnswerValue.MarkedState.INVALID);
                        AnswerOption answerOption = answerOptions.get(invalidQuestion);
                        // An invalid question earns its correctMarks when invalidQueMarks is null
                        // or "Max", and zero for any other value.
                        if (!(invalidQuestionSets[selectedExamSet2].getInvalidQueMarks() == null || invalidQuestionSets[selectedExamSet2].getInvalidQueMarks().equals("Max"))) {
                            invalidValue.setMarksForAnswer(0.0d);
                        } else {
                            invalidValue.setMarksForAnswer(answerOption.correctMarks);
                        }
                    }
                }
            }
            // Runs after the invalid overrides, so markExcessOptional counts INVALID answers among
            // the attempted ones.
            Subject2[] subject2s = sheetTemplate2.getTemplateParams().getSubjects();
            for (int subjectId = 0; subjectId < subject2s.length; subjectId++) {
                Section2[] sections = subject2s[subjectId].getSections();
                for (int sectionId = 0; sectionId < sections.length; sectionId++) {
                    Section2 section = sections[sectionId];
                    if (section.isOptionalAllowed()) {
                        markExcessOptional(subjectId, sectionId, section, result);
                    }
                }
            }
        }
    }
}
