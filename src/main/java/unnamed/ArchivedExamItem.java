/*
 * Holds one archived exam's row data, all set once in the constructor. Only pendingDelete, synced
 * and progress have setters, so these three change while uploads and deletes run and the other
 * fields stay fixed. ArchivedExamAdapter reads progress, isPendingDelete, isCloudSynced and
 * isCloudEnabled to choose the progress bar, status text and storage icon. Changes made through
 * the setters appear on screen only after the adapter is refreshed.
 */
package unnamed;

/**
 * One row of the archived exam list: the archive record, where it is kept, and the progress of a
 * running upload or delete.
 */
public class ArchivedExamItem {
    private String name;
    private String className;
    private String examDate;
    private String templateId;
    private String archivedOn;
    private int sizeKb;
    private int version;
    private int attendees;
    private int noOfQue;
    /**
     * When true, the adapter shows the pending-delete text whatever the sync state.
     */
    private boolean pendingDelete;
    private boolean synced;
    /**
     * Together with synced being false, this makes the adapter show the waiting-for-cloud-sync
     * text.
     */
    private boolean cloudEnabled;
    /**
     * The adapter shows the bar only for values 1 through 95. At 0 or above 95 the bar is hidden,
     * though its value is still set.
     */
    private int progress;

    public ArchivedExamItem(String name, String className, String examDate, String templateId, String archivedOn, int sizeKb, int version, int attendees, int noOfQue, boolean pendingDelete, boolean synced, boolean cloudEnabled, int progress) {
        this.name = name;
        this.className = className;
        this.examDate = examDate;
        this.templateId = templateId;
        this.archivedOn = archivedOn;
        this.sizeKb = sizeKb;
        this.version = version;
        this.attendees = attendees;
        this.noOfQue = noOfQue;
        this.pendingDelete = pendingDelete;
        this.synced = synced;
        this.cloudEnabled = cloudEnabled;
        this.progress = progress;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getExamDate() {
        return examDate;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getArchivedOn() {
        return archivedOn;
    }

    public int getSizeKb() {
        return sizeKb;
    }

    public int getAttendees() {
        return attendees;
    }

    public int getNoOfQue() {
        return noOfQue;
    }

    public boolean isPendingDelete() {
        return pendingDelete;
    }

    public void setPendingDelete(boolean pendingDelete) {
        this.pendingDelete = pendingDelete;
    }

    /**
     * True when the archive is kept in the cloud.
     */
    public boolean isCloudSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isCloudEnabled() {
        return cloudEnabled;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Updated while an upload or delete runs; the row shows the new value at the adapter's next
     * refresh.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
