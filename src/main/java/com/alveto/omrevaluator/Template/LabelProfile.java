/*
 * Supplies the display text and option letters used when labelling answer sheets and their
 * results. The constructor fills every field with English defaults, and setters replace single
 * strings or whole arrays. getOptionLabels picks the label array for an answer key's type.
 * Lettered and true/false questions get a stored array. Matrix and numerical questions get a new
 * array sized from the key's payload, which BitmapScaler parses. Question numbers map to labels
 * through a 310-entry table, with plain numbers beyond it.
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;

import unnamed.BitmapScaler;

/**
 * Serializable, so a profile can be stored with a template. Getters return the stored arrays
 * themselves, so editing a returned array changes the profile.
 */
public class LabelProfile implements Serializable{
    private String labelProfileName;
    private String rollNoString ;
    private String examSetString ;
    private String examNameString ;
    private String dateString ;
    private String nameString ;
    private String rankString ;
    private String marksString ;
    private String gradeString;
    private String classString ;
    private String percentageString ;
    private String correctAnswerString ;
    private String incorrectAnswerString;
    private String subjectString ;
    private String ReportCardString;
    private String queNoString ;
    private String attemptedString ;
    private String correctString;
    private String totalMarksString;
    private String[] fourOptionLabels;
    private String[] threeOptionLabels;
    private String[] trueOrFalseLabel;
    private String[] fiveOptionLabels;
    private String[] sixOptionLabels;
    private String[] eightOptionLabels;
    private String[] tenOptionLabels ;
    /**
     * Row letters for matrix questions. getMatrixCombineLabels indexes this by i / secondary, so
     * it needs at least primaryOptions entries.
     */
    private String[] matrixPrimary ;
    /**
     * Column letters for matrix questions, indexed by i % secondary, so it needs at least
     * secondaryOptions entries.
     */
    private String[] matrixSecondary ;
    private String[] examSetLabels ;
    /**
     * Entry k is the label for question k + 1. getQuestionNumberLabel falls back to plain numbers
     * past its length.
     */
    private String[] questionNumberLabels ;
    /**
     * Digit labels read by getNumericalCombinationLabels at index digits - (i % digits), so it
     * needs more than payload.digits entries.
     */
    private String[] numericalOptionLabels;
    private String[] rollDigitsLabels ;
    private int rollStartDigit;

    public LabelProfile(){
        labelProfileName = "Default";
        rollNoString  = "Roll No";
        examSetString = "Exam Set";
        examNameString = "Exam";
        dateString = "Date";
        nameString = "Name";
        rankString = "Rank";
        marksString = "Marks";
        gradeString = "Grade";
        classString = "Class";
        percentageString = "Percentage";
        correctAnswerString = "Correct Answers";
        incorrectAnswerString = "Incorrect Answers";
        subjectString = "Subject";
        ReportCardString = "Report Card";
        queNoString = "Q No";
        attemptedString = "Attempted";
        correctString = "Correct";
        totalMarksString = "Total Marks";
        fiveOptionLabels = new String[]{"A","B","C","D","E"};
        sixOptionLabels = new String[]{"A","B","C","D","E", "F"};
        eightOptionLabels = new String[]{"A","B","C","D","E","F","G","H"};
        tenOptionLabels = new String[]{"A","B","C","D","E","F","G","H", "I", "J"};
        fourOptionLabels = new String[]{"A","B","C","D"};
        threeOptionLabels = new String[]{"A","B","C"};
        trueOrFalseLabel =  new String[]{"True","False"};
        matrixPrimary = new String[]{"A","B","C","D","E","F","G","H", "I", "J"};
        matrixSecondary = new String[]{"P", "Q", "R", "S", "T", "U", "V", "W","X","Y"};
        examSetLabels = new String[]{"A","B","C","D","E","F","G","H", "I", "J"};
        // Question labels default to "1" through "310".
        questionNumberLabels = getDefaultquestionLabels();
        numericalOptionLabels = new String[]{"0","1","2","3","4","5", "6", "7", "8", "9"};
        rollDigitsLabels = new String[]{"0","1","2","3","4","5","6","7","8","9"};
        rollStartDigit = 0;
    }

    private String[] getDefaultquestionLabels(){
        // Fixed size of 310: index i gets the text of i + 1, so labels[0] is "1" and labels[309]
        // is "310".
        String[] labels = new String[310];
        for(int i = 0;i<labels.length;i++){
            labels[i] =""+ (i+1);
        }
        return labels;
    }

    private String[] getMatrixCombineLabels(AnswerOptionKey answerOptionKey) {

        // If parsing yields null, the 4 by 5 defaults below apply; these are the same sizes
        // MatrixOptionPayload's no-argument constructor sets.
        MatrixOptionPayload payload = BitmapScaler.parseMatrixPayload(answerOptionKey.payload);
        int primary = 4;
        int secondary = 5;
        if(payload!=null) {
            primary = payload.primaryOptions;
            secondary = payload.secondaryOptions;
        }
        String[] primaryChar =  getMatrixPrimary();
        String[] secondaryChar =  getMatrixSecondary();

        // One label per cell in row-major order, each a primary letter followed by a secondary
        // letter.
        String[] matrixStrings = new String[primary * secondary];

        for (int i = 0; i < matrixStrings.length; i++) {
            // Example with secondary 5: i = 7 gives row 7 / 5 = 1 and column 7 % 5 = 2, so with
            // the default letters the label is "BR". The full default 4 by 5 grid runs AP, AQ, ...
            // DT.
            int indexPrimary = i / secondary;
            int indexSecondary = i % secondary;
            matrixStrings[i] = primaryChar[indexPrimary]+secondaryChar[indexSecondary];
        }
        return matrixStrings;
    }

    private String[] getNumericalCombinationLabels(AnswerOptionKey answerOptionKey) {
        // The parsed payload is used without a null check, so the key must carry a payload that
        // parses to a NumericalOptionPayload.
        NumericalOptionPayload payload = BitmapScaler.parseNumericalPayload(answerOptionKey.payload);
        // Ten slots per digit position, plus one for the minus sign when negatives are allowed: 3
        // digits give 30 labels, or 31 with a sign.
        int numericRange = payload.digits * 10;
        boolean hasNegetive = payload.hasNegetive;
        if(hasNegetive)
            numericRange++;

        // the extra trailing slot holds the negative sign
        String[] numericLabels = new String[numericRange];
        if(hasNegetive)
            numericLabels[numericLabels.length-1] = "-";

        // The loop fills only the first digits * 10 slots, so the "-" in the last slot is never
        // overwritten.
        for (int i = 0; i < payload.digits * 10; i++) {
            // indexPrimary is the digit value 0..9 and indexSecondary cycles through positions;
            // each label is positionLabel + "x" + digitLabel. With 3 digits and default labels: i
            // = 0 gives "3x0", i = 1 "2x0", i = 2 "1x0", i = 3 "3x1". Position labels come from
            // index digits down to 1.
            int indexPrimary = i / payload.digits;
            int indexSecondary = i % payload.digits;
            numericLabels[i] = getNumericalOptionLabels()[payload.digits - indexSecondary] +"x"+ getNumericalOptionLabels()[indexPrimary];
        }
        return numericLabels;
    }

    public String getAttemptedString() {
        return attemptedString;
    }

    public String getClassString() {
        return classString;
    }

    public String getCorrectAnswerString() {
        return correctAnswerString;
    }

    public String getCorrectString() {
        return correctString;
    }

    public String getDateString() {
        return dateString;
    }

    public String[] getEightOptionLabels() {
        return eightOptionLabels;
    }

    public String getExamNameString() {
        return examNameString;
    }

    public String[] getExamSetLabels() {
        return examSetLabels;
    }

    public String getExamSetString() {
        return examSetString;
    }

    public String[] getFiveOptionLabels() {
        return fiveOptionLabels;
    }

    public String[] getFourOptionLabels() {
        return fourOptionLabels;
    }

    public String getGradeString() {
        return gradeString;
    }

    public String getIncorrectAnswerString() {
        return incorrectAnswerString;
    }

    public String getLabelProfileName() {
        return labelProfileName;
    }

    public String getMarksString() {
        return marksString;
    }

    public String[] getMatrixPrimary() {
        return matrixPrimary;
    }

    public String[] getMatrixSecondary() {
        return matrixSecondary;
    }

    public String getNameString() {
        return nameString;
    }

    public String[] getNumericalOptionLabels() {
        return numericalOptionLabels;
    }

    /**
     * Fixed-type cases return the profile's own array, so callers that modify it change the
     * profile. Matrix and numerical cases build a new array on every call. A type with no case
     * returns null, and a null type makes the switch throw NullPointerException.
     */
    public String[] getOptionLabels(AnswerOptionKey answerOptionKey) {
        String[] optionLabels = null;
        switch (answerOptionKey.type) {
            case FIVEOPTION:
                optionLabels = getFiveOptionLabels();
                break;
            case FOUROPTION:
                optionLabels = getFourOptionLabels();
                break;
            case THREEOPTION:
                optionLabels = getThreeOptionLabels();
                break;
            case TRUEORFALSE:
                optionLabels = getTrueOrFalseLabel();
                break;
            case MATRIX:
                optionLabels = getMatrixCombineLabels(answerOptionKey);
                break;
            case NUMARICAL:
                optionLabels = getNumericalCombinationLabels(answerOptionKey);
                break;
            case SIXOPTION:
                optionLabels = getSixOptionLabels();
                break;
            case EIGHTOPTION:
                optionLabels = getEightOptionLabels();
                break;
            case TENOPTION:
                optionLabels = getTenOptionLabels();
                break;
        }
            return optionLabels;
    }

    public String getPercentageString() {
        return percentageString;
    }

    public String getQueNoString() {
        return queNoString;
    }

    /**
     * Question numbers are 1-based: 5 returns questionNumberLabels[4]. Numbers past the table's
     * end come back as plain text, e.g. 311 with the default table gives "311". 0 or a negative
     * number indexes below zero and throws ArrayIndexOutOfBoundsException.
     */
    public String getQuestionNumberLabel(int questionNumber){
        if(questionNumber > questionNumberLabels.length){
            return "" + questionNumber;
        }
        return questionNumberLabels[questionNumber - 1];
    }

    public String[] getQuestionNumberLabels() {
        return questionNumberLabels;
    }

    public String getRankString() {
        return rankString;
    }

    public String getReportCardString() {
        return ReportCardString;
    }

    public String[] getRollDigitsLabels() {
        return rollDigitsLabels;
    }

    public String getRollNoString() {
        return rollNoString;
    }

    public int getRollStartDigit() {
        return rollStartDigit;
    }

    public String[] getSixOptionLabels() {
        return sixOptionLabels;
    }

    public String getSubjectString() {
        return subjectString;
    }

    public String[] getTenOptionLabels() {
        return tenOptionLabels;
    }

    public String[] getThreeOptionLabels() {
        return threeOptionLabels;
    }

    public String getTotalMarksString() {
        return totalMarksString;
    }

    public String[] getTrueOrFalseLabel() {
        return trueOrFalseLabel;
    }

    public void setAttemptedString(String attemptedString) {
        this.attemptedString = attemptedString;
    }

    public void setClassString(String classString) {
        this.classString = classString;
    }

    public void setCorrectAnswerString(String correctAnswerString) {
        this.correctAnswerString = correctAnswerString;
    }

    public void setCorrectString(String correctString) {
        this.correctString = correctString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public void setEightOptionLabels(String[] eightOptionLabels) {
        this.eightOptionLabels = eightOptionLabels;
    }

    public void setExamNameString(String examNameString) {
        this.examNameString = examNameString;
    }

    public void setExamSetLabels(String[] examSetLabels) {
        this.examSetLabels = examSetLabels;
    }

    public void setExamSetString(String examSetString) {
        this.examSetString = examSetString;
    }

    public void setFiveOptionLabels(String[] fiveOptionLabels) {
        this.fiveOptionLabels = fiveOptionLabels;
    }

    public void setFourOptionLabels(String[] fourOptionLabels) {
        this.fourOptionLabels = fourOptionLabels;
    }

    public void setGradeString(String gradeString) {
        this.gradeString = gradeString;
    }

    public void setIncorrectAnswerString(String incorrectAnswerString) {
        this.incorrectAnswerString = incorrectAnswerString;
    }

    public void setLabelProfileName(String labelProfileName) {
        this.labelProfileName = labelProfileName;
    }

    public void setMarksString(String marksString) {
        this.marksString = marksString;
    }

    public void setMatrixPrimary(String[] matrixPrimary) {
        this.matrixPrimary = matrixPrimary;
    }

    public void setMatrixSecondary(String[] matrixSecondary) {
        this.matrixSecondary = matrixSecondary;
    }

    public void setNameString(String nameString) {
        this.nameString = nameString;
    }

    public void setNumericalOptionLabels(String[] numericalOptionLabels) {
        this.numericalOptionLabels = numericalOptionLabels;
    }

    public void setPercentageString(String percentageString) {
        this.percentageString = percentageString;
    }

    public void setQueNoString(String queNoString) {
        this.queNoString = queNoString;
    }

    /**
     * Replacing the table moves getQuestionNumberLabel's plain-number fallback to the new array's
     * length.
     */
    public void setQuestionNumberLabels(String[] questionNumberLabels) {
        this.questionNumberLabels = questionNumberLabels;
    }

    public void setRankString(String rankString) {
        this.rankString = rankString;
    }

    /**
     * Writes the capitalized field ReportCardString, which getReportCardString reads.
     */
    public void setReportCardString(String reportCardString) {
        ReportCardString = reportCardString;
    }

    public void setRollDigitsLabels(String[] rollDigitsLabels) {
        this.rollDigitsLabels = rollDigitsLabels;
    }

    public void setRollNoString(String rollNoString) {
        this.rollNoString = rollNoString;
    }

    public void setRollStartDigit(int rollStartDigit) {
        this.rollStartDigit = rollStartDigit;
    }

    public void setSixOptionLabels(String[] sixOptionLabels) {
        this.sixOptionLabels = sixOptionLabels;
    }

    public void setSubjectString(String subjectString) {
        this.subjectString = subjectString;
    }

    public void setTenOptionLabels(String[] tenOptionLabels) {
        this.tenOptionLabels = tenOptionLabels;
    }

    public void setThreeOptionLabels(String[] threeOptionLabels) {
        this.threeOptionLabels = threeOptionLabels;
    }

    public void setTotalMarksString(String totalMarksString) {
        this.totalMarksString = totalMarksString;
    }

    public void setTrueOrFalseLabel(String[] trueOrFalseLabel) {
        this.trueOrFalseLabel = trueOrFalseLabel;
    }
}
