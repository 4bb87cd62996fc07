/*
 * Serializable holder for a queue of ReportAction entries, which starts empty.
 */
package com.alveto.omrevaluator.clients.SyncClients.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportPendingActionFile implements Serializable {
    ArrayList<ReportAction>reportPendingActions= new ArrayList<>();
    public ReportPendingActionFile() {
    }

    /**
     * Hands out the live list, so edits by the caller change this holder. The setter swaps in a
     * whole new list.
     */
    public ArrayList<ReportAction> getReportPendingActions() {
        return reportPendingActions;
    }

    public void setReportPendingActions(ArrayList<ReportAction> reportPendingActions) {
        this.reportPendingActions = reportPendingActions;
    }
}
