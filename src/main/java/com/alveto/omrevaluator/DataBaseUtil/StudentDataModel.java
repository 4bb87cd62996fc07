/*
 * Maps one student record in tb_students_v2 through ORMLite, with name, roll number, optional
 * email and phone, class and a sync flag; getters and setters are its only behaviour.
 */
package com.alveto.omrevaluator.DataBaseUtil;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_students_v2")
public class StudentDataModel {

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false)
    private String studentName;

    /**
     * rollNO and className both carry uniqueCombo, forming one unique constraint: a roll number
     * may repeat across classes, but inserting a second row with an existing roll-and-class pair
     * fails.
     */
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private Integer rollNO;

    @DatabaseField
    private String emailId;

    @DatabaseField
    private String phoneNo;

    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String className;

    @DatabaseField
    private boolean isSynced;

    public StudentDataModel() {
    }

    /**
     * Leaves id at 0, which ORMLite treats as unset and replaces with a generated value on insert,
     * and isSynced at false.
     */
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
