/*
 * Wraps a list of StudentDto in one serializable body. Its public students field holds the list
 * reference passed in.
 */
package com.alveto.omrevaluator.clients.students.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BulkStudentRequest implements Serializable {

    public BulkStudentRequest(ArrayList<StudentDto> students) {
        this.students = students;
    }

    public ArrayList<StudentDto> students;
}
