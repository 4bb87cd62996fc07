/*
 * Serializable holder for a queue of ExamAction entries, which starts as an empty list.
 */
package com.alveto.omrevaluator.clients.SyncClients.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamsPendingActionFile implements Serializable {
    ArrayList<ExamAction> examPendingActions= new ArrayList<>();

    public ExamsPendingActionFile() {
    }

    /**
     * Returns the live list, so a caller that adds to it changes this holder directly.
     */
    public ArrayList<ExamAction> getExamPendingActions() {
        return examPendingActions;
    }

    public void setExamPendingActions(ArrayList<ExamAction> examPendingActions) {
        this.examPendingActions = examPendingActions;
    }
}
