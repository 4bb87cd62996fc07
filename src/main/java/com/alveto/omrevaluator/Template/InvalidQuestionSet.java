/*
 * Serializable record of the questions declared invalid in one exam set, held as an int array
 * together with a marks string. examSet is public and also has accessors, so it can change by
 * either path. The array is stored and returned as the same reference, so callers share it.
 */
package com.alveto.omrevaluator.Template;

import java.io.Serializable;

public class InvalidQuestionSet implements Serializable {

    public int examSet;
    private int[] invalidQuestions;
    private String invalidQueMarks;

    public InvalidQuestionSet(int examSet, int[] invalidQuestions, String invalidQueMarks) {
        this.examSet = examSet;
        this.invalidQuestions = invalidQuestions;
        this.invalidQueMarks = invalidQueMarks;
    }

    public int getExamSet() {
        return examSet;
    }

    public String getInvalidQueMarks() {
        return invalidQueMarks;
    }

    public int[] getInvalidQuestions() {
        return invalidQuestions;
    }

    public void setExamSet(int examSet) {
        this.examSet = examSet;
    }

    public void setInvalidQueMarks(String invalidQueMarks) {
        this.invalidQueMarks = invalidQueMarks;
    }

    public void setInvalidQuestions(int[] invalidQuestions) {
        this.invalidQuestions = invalidQuestions;
    }
}
