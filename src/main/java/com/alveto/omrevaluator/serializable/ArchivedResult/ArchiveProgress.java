/*
 * Mutable, Serializable record of four independent boolean flags and an integer progress value,
 * each read and set on its own; a new instance starts with every flag false and progress at 0.
 */
package com.alveto.omrevaluator.serializable.ArchivedResult;

import java.io.Serializable;

public class ArchiveProgress implements Serializable {
    private boolean expExm;

    private boolean expRes;
    private int progress;

    private boolean uploadMeta;

    private boolean uploadExm;

    public int getProgress() {
        return progress;
    }

    public boolean isExpExm() {
        return expExm;
    }

    public boolean isExpRes() {
        return expRes;
    }

    public boolean isUploadExm() {
        return uploadExm;
    }

    public boolean isUploadMeta() {
        return uploadMeta;
    }

    public void setExpExm(boolean expExm) {
        this.expExm = expExm;
    }

    public void setExpRes(boolean expRes) {
        this.expRes = expRes;
    }

    /**
     * No range is enforced, so any int, including a negative one or one above 100, is stored as
     * given.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setUploadExm(boolean uploadExm) {
        this.uploadExm = uploadExm;
    }

    public void setUploadMeta(boolean uploadMeta) {
        this.uploadMeta = uploadMeta;
    }
}
