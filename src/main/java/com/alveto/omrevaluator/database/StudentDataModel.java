/*
 * Holds one student of a class as a row of tb_students_v2. It is Serializable, so it can be passed
 * around as a Java serialized object. Roll number and class name are a unique combination: the
 * same roll number may appear in different classes but only once within a class.
 */
package com.alveto.omrevaluator.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_students_v2")
public class StudentDataModel implements Serializable {

    /**
     * Generated on insert; createOrUpdate in the repository uses it to choose between an insert
     * and an update.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private Integer rollNO;

    @DatabaseField(canBeNull = false)
    private String studentName;

    @DatabaseField
    private String emailId;

    @DatabaseField
    private String phoneNo;

    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String className;


    /**
     * Starts false, so a newly built student counts as unsynced for the repository's
     * unsynced-student query until setSynced(true) is called.
     */
    @DatabaseField
    private boolean isSynced;

    public StudentDataModel(){}

    public StudentDataModel(Integer rollNO, String studentName, String emailId, String phoneNo, String className) {
        this.rollNO = rollNO;
        this.studentName = studentName;
        this.emailId = emailId;
        this.phoneNo = phoneNo;
        this.className = className;
    }


    public String getClassName() {
        return className;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public Integer getRollNO() {
        return rollNO;
    }

    public String getStudentName() {
        return studentName;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setRollNO(Integer rollNO) {
        this.rollNO = rollNO;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }
}
