/*
 * Serializable pair of a roll number and a rank; both are plain ints with getters and setters, so
 * a rank can be reassigned after the object is built.
 */
package com.alveto.omrevaluator.exams.models;

import java.io.Serializable;

public class RollNoListDataModel implements Serializable{
    private int rollNo;
    private int rank;

    public RollNoListDataModel(int rollNo, int rank) {
        this.rollNo = rollNo;
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public int getRollNo() {
        return rollNo;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRollNo(int rollNo) {
        this.rollNo = rollNo;
    }
}
