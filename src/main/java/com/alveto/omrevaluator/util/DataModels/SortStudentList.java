package com.alveto.omrevaluator.util.DataModels;

import com.alveto.omrevaluator.database.StudentDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts student records in place, by roll number or by name.
 */
public class SortStudentList {


    public enum SortBy {
        ROLLNO,
        NAME
    }

    /**
     * Any key other than NAME sorts by roll number, and a null sortBy throws NullPointerException
     * at the switch.
     */
    public void sortStudents(SortBy sortBy, ArrayList<StudentDataModel> listItems, boolean ascending) {
        switch (sortBy) {
            case NAME:
                sortByName(listItems, ascending);
                break;
            case ROLLNO:
                sortByRollNo(listItems, ascending);
                break;
            default:
                sortByRollNo(listItems, ascending);
                break;
        }
    }

    /**
     * String.compareTo is case-sensitive, so uppercase names sort before lowercase ones. A null
     * name throws NullPointerException.
     */
    public final void sortByName(ArrayList<StudentDataModel> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<StudentDataModel>() {
            @Override
            public int compare(StudentDataModel exam1, StudentDataModel exam2) {
                if (ascending) {
                    return exam1.getStudentName().compareTo(exam2.getStudentName());
                } else {
                    return exam2.getStudentName().compareTo(exam1.getStudentName());
                }
            }
        });
    }

    /**
     * Equal roll numbers keep their existing relative order because Collections.sort is stable.
     */
    public final void sortByRollNo(ArrayList<StudentDataModel> listItems, boolean ascending) {
        Collections.sort(listItems, new Comparator<StudentDataModel>() {
            @Override
            public int compare(StudentDataModel exam1, StudentDataModel exam2) {
                if (ascending) {
                    return Integer.compare(exam1.getRollNO(), exam2.getRollNO());
                } else {
                    return Integer.compare(exam2.getRollNO(), exam1.getRollNO());
                }
            }
        });
    }
}
