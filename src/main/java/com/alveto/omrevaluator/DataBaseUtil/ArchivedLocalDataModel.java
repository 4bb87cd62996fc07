/*
 * ORMLite entity for one row of the tb_archived_exam_v1 table. It describes an archived exam by
 * its template id, name, class, exam and archive dates, size in kilobytes, version, attendee count
 * and question count. DatabaseHelper creates and drops this table and hands out a DAO keyed by
 * String, which matches the templateId primary key. Every column is declared non-null.
 */
package com.alveto.omrevaluator.DataBaseUtil;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_archived_exam_v1")
public class ArchivedLocalDataModel implements Serializable {

    /**
     * The caller supplies this primary key; it is not generated. Inserting a second row with the
     * same templateId therefore breaks the key constraint instead of adding a duplicate.
     */
    @DatabaseField(canBeNull = false, id = true)
    private String templateId;

    @DatabaseField(canBeNull = false)
    private String name;

    @DatabaseField(canBeNull = false)
    private String className;

    /**
     * Both dates are stored as plain text and nothing here parses them, so any ordering on them in
     * a query is by string comparison.
     */
    @DatabaseField(canBeNull = false)
    private String examDate;

    @DatabaseField(canBeNull = false)
    private String archivedOn;

    @DatabaseField(canBeNull = false)
    private int sizeKb;

    @DatabaseField(canBeNull = false)
    private int version;

    @DatabaseField(canBeNull = false)
    private int attendees;

    @DatabaseField(canBeNull = false)
    private int noOfQue;


    /**
     * ORMLite builds instances with this no-argument constructor and then fills the fields when it
     * reads rows.
     */
    public ArchivedLocalDataModel() {

    }

    /**
     * The last four parameters are all int, so passing sizeKb, version, attendees and noOfQue in
     * the wrong order compiles without warning.
     */
    public ArchivedLocalDataModel(String templateId, String name, String className, String examDate, String archivedOn, int sizeKb, int version, int attendees, int noOfQue) {
        this.templateId = templateId;
        this.name = name;
        this.className = className;
        this.examDate = examDate;
        this.archivedOn = archivedOn;
        this.sizeKb = sizeKb;
        this.version = version;
        this.attendees = attendees;
        this.noOfQue = noOfQue;
    }

    public String getArchivedOn() {
        return archivedOn;
    }

    public int getAttendees() {
        return attendees;
    }

    public String getClassName() {
        return className;
    }

    public String getExamDate() {
        return examDate;
    }

    public String getName() {
        return name;
    }

    public int getNoOfQue() {
        return noOfQue;
    }

    public int getSizeKb() {
        return sizeKb;
    }

    public String getTemplateId() {
        return templateId;
    }

    public int getVersion() {
        return version;
    }

    public void setArchivedOn(String archivedOn) {
        this.archivedOn = archivedOn;
    }

    public void setAttendees(int attendees) {
        this.attendees = attendees;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoOfQue(int noOfQue) {
        this.noOfQue = noOfQue;
    }

    public void setSizeKb(int sizeKb) {
        this.sizeKb = sizeKb;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
