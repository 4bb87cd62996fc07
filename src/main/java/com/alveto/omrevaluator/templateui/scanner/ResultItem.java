/*
 * Groups a sheet's answer values with an exam set number and a sections-per-subject array, and
 * totals their marks either overall or per subject. Only the length of sectionsInSubjects is read
 * here, to size the per-subject array.
 */
package com.alveto.omrevaluator.templateui.scanner;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.ResultCalculator;

public class ResultItem implements Serializable {

    private ArrayList<AnswerValue> answerValues;
    private int examSet;
    private int[] sectionsInSubjects;

    public ResultItem(ArrayList<AnswerValue> answerValues, int[] sectionsInSubjects, int examSet) {
        this.answerValues = answerValues;
        this.sectionsInSubjects = sectionsInSubjects;
        this.examSet = examSet;
    }

    public ArrayList<AnswerValue> getAnswerValue2s() {
        return answerValues;
    }

    public int getExamSet() {
        return examSet;
    }

    /**
     * Builds one slot per entry of sectionsInSubjects and adds each answer's marks into the slot
     * at its subjectId. A subjectId outside that range throws ArrayIndexOutOfBoundsException.
     */
    public double[] getMarksForEachSubject(){
        int totalSubjects = sectionsInSubjects.length;
        double[] marksForEachSubject = new double[totalSubjects];
        for (AnswerValue value:answerValues) {
            // Each answer's marks are rounded through ResultCalculator.roundToThousandths before
            // they are added, so the sum per subject is built from rounded values.
            marksForEachSubject[value.getSubjectId()] += ResultCalculator.roundToThousandths(value.getMarksForAnswer());
        }
        return marksForEachSubject;
    }

    public int[] getSectionsInSubjects() {
        return sectionsInSubjects;
    }

    /**
     * Adds the raw marks without the per-answer rounding used in getMarksForEachSubject, so this
     * total can differ slightly from the sum of that array. An empty list gives 0.
     */
    public double getTotalMarks() {
        double totalMarks = 0;
        for (AnswerValue value: answerValues) {
            totalMarks = totalMarks+value.getMarksForAnswer();
        }
        return totalMarks;
    }

    public void setAnswerValues(ArrayList<AnswerValue> answerValues) {
        this.answerValues = answerValues;
    }

    public void setExamSet(int examSet) {
        this.examSet = examSet;
    }

    public void setSectionsInSubjects(int[] sectionsInSubjects) {
        this.sectionsInSubjects = sectionsInSubjects;
    }
}
