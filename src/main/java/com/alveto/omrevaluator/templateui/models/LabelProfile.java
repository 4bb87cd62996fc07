/*
 * Supplies the display text used on sheets and reports: heading strings, option letters for each
 * answer type, question-number labels, and digit labels for roll and numerical fields. The
 * no-argument constructor keeps the English defaults declared on the fields. The Context
 * constructor replaces the heading strings from Android string resources, but leaves every label
 * array and the profile name as they are. getOptionLabels is the main entry point: for
 * fixed-choice types it returns the stored array, while matrix and numerical types get a new array
 * built from the question's payload. Getters and setters hand over arrays by reference, so editing
 * a returned array changes the profile.
 */
package com.alveto.omrevaluator.templateui.models;

import android.content.Context;

import com.alveto.omrevaluator.R;

import java.io.Serializable;

import unnamed.BitmapScaler;
import unnamed.Constants;

public class LabelProfile implements Serializable {
    /**
     * Changed only through setLabelProfileName; neither constructor touches it.
     */
    private String labelProfileName = Constants.DEFAULT_NAME;

    public String getRollNoString() {
        return rollNoString;
    }

    public String getExamSetString() {
        return examSetString;
    }

    public String getExamNameString() {
        return examNameString;
    }

    public String getDateString() {
        return dateString;
    }

    public String getNameString() {
        return nameString;
    }

    public String getRankString() {
        return rankString;
    }

    public String getMarksString() {
        return marksString;
    }

    public String getGradeString() {
        return gradeString;
    }

    public String getClassString() {
        return classString;
    }

    public String getPercentageString() {
        return percentageString;
    }

    public String getCorrectAnswerString() {
        return correctAnswerString;
    }

    public String getIncorrectAnswerString() {
        return incorrectAnswerString;
    }

    public String getSubjectString() {
        return subjectString;
    }

    public String getReportCardString() {
        return ReportCardString;
    }

    public String getQueNoString() {
        return queNoString;
    }

    public String getAttemptedString() {
        return attemptedString;
    }

    public String getCorrectString() {
        return correctString;
    }

    public String getTotalMarksString() {
        return totalMarksString;
    }

    public String[] getFiveOptionLabels() {
        return fiveOptionLabels;
    }

    public String[] getMatrixPrimary() {
        return matrixPrimary;
    }

    public String[] getExamSetLabels() {
        return examSetLabels;
    }

    /**
     * A heading string added here also needs a matching line in the Context constructor, or it
     * stays in English for profiles built from a Context.
     */
    private String rollNoString = "Roll No";
    private String examSetString = "Exam Set";
    private String examNameString = "Exam";
    private String dateString = "Date";
    private String nameString = "Name";
    private String rankString = "Rank";
    private String marksString = "Marks";
    private String gradeString = "Grade";
    private String classString = "Class";
    private String percentageString = "Percentage";
    private String correctAnswerString = "Correct Answers";
    private String incorrectAnswerString = "Incorrect Answers";
    private String subjectString = "Subject";
    private String ReportCardString = "Report Card";
    private String queNoString = "Q No";
    private String attemptedString = "Attempted";
    private String correctString = "Correct";
    private String totalMarksString = "Total Marks";



    /**
     * Each array's length is the option count of its answer type, and getOptionLabels returns
     * these arrays directly. Callers that index by option position need at least as many entries
     * as the type has options.
     */
    private String[] fiveOptionLabels={"A","B","C","D","E"};
    private String[] sixOptionLabels={"A","B","C","D","E","F"};
    private String[] eightOptionLabels={"A","B","C","D","E","F","G","H"};
    private String[] tenOptionLabels={"A","B","C","D","E","F","G","H","I","J"};
    private String[] fourOptionLabels={"A","B","C","D"};
    private String[] threeOptionLabels={"A","B","C"};
    private String[] trueOrFalseLabel={"True", "False"};
    /**
     * Row and column letters for matrix questions, ten of each by default. getMatrixCombineLabels
     * indexes them by row and column, so each needs at least as many entries as the payload's
     * primary and secondary counts.
     */
    private String[] matrixPrimary={"A","B","C","D","E","F", "G","H","I","J"};
    private String[] matrixSecondary={"P","Q","R","S","T","U", "V","W","X","Y"};
    private String[] examSetLabels={"A","B","C","D","E","F", "G","H","I","J"};
    /**
     * Field initializers run in declaration order during construction, so this call fills the
     * array before either constructor body runs. Neither constructor changes it afterwards.
     */
    private String[] questionNumberLabels=getDefaultquestionLabels();
    /**
     * Digit names indexed by value, 0 to 9. The numerical grid also uses them to name the digit
     * positions.
     */
    private String[] numericalOptionLabels= {"0","1","2","3","4","5","6","7","8","9"};
    private String[] rollDigitsLabels= {"0","1","2","3","4","5","6","7","8","9"};
    private int rollStartDigit= 0;

    private String percentile= "Percentile";
    private String notAnswered= "Not Answered";
    private String markedState= "Marked State";
    private String ci= "CI";



    public String getCi() {
        return ci;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    /**
     * Builds 310 labels, "1" through "310", so index i holds question i+1. Past the end,
     * getQuestionNumberLabel falls back to the plain number.
     */
    private String[] getDefaultquestionLabels() {
        String[] labels= new String[310];
        for(int i=0;i<310;i++){
            labels[i]="" + (i+1);
        }
        return  labels;
    }

    public LabelProfile(){
    }

    /**
     * Each heading is looked up with getString on the given context, so the text follows that
     * context's current language configuration. The last four fields are loaded the same way.
     */
    public LabelProfile(Context context){

        rollNoString = context.getString(R.string.roll_no);
        examSetString = context.getString(R.string.exam_set);
        examNameString = context.getString(R.string.exam);
        dateString = context.getString(R.string.date);
        nameString = context.getString(R.string.name);
        rankString = context.getString(R.string.rank);
        marksString = context.getString(R.string.marks);
        gradeString = context.getString(R.string.grade);
        classString = context.getString(R.string.lbl_class);
        percentageString = context.getString(R.string.percentage);
        correctAnswerString = context.getString(R.string.correct_ans);
        incorrectAnswerString = context.getString(R.string.incorrect_ans);
        subjectString = context.getString(R.string.subject);
        ReportCardString = context.getString(R.string.report_card);
        queNoString = context.getString(R.string.que_no);
        attemptedString = context.getString(R.string.attempted);
        correctString = context.getString(R.string.correct);
        totalMarksString = context.getString(R.string.total_marks);

        percentile = context.getString(R.string.percentile);
        notAnswered = context.getString(R.string.notAnswered);
        markedState = context.getString(R.string.markedState);
        ci = context.getString(R.string.ci);
    }

    public String getLabelProfileName() {
        return labelProfileName;
    }

    /**
     * Reads type directly through package access; a null answerValue throws. For fixed-choice
     * types, the returned array is the stored one, not a copy. Any type not listed here returns
     * null, so callers must check for it.
     */
    public String[] getOptionLabels(AnswerOptionKey answerValue){
        switch (answerValue.type){
            case FOUROPTION:
                return getFourOptionLabels();
            case THREEOPTION:
                return getThreeOptionLabels();
            case TRUEORFALSE:
                return getTrueOrFalseLabel();
            case FIVEOPTION:
                return getFiveOptionLabels();
            case SIXOPTION:
                return getSixOptionLabels();
            case EIGHTOPTION:
                return getEightOptionLabels();
            case TENOPTION:
                return getTenOptionLabels();
            case NUMARICAL:
                return getNumericalCombinationLabels(answerValue);
            case MATRIX:
                return getMatrixCombineLabels(answerValue);
            default:
                return null;
        }
    }

    public String[] getFourOptionLabels() {
        return fourOptionLabels;
    }

    public String[] getThreeOptionLabels() {
        return threeOptionLabels;
    }

    public String[] getMatrixSecondary() {
        return matrixSecondary;
    }

    public String[] getQuestionNumberLabels() {
        return questionNumberLabels;
    }

    public String[] getNumericalOptionLabels() {
        return numericalOptionLabels;
    }

    public String[] getRollDigitsLabels() {
        return rollDigitsLabels;
    }

    public int getRollStartDigit() {
        return rollStartDigit;
    }

    /**
     * Builds one label per matrix cell in row-major order, each made of the primary letter
     * followed by the secondary letter.
     */
    private String[] getMatrixCombineLabels(AnswerOptionKey answerValue) {
        MatrixOptionPayload matrixOptionPayload = BitmapScaler.parseMatrixPayload(answerValue.payload);
        // These fallbacks apply when the payload parses to null. They match MatrixOptionPayload's
        // own field defaults.
        int primaryOptions = 4;
        int secondaryOptions = 5;
        if(matrixOptionPayload!=null){
            primaryOptions = matrixOptionPayload.primaryOptions;
            secondaryOptions = matrixOptionPayload.secondaryOptions;
        }
        String[]primaryLabels = getMatrixPrimary();
        String[]secondaryLabels = getMatrixSecondary();
        int total = primaryOptions * secondaryOptions;
        String[]combinedMatrix = new String[total];
        for(int i =0;i< total;i++){
            // The row is i / secondaryOptions and the column is i % secondaryOptions. With the 4x5
            // default, i = 7 gives row 1 and column 2, so "B" + "R" = "BR". The whole array runs
            // "AP" to "AT", then "BP", and so on up to "DT".
            combinedMatrix[i] = primaryLabels[i/secondaryOptions] + secondaryLabels[i % secondaryOptions];
        }
        return  combinedMatrix;
    }

    /**
     * Builds one label per bubble of a numerical grid: ten values for each digit position, plus a
     * single "-" slot at the end when a sign is allowed. For example, 3 digits with a sign give 31
     * labels. The parsed payload must not be null, because its fields are read without a check.
     */
    private String[] getNumericalCombinationLabels(AnswerOptionKey answerValue) {
        NumericalOptionPayload numericalOptionPayload = BitmapScaler.parseNumericalPayload(answerValue.payload);
        int length = numericalOptionPayload.digits*10;
        boolean hasNegetive = numericalOptionPayload.hasNegetive;
        if(hasNegetive) length++;
        String[] labels = new String[length];
        if(hasNegetive){
            labels[length-1] = "-";
        }
        // the trailing "-" slot, if any, is not part of the digit grid
        for (int i = 0; i < numericalOptionPayload.digits*10 ; i++) {

            // Positions change fastest: consecutive values of i step through every position for
            // one digit value before that value increases.
            int digPos = i % numericalOptionPayload.digits;
            int digVal = i / numericalOptionPayload.digits;
            // The position label counts down from digits to 1, using numericalOptionLabels as the
            // names. With 3 digits, i = 0, 1, 2, 3 give "3x0", "2x0", "1x0", "3x1". With the
            // default ten-entry array, digits must be at most 9, or the position index runs past
            // the end.
            String label = getNumericalOptionLabels()[numericalOptionPayload.digits -digPos] + "x" + getNumericalOptionLabels()[digVal];
            labels[i] = label;
        }
        return labels;
    }



    public String[] getSixOptionLabels() {
        return sixOptionLabels;
    }

    public String[] getEightOptionLabels() {
        return eightOptionLabels;
    }

    public String[] getTenOptionLabels() {
        return tenOptionLabels;
    }

    public String[] getTrueOrFalseLabel() {
        return trueOrFalseLabel;
    }

    public void setRollNoString(String rollNoString) {
        this.rollNoString = rollNoString;
    }

    public void setExamSetString(String examSetString) {
        this.examSetString = examSetString;
    }

    public void setExamNameString(String examNameString) {
        this.examNameString = examNameString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setNameString(String nameString) {
        this.nameString = nameString;
    }

    public void setRankString(String rankString) {
        this.rankString = rankString;
    }

    public void setMarksString(String marksString) {
        this.marksString = marksString;
    }

    public void setGradeString(String gradeString) {
        this.gradeString = gradeString;
    }

    public void setClassString(String classString) {
        this.classString = classString;
    }

    public void setPercentageString(String percentageString) {
        this.percentageString = percentageString;
    }

    public void setCorrectAnswerString(String correctAnswerString) {
        this.correctAnswerString = correctAnswerString;
    }

    public void setIncorrectAnswerString(String incorrectAnswerString) {
        this.incorrectAnswerString = incorrectAnswerString;
    }

    public void setSubjectString(String subjectString) {
        this.subjectString = subjectString;
    }

    public void setReportCardString(String reportCardString) {
        ReportCardString = reportCardString;
    }

    public void setQueNoString(String queNoString) {
        this.queNoString = queNoString;
    }

    public void setAttemptedString(String attemptedString) {
        this.attemptedString = attemptedString;
    }

    public void setCorrectString(String correctString) {
        this.correctString = correctString;
    }

    public void setTotalMarksString(String totalMarksString) {
        this.totalMarksString = totalMarksString;
    }

    public void setFiveOptionLabels(String[] options) {
        this.fiveOptionLabels=options;
    }

    public void setFourOptionLabels(String[] fourOptionLabels) {
        this.fourOptionLabels = fourOptionLabels;
    }

    public void setSixOptionLabels(String[] options) {
        this.sixOptionLabels = options;
    }

    public void setEightOptionLabels(String[] options) {
        this.eightOptionLabels = options;
    }

    public void setTenOptionLabels(String[] options) {
        this.tenOptionLabels = options;
    }

    public void setTrueOrFalseLabel(String[] options) {
        this.trueOrFalseLabel = options;
    }

    public void setThreeOptionLabels(String[] trueOrFalse) {
        this.threeOptionLabels = trueOrFalse;
    }

    public void setMatrixPrimary(String[] options) {
        this.matrixPrimary = options;
    }

    public void setMatrixSecondary(String[] options) {
        this.matrixSecondary = options;
    }

    public void setExamSetLabels(String[] options) {
        this.examSetLabels = options;
    }

    /**
     * A shorter array is allowed, because getQuestionNumberLabel prints the number itself for
     * questions beyond its end.
     */
    public void setQuestionNumberLabels(String[] queNumbers) {
        this.questionNumberLabels = queNumbers;
    }

    public void setNumericalOptionLabels(String[] options) {
        this.numericalOptionLabels = options;
    }

    public void setRollDigitsLabels(String[] options) {
        this.rollDigitsLabels = options;
    }

    public void  setRollStartDigit(int startDigit) {
        this.rollStartDigit = startDigit;
    }

    public void setLabelProfileName(String labelProfileName) {
        this.labelProfileName = labelProfileName;
    }

    /**
     * Question numbers are 1-based and must be at least 1. Past the array end the number itself is
     * returned, so question 311 with the defaults gives "311".
     */
    public String getQuestionNumberLabel(int questionNumber) {
        if(questionNumber > questionNumberLabels.length)
            return "" + questionNumber;
        return questionNumberLabels[questionNumber-1];
    }

    public String getPercentile() {
        return percentile;
    }

    public void setPercentile(String percentile) {
        this.percentile = percentile;
    }

    public String getNotAnswered() {
        return notAnswered;
    }

    public void setNotAnswered(String notAnswered) {
        this.notAnswered = notAnswered;
    }

    public String getMarkedState() {
        return markedState;
    }

    public void setMarkedState(String markedState) {
        this.markedState = markedState;
    }
}
