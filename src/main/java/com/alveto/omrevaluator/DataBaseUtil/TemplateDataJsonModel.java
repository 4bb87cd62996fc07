/*
 * Maps one exam template to tb_templates_v2 through ORMLite, kept unique by exam name, class and
 * date together. The sheet layout and the archive progress are stored as JSON strings rather than
 * columns of their own, converted by JsonMapper in the constructor and setters on the way in and
 * in the getters on the way out. Alongside these it holds cloud and sync bookkeeping: cloud id,
 * owner id, timestamps, and flags for publishing, syncing, image sync, cloud sync and archiving.
 */
package com.alveto.omrevaluator.DataBaseUtil;

import com.alveto.omrevaluator.Serializables.ArchivedResult.ArchiveProgress;
import com.alveto.omrevaluator.Serializables.SharedType;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.JsonMapper;

@DatabaseTable(tableName = "tb_templates_v2")
public class TemplateDataJsonModel {
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer id;

    @DatabaseField
    private String userId;

    /**
     * Public, unlike the other fields, so it can be read or assigned directly as well as through
     * getSharedType and setSharedType.
     */
    @DatabaseField
    public SharedType sharedType;

    /**
     * name, className and examDate share uniqueCombo, forming a single unique constraint over the
     * three; getExamId is built from exactly these values.
     */
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String name;

    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String className;

    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String examDate;

    @DatabaseField()
    private String sheetTemplate;

    @DatabaseField
    private Long cloudId;

    @DatabaseField
    private String folderPath;

    @DatabaseField
    private Long lastUpdatedOn;

    @DatabaseField
    private Long lastSyncedOn;

    @DatabaseField
    private boolean isPublished;

    @DatabaseField
    private boolean isSynced;

    @DatabaseField
    private String archiveId;

    @DatabaseField
    private boolean syncImages;

    @DatabaseField
    private boolean isArchiving;

    @DatabaseField
    private boolean isCloudSyncOn;

    @DatabaseField
    private String archivePayload;

    public TemplateDataJsonModel() {

    }

    /**
     * cloudId, userId, sharedType and both timestamps are left null, and every boolean flag starts
     * false, so isSynced, isPublished and isCloudSyncOn read false until a setter changes them.
     */
    public TemplateDataJsonModel(String name, String className, String examDate, SheetTemplate2 sheetTemplate, String folderPath, String archiveId) {
        this.name = name;
        this.examDate = examDate;
        this.sheetTemplate = new JsonMapper().toJson(sheetTemplate);
        this.className = className;
        this.folderPath = folderPath;
        this.isArchiving = false;
        this.archivePayload = null;
        this.archiveId = archiveId;
    }

    public String getArchiveId() {
        return archiveId;
    }

    /**
     * Never returns null: a missing payload or one shorter than 2 characters, for example an empty
     * string, gives a new ArchiveProgress, as does a payload whose decoding yields null; only
     * otherwise is the decoded object returned.
     */
    public ArchiveProgress getArchivePayload() {
        if(archivePayload == null || !(archivePayload.length() >= 2))
            return new ArchiveProgress();

        ArchiveProgress archiveProgress = new JsonMapper().fromJson(archivePayload, ArchiveProgress.class);
        if(archiveProgress != null)
           return archiveProgress;

        return new ArchiveProgress();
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

    public ExamId getExamId() {
        return new ExamId(name, className, examDate);
    }

    public String getFolderPath() {
        return folderPath;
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
     * Decodes a new SheetTemplate2 from the stored JSON on each call; changes made to the returned
     * object reach the column only by passing it back through setSheetTemplate.
     */
    public SheetTemplate2 getSheetTemplate() {
        return new JsonMapper().fromJson(sheetTemplate, SheetTemplate2.class);
    }

    public String getUserId() {
        return userId;
    }

    public boolean isArchiving() {
        return isArchiving;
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

    /**
     * Replaces the whole stored payload with the serialised form of the given progress, which
     * getArchivePayload decodes again on the next read.
     */
    public void setArchivePayload(ArchiveProgress archivePayload) {
        this.archivePayload = new JsonMapper().toJson(archivePayload);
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
        this.sheetTemplate = new JsonMapper().toJson(sheetTemplate);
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
