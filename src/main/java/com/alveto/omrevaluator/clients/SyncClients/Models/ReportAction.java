/*
 * Serializable record of a pending action on one student's report, keyed by id and roll number,
 * with a delete flag.
 */
package com.alveto.omrevaluator.clients.SyncClients.Models;

import java.io.Serializable;

public class ReportAction implements Serializable {
    Long id;
    int rollNo;
    boolean delete;

    public ReportAction(Long id, int rollNo, boolean delete) {
        this.id = id;
        this.rollNo = rollNo;
        this.delete = delete;
    }
}
