/*
 * Carries an exam id, a roll number, a page index, an upload id and a JSON string under one
 * Serializable type; the fields are public and have getters but no setters.
 */
package com.alveto.omrevaluator.serializable.ArchivedResult;

import java.io.Serializable;

public class SheetImageDto implements Serializable {
    public long examId;
    public int rollNumber;
    public int pageIndex;
    public long uploadId;
    public String sheetDimensionJson;

    /**
     * rollNumber and pageIndex are both int and sit next to each other, so swapping them at a call
     * site still compiles.
     */
    public SheetImageDto(long examId, int rollNumber, int pageIndex, long uploadId, String sheetDimensionJson) {
        this.examId = examId;
        this.rollNumber = rollNumber;
        this.pageIndex = pageIndex;
        this.uploadId = uploadId;
        this.sheetDimensionJson = sheetDimensionJson;
    }

    public long getExamId() {
        return examId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getRollNumber() {
        return rollNumber;
    }

    public String getSheetDimensionJson() {
        return sheetDimensionJson;
    }

    public long getUploadId() {
        return uploadId;
    }
}
