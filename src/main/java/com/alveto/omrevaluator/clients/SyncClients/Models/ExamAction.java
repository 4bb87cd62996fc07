/*
 * Serializable record naming one exam by id, with two flags saying whether it is to be archived,
 * deleted, or both.
 */
package com.alveto.omrevaluator.clients.SyncClients.Models;

import java.io.Serializable;

public class ExamAction implements Serializable {
    Long id;
    boolean archive;
    boolean delete;

    public ExamAction(Long id, boolean archive, boolean delete) {
        this.id = id;
        this.archive = archive;
        this.delete = delete;
    }
}
