/*
 * Serializable cache for a sync of many exams: the exam snapshots, a set of exam ids and the last
 * sync time, all null until set.
 */
package com.alveto.omrevaluator.clients.SyncClients.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

public class SyncExamsFile implements Serializable {
    ArrayList<ExamPartialResponse> exams;
    /**
     * A set, so each id appears at most once even if the exams list repeats one.
     */
    Set<Long> examIds;
    Long lastSyncedOn;

    public Set<Long> getExamIds() {
        return examIds;
    }

    public ArrayList<ExamPartialResponse> getExams() {
        return exams;
    }

    public Long getLastSyncedOn() {
        return lastSyncedOn;
    }

    public void setExamIds(Set<Long> examIds) {
        this.examIds = examIds;
    }

    public void setExams(ArrayList<ExamPartialResponse> exams) {
        this.exams = exams;
    }

    public void setLastSyncedOn(Long lastSyncedOn) {
        this.lastSyncedOn = lastSyncedOn;
    }
}
