/*
 * Holds one scanned page's outcome: roll number, exam set, marked answers, sheet dimension, page
 * index and a bitmap. All fields are public and assigned by the constructor; pageIndex has no
 * getter. Serialization needs AnswerValue2 and SheetDimension to be serializable too.
 */
package com.alveto.omrevaluator.NewScanner;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class SheetResult implements Serializable {

    /**
     * Being transient, the bitmap is skipped by serialization and is null after the result is read
     * back.
     */
    public transient Bitmap checkedBitmap;
    public int rollNumber;
    public int examSet;
    public ArrayList<AnswerValue2> markedAnswers;
    public SheetDimension sheetDimension;
    public int pageIndex;

    public SheetResult(Bitmap checkedBitmap, int rollNumber, int examSet, ArrayList<AnswerValue2> markedAnswers, SheetDimension sheetDimension, int pageIndex) {
        this.checkedBitmap = checkedBitmap;
        this.rollNumber = rollNumber;
        this.markedAnswers = markedAnswers;
        this.sheetDimension = sheetDimension;
        this.examSet = examSet;
        this.pageIndex = pageIndex;
    }

    public Bitmap getCheckedBitmap() {
        return checkedBitmap;
    }

    public int getExamSet() {
        return examSet;
    }

    public ArrayList<AnswerValue2> getMarkedAnswers() {
        return markedAnswers;
    }

    public int getRollNumber() {
        return rollNumber;
    }

    public SheetDimension getSheetDimension() {
        return sheetDimension;
    }

}
