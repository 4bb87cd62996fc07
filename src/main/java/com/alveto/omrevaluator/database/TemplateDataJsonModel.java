/*
 * Stores one exam template as a row of tb_templates_v2. The sheet template and the archive
 * progress are each kept as Gson JSON strings and rebuilt on every getter call. Exam name, class
 * name and exam date together identify the row and also make up its ExamId. The remaining columns
 * carry cloud-sync, publishing, sharing and archiving state, which the constructor leaves at false
 * or null and which is changed afterwards through setters.
 */
package com.alveto.omrevaluator.database;

import com.alveto.omrevaluator.serializable.ArchivedResult.ArchiveProgress;
import com.alveto.omrevaluator.serializable.SharedType;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.google.gson.Gson;

@DatabaseTable(tableName = "tb_templates_v2")
public class TemplateDataJsonModel {

    /**
     * Null until the database assigns it on insert; allowGeneratedIdInsert allows inserting a
     * caller-set id.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Integer id;

    /**
     * With examDate and className this forms a unique combination, so a second template with the
     * same three values cannot be inserted.
     */
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String name;

    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String examDate;

    /**
     * JSON of a SheetTemplate2, written by the constructor and by setSheetTemplate.
     */
    @DatabaseField
    private String sheetTemplate;

    @DatabaseField
    private Long lastUpdatedOn;

    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String className;

    @DatabaseField
    private String folderPath;

    @DatabaseField
    private boolean isSynced;

    @DatabaseField
    private boolean isCloudSyncOn;

    @DatabaseField
    private boolean isPublished;

    @DatabaseField
    private boolean syncImages;

    @DatabaseField
    private String userId;

    @DatabaseField
    private Long cloudId;

    @DatabaseField
    private Long lastSyncedOn;

    /**
     * Package-private, unlike the other fields; it is persisted by ORMLite as an enum-typed
     * column.
     */
    @DatabaseField
    SharedType sharedType;

    @DatabaseField
    private boolean isArchiving;

    /**
     * JSON of an ArchiveProgress, or null when no progress has been written yet.
     */
    @DatabaseField
    private String archivePayload;

    @DatabaseField
    private String archiveId;

    public String getArchiveId() {
        return archiveId;
    }

    /**
     * A missing or very short payload (null, "" or one character) yields a fresh default object.
     * setArchivePayload(null) stores the text "null", which passes the length check but parses to
     * null, and the second check turns that case into a default object as well, so this never
     * returns null.
     */
    public ArchiveProgress getArchivePayload() {
        if(archivePayload == null || archivePayload.length()< 2 )
        {
            return  new ArchiveProgress();
        }
        ArchiveProgress result = (ArchiveProgress) new Gson().fromJson(archivePayload, ArchiveProgress.class);
        if(result == null)
        {
            result = new ArchiveProgress();
        }
        return  result;
    }

    public TemplateDataJsonModel(){}

    /**
     * Starts with archiving off and no payload, so getArchivePayload returns a default
     * ArchiveProgress until progress is set.
     */
    public TemplateDataJsonModel(String name, String className, String examDate, SheetTemplate2 sheetTemplate, String folderPath, String archiveId) {
        this.name = name;
        this.examDate = examDate;
        this.sheetTemplate = new Gson().toJson(sheetTemplate);
        this.className = className;
        this.folderPath = folderPath;
        this.isArchiving = false;
        this.archivePayload = null;
        this.archiveId = archiveId;
    }

    public String getClassName() {
        return className;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public String getExamDate() {
        return examDate;
    }

    /**
     * Built from the three columns that are unique together, so the result identifies this row.
     */
    public ExamId getExamId() {
        return new ExamId(name, className, examDate);
    }

    public String getFolderPath() {
        return folderPath;
    }

    public boolean isArchiving() {
        return isArchiving;
    }

    public Long getLastSyncedOn() {
        return lastSyncedOn;
    }

    public Long getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public String getName() {
        return name;
    }
    public SharedType getSharedType() {
        return sharedType;
    }

    /**
     * Parses a new object on each call; edits only persist after passing the object back through
     * setSheetTemplate and saving the row.
     */
    public SheetTemplate2 getSheetTemplate() {
        return (SheetTemplate2) new Gson().fromJson(sheetTemplate, SheetTemplate2.class);
    }

    public String getUserId() {
        return userId;
    }

    public boolean isCloudSyncOn() {
        return isCloudSyncOn;
    }

    public boolean isPublished() {
        return isPublished;
    }

    public boolean isSyncImages() {
        return syncImages;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    public void setArchivePayload(ArchiveProgress archivePayload) {
        this.archivePayload = new Gson().toJson(archivePayload);
    }

    public void setArchiving(boolean archiving) {
        isArchiving = archiving;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

    public void setCloudSyncOn(boolean cloudSyncOn) {
        isCloudSyncOn = cloudSyncOn;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setLastSyncedOn(Long lastSyncedOn) {
        this.lastSyncedOn = lastSyncedOn;
    }

    public void setLastUpdatedOn(Long lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublished(boolean published) {
        isPublished = published;
    }

    public void setSharedType(SharedType sharedType) {
        this.sharedType = sharedType;
    }

    public void setSheetTemplate(SheetTemplate2 sheetTemplate) {
        this.sheetTemplate = new Gson().toJson(sheetTemplate);
    }

    public void setSyncImages(boolean syncImages) {
        this.syncImages = syncImages;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
