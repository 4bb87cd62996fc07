/*
 * Holds one scanned page's outcome: the checked bitmap, roll number, exam set, list of answer
 * values, sheet dimension and page index. The fields are package-private, so SheetResultCollector
 * reads and rewrites checkedBitmap, rollNumber and markedAnswers directly.
 */
package com.alveto.omrevaluator.templateui.scanner;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class SheetResult implements Serializable {
    /**
     * Becomes null once SheetResultCollector.submit stores the result, because the bitmap is
     * recycled there.
     */
    Bitmap checkedBitmap;
    int rollNumber;
    int examSet;
    ArrayList<AnswerValue> markedAnswers;
    int pageIndex;
    SheetDimension sheetDimension;

    public SheetResult(Bitmap checkedBitmap, int rollNumber, int examSet,  ArrayList<AnswerValue> markedAnswers, SheetDimension sheetDimension, int pageIndex) {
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

    public ArrayList<AnswerValue> getMarkedAnswers() {
        return markedAnswers;
    }

    public int getRollNumber() {
        return rollNumber;
    }

    public SheetDimension getSheetDimension() {
        return sheetDimension;
    }
}
