/*
 * Maps one archived exam's summary to a row of table tb_archived_exam_v1 through ORMLite
 * annotations. Every column is declared non-null, and templateId is the primary key, which the
 * caller supplies rather than the database generating. ORMLite builds rows through the empty
 * constructor and fills the fields when reading. Code that archives an exam can use the
 * nine-argument constructor instead. Implementing Serializable lets Java serialization write an
 * instance as a whole.
 */
package com.alveto.omrevaluator.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_archived_exam_v1")
public class ArchivedLocalDataModel implements Serializable {

    /**
     * The caller-chosen key, which matches the String key type of the DAO that DatabaseHelper
     * hands out for this table; a second row with the same templateId cannot coexist with the
     * first.
     */
    @DatabaseField(canBeNull = false, id = true)
    private String templateId;

    @DatabaseField(canBeNull = false)
    private String name;

    @DatabaseField(canBeNull = false)
    private String className;

    @DatabaseField(canBeNull = false)
    private String examDate;

    @DatabaseField(canBeNull = false)
    private String archivedOn;

    /**
     * Like the other int fields this is a primitive, so it always holds a value, and it is 0 when
     * an object built with the empty constructor never has it set.
     */
    @DatabaseField(canBeNull = false)
    private int sizeKb;

    @DatabaseField(canBeNull = false)
    private int version;

    @DatabaseField(canBeNull = false)
    private int attendees;

    @DatabaseField(canBeNull = false)
    private int noOfQue;

    /**
     * Needed by ORMLite, which creates the object this way and then assigns each mapped field from
     * the row.
     */
    public ArchivedLocalDataModel() {
    }

    /**
     * Callers must pass the values in exactly this order; the four trailing ints share one type,
     * so swapping them compiles without complaint and stores wrong numbers.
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
