/*
 * Identifies an exam by the three fields name, class and date, compared one by one with null
 * allowed. Because equals and hashCode agree, an id can serve as a key in hashed collections.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names one exam: its name, class and date together.
 */
public class ExamId implements Serializable {
    private String examName;
    private String className;
    private String examDate;

    public ExamId(String examName, String className, String examDate) {
        this.examName = examName;
        this.className = className;
        this.examDate = examDate;
    }

    public String getExamName() {
        return examName;
    }

    public String getClassName() {
        return className;
    }

    public String getExamDate() {
        return examDate;
    }

    /**
     * A null argument gives false, and a null field matches only a null field.
     */
    public boolean matchesWith(ExamId other) {
        return other != null && Objects.equals(examName, other.examName)
                && Objects.equals(className, other.className) && Objects.equals(examDate, other.examDate);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExamId && matchesWith((ExamId) o);
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields that equals compares, so equal ids share a hash.
        return Objects.hash(examName, className, examDate);
    }
}
