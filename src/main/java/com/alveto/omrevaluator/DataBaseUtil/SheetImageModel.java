/*
 * Maps one scanned answer-sheet page to the sheet_image table through ORMLite, labelled by roll
 * number, exam name, class, exam date and page index. The image is held either as raw bytes in the
 * row or as a file path, and getSheetImage picks whichever source is usable. The sheet dimension
 * object is kept as a JSON string, written by the full constructor and decoded again on each read.
 */
package com.alveto.omrevaluator.DataBaseUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alveto.omrevaluator.NewScanner.SheetDimension;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.JsonMapper;

@DatabaseTable(tableName = "sheet_image")
public class SheetImageModel {
    /**
     * allowGeneratedIdInsert lets a row be inserted with an id already set; a null id gets a
     * generated value instead.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer id;

    @DatabaseField(canBeNull = false)
    private int rollNo;

    @DatabaseField(canBeNull = false)
    private String examName;

    @DatabaseField(canBeNull = false)
    private String className;

    @DatabaseField(canBeNull = false)
    private String examDate;

    @DatabaseField
    private int pageIndex;

    @DatabaseField(canBeNull = false)
    private boolean isSent;

    @DatabaseField(canBeNull = false)
    private boolean isSmsSent;

    @DatabaseField(canBeNull = false)
    private boolean synced;

    /**
     * Neither constructor sets this, so a new row starts at 0 until setUploadId is called.
     */
    @DatabaseField(canBeNull = false)
    private long uploadId;

    @DatabaseField
    private String sheetDimension;

    @DatabaseField
    private String imagePath;

    public SheetImageModel() {

    }

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] sheetImage;

    public SheetImageModel(String examName, int rollNo, byte[] sheetImage, String className, String examDate, SheetDimension sheetDimension, String imagePath, int pageIndex) {
        this.examName = examName;
        this.rollNo = rollNo;
        this.sheetImage = sheetImage;
        this.className = className;
        this.examDate = examDate;
        // Stored as a JSON string; getSheetDimension builds a new object from it on every call, so
        // edits to that returned object never reach this field.
        this.sheetDimension = new JsonMapper().toJson(sheetDimension);
        this.pageIndex = pageIndex;
        this.imagePath = imagePath;
    }

    public String getClassName() {
        return className;
    }

    public String getExamDate() {
        return examDate;
    }

    public String getExamName() {
        return examName;
    }

    public Integer getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getRollNo() {
        return rollNo;
    }

    public SheetDimension getSheetDimension() {
        return new JsonMapper().fromJson(sheetDimension, SheetDimension.class);
    }

    public String getSheetDimensionJson() {
        return sheetDimension;
    }

    public Bitmap getSheetImage() {
        // In-row bytes win over the file path, but arrays of 10 bytes or fewer count as absent, so
        // a 10-byte array falls through to imagePath. If the bytes do not decode,
        // decodeByteArray's null is returned without trying the file.
        if(sheetImage != null && sheetImage.length > 10) {
            return BitmapFactory.decodeByteArray(sheetImage, 0, sheetImage.length);
        }
        // Paths of 5 characters or fewer are ignored; with neither source usable the result is
        // null.
        if(imagePath != null && imagePath.length()> 5)
            return BitmapFactory.decodeFile(imagePath);

        return null;
    }

    public long getUploadId() {
        return uploadId;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setRollNo(int rollNo) {
        this.rollNo = rollNo;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setUploadId(long uploadId) {
        this.uploadId = uploadId;
    }
}
