/*
 * Serializable holder for the roll digit count, the number of exam sets and the subject array that
 * `TemplateBuilder` lays out.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class TemplateParams2 implements Serializable {
    private int rollDigits; private int examSets; private Subject2[] subjects;

    public TemplateParams2(int rollDigits, int examSets, Subject2[] subjects){
        this.rollDigits = rollDigits;this.examSets = examSets ;this.subjects = subjects;
    }

    public int getExamSets() { return examSets; }
    public int getRollDigits() { return rollDigits; }

    /**
     * Returns the stored array itself, so changes made through it alter these parameters.
     */
    public Subject2[] getSubjects() {
        return subjects;
    }

    public void setExamSets(int examSets) {
        this.examSets = examSets;
    }

    public void setRollDigits(int rollDigits) {
        this.rollDigits = rollDigits;
    }

    public void setSubjects(Subject2[] subjects) {
        this.subjects = subjects;
    }

}
