/*
 * Serializable mutable holder for an integer progress value and four independent boolean flags.
 * Each setter stores its argument unchecked, so no range is enforced on progress and no flag
 * affects another.
 */
package com.alveto.omrevaluator.Serializables.ArchivedResult;

import java.io.Serializable;

public class ArchiveProgress implements Serializable {
    /**
     * On a new instance progress is 0 and every flag is false, since no constructor sets them.
     */
    private int progress;
    private boolean expRes;
    private boolean expExm;
    private boolean uploadExm;
    private boolean uploadMeta;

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
