/*
 * Serializable cache of one exam's sync state: the exam snapshot, its id, when it was last synced,
 * the roll numbers it covers and the per-student results. No constructor sets anything, so all
 * five fields are null until their setters run.
 */
package com.alveto.omrevaluator.clients.SyncClients.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

public class SyncExamFile implements Serializable {
    ExamPartialResponse exam;
    Long syncedOn;
    Long examId;
    /**
     * A set, so each roll number appears at most once, unlike entries in the studentResults list.
     */
    Set<Integer> rollSet;
    ArrayList<StudentResultPartialResponse> studentResults;

    public ExamPartialResponse getExam() {
        return exam;
    }

    public Long getExamId() {
        return examId;
    }

    public Set<Integer> getRollSet() {
        return rollSet;
    }

    public ArrayList<StudentResultPartialResponse> getStudentResults() {
        return studentResults;
    }

    public Long getSyncedOn() {
        return syncedOn;
    }

    public void setExam(ExamPartialResponse exam) {
        this.exam = exam;
    }

    public void setExamId(Long examId) {
        this.examId = examId;
    }

    public void setRollSet(Set<Integer> rollSet) {
        this.rollSet = rollSet;
    }

    public void setStudentResults(ArrayList<StudentResultPartialResponse> studentResults) {
        this.studentResults = studentResults;
    }

    public void setSyncedOn(Long syncedOn) {
        this.syncedOn = syncedOn;
    }
}
