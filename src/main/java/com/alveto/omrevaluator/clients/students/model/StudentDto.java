/*
 * Carries one student's roll number, name, class, phone and email as public fields and converts to
 * and from the database's StudentDataModel. getStudentDto maps a whole list, giving the ArrayList
 * type that BulkStudentRequest takes.
 */
package com.alveto.omrevaluator.clients.students.model;

import com.alveto.omrevaluator.database.StudentDataModel;

import java.io.Serializable;
import java.util.ArrayList;

public class StudentDto implements Serializable {
    public int rollNumber;
    public String studentName;
    public String className;
    public String phoneNo;
    public String emailId;

    public StudentDto(int rollNumber, String studentName, String className, String phoneNo, String emailId) {
        this.rollNumber = rollNumber;
        this.studentName = studentName;
        this.className = className;
        this.phoneNo = phoneNo;
        this.emailId = emailId;
    }

    public StudentDto(StudentDataModel studentDataModel) {
        this.rollNumber = studentDataModel.getRollNO();
        this.studentName = studentDataModel.getStudentName();
        this.className = studentDataModel.getClassName();
        this.phoneNo = studentDataModel.getPhoneNo();
        this.emailId = studentDataModel.getEmailId();
    }

    /**
     * Builds a new list with one StudentDto per element, in the same order. An empty input gives
     * an empty list, and a null input throws NullPointerException.
     */
    static public ArrayList<StudentDto> getStudentDto(ArrayList<StudentDataModel> list){
        ArrayList<StudentDto> listDto = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            listDto.add(new StudentDto(list.get(i)));
        }
        return listDto;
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

    public int getRollNumber() {
        return rollNumber;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setRollNumber(int rollNumber) {
        this.rollNumber = rollNumber;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    /**
     * StudentDataModel's constructor gets email before phone and class last, unlike this class's
     * own constructor. Name, email, phone and class are all String, so a reordered argument would
     * compile unnoticed.
     */
    public StudentDataModel toDataModel(){

        return new StudentDataModel(rollNumber, studentName, emailId, phoneNo, className);
    }
}
