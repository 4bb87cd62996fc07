/*
 * Serializable snapshot of one exam's sync metadata: its cloud id, update time, template text and
 * version, publish state, sharing mode, owner id and image-sync flag. The constructor fills every
 * field at once. Setters can later replace the id, update time, template, version, publish state
 * and image flag, while exam id, shared type and user id have no setter here. SyncExamsFile holds
 * these snapshots in a list and SyncExamFile holds one.
 */
package com.alveto.omrevaluator.clients.SyncClients.Models;

import com.alveto.omrevaluator.serializable.SharedType;
import com.alveto.omrevaluator.templateui.models.ExamId;

import java.io.Serializable;

public class ExamPartialResponse implements Serializable {
    /**
     * Boxed, so it may be null. Callers that unbox it to a long must check for null first or get
     * an exception.
     */
    Long id;
    /**
     * Also boxed and possibly null, so it needs the same null check before arithmetic or
     * comparison.
     */
    Long updatedOn;
    ExamId examId;
    String template;
    int templateVersion;
    Published published;
    SharedType sharedType;
    String userId;
    boolean syncImages;

    public ExamPartialResponse(Long id, Long updatedOn, ExamId examId, String template, int templateVersion, Published published, SharedType sharedType, String userId, boolean syncImages) {
        this.id = id;
        this.updatedOn = updatedOn;
        this.examId = examId;
        this.template = template;
        this.templateVersion = templateVersion;
        this.published = published;
        this.sharedType = sharedType;
        this.userId = userId;
        this.syncImages = syncImages;
    }

    public ExamId getExamId() {
        return examId;
    }

    public Long getId() {
        return id;
    }

    public Published getPublished() {
        return published;
    }

    public SharedType getSharedType() {
        return sharedType;
    }

    public String getTemplate() {
        return template;
    }

    public int getTemplateVersion() {
        return templateVersion;
    }

    public Long getUpdatedOn() {
        return updatedOn;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSyncImages() {
        return syncImages;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPublished(Published published) {
        this.published = published;
    }

    public void setSyncImages(boolean syncImages) {
        this.syncImages = syncImages;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setTemplateVersion(int templateVersion) {
        this.templateVersion = templateVersion;
    }

    public void setUpdatedOn(Long updatedOn) {
        this.updatedOn = updatedOn;
    }
}
