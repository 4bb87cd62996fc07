/*
 * Answer key for one exam set, holding the per-question keys and the set number; a list of scanned
 * AnswerValue2 values can be attached later through its setter.
 */
package com.alveto.omrevaluator.Template;

import com.alveto.omrevaluator.NewScanner.AnswerValue2;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerSetKey implements Serializable {

    private ArrayList<AnswerOptionKey> answerOptionKeys;
    private ArrayList<AnswerValue2> answerValue2s;
    private int examSet;

    /**
     * Leaves answerValue2s null, so getAnswerValue2s returns null until setAnswerValue2s is called
     * and callers must check before iterating.
     */
    public AnswerSetKey(ArrayList<AnswerOptionKey> answerOptionKeys, int examSet) {
        this.answerOptionKeys = answerOptionKeys;
        this.examSet = examSet;
    }

    public ArrayList<AnswerOptionKey> getAnswerOptionKeys() {
        return answerOptionKeys;
    }

    public ArrayList<AnswerValue2> getAnswerValue2s() {
        return answerValue2s;
    }

    public int getExamSet() {
        return examSet;
    }

    public void setAnswerOptionKeys(ArrayList<AnswerOptionKey> answerOptionKeys) {
        this.answerOptionKeys = answerOptionKeys;
    }

    public void setAnswerValue2s(ArrayList<AnswerValue2> answerValue2s) {
        this.answerValue2s = answerValue2s;
    }

    public void setExamSet(int examSet) {
        this.examSet = examSet;
    }
}
