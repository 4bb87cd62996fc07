/*
 * Plain record tying an exam id, roll number and page index to an upload id and a sheet-dimension
 * JSON string. Fields are public and also exposed through getters, and nothing here parses the
 * JSON.
 */
package com.alveto.omrevaluator.Serializables.ArchivedResult;

import java.io.Serializable;

public class SheetImageDto implements Serializable {
    public long examId;
    public int rollNumber;
    public String sheetDimensionJson;
    public int pageIndex;
    public long uploadId;

    /**
     * Argument order differs from field order, with pageIndex and uploadId placed before
     * sheetDimensionJson; the two long parameters can be swapped without a compile error.
     */
    public SheetImageDto(long examId, int rollNumber, int pageIndex, long uploadId, String sheetDimensionJson){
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
