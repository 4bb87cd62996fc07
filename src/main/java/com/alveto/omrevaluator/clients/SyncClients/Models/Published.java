/*
 * Three publish states shared by the exam and student result sync models.
 */
package com.alveto.omrevaluator.clients.SyncClients.Models;

public enum Published  {
    PUBLISHED,
    PUBLISHING,
    NOT_PUBLISHED
}
