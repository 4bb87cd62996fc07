/*
 * Holds one scanned answer sheet as a row of the sheet_image table. The exam name, class, exam
 * date, roll number and page index say whose sheet it is and which page. The image is kept either
 * inline as bytes or as a file path, and the sheet dimensions are kept as JSON text. The
 * constructor turns the SheetDimension into JSON, and getSheetDimension parses it back on every
 * call. The sync flag and upload id are left at their defaults by the constructor and are set
 * later through setters.
 */
package com.alveto.omrevaluator.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alveto.omrevaluator.templateui.scanner.SheetDimension;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.google.gson.Gson;

@DatabaseTable(tableName = "sheet_image")
public class SheetImageModel {
    /**
     * Integer rather than int, so the id stays null until the database assigns one on insert;
     * allowGeneratedIdInsert lets a caller-set id be inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Integer id;

    @DatabaseField(canBeNull = false)
    private String examName;

    @DatabaseField(canBeNull = false)
    private int rollNo;

    @DatabaseField(canBeNull = false)
    private String className;

    @DatabaseField(canBeNull = false)
    private String examDate;

    @DatabaseField(canBeNull = false)
    private boolean synced;

    @DatabaseField(canBeNull = false)
    private long uploadId;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] sheetImage;

    @DatabaseField
    private String sheetDimension;

    @DatabaseField
    private String imagePath;

    @DatabaseField
    private int pageIndex;

    @DatabaseField(canBeNull = false)
    private boolean isSent;

    @DatabaseField(canBeNull = false)
    private boolean isSmsSent;


    /**
     * ORMLite needs a no-argument constructor to build instances from rows.
     */
    public SheetImageModel(){}

    public SheetImageModel(String examName, int rollNo, byte[] sheetImage, String className, String examDate, SheetDimension sheetDimension, String imagePath, int pageIndex) {
        this.examName = examName;
        this.rollNo = rollNo;
        this.sheetImage = sheetImage;
        this.className = className;
        this.examDate = examDate;
        // Stored as JSON text because the column is a plain string; there is no setter, so the
        // dimensions are fixed once the object is built.
        this.sheetDimension = new Gson().toJson(sheetDimension);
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

    /**
     * Each call parses a new object from the JSON, so changes made to the returned object never
     * reach the stored text.
     */
    public SheetDimension getSheetDimension() {
        return (SheetDimension) new Gson().fromJson(sheetDimension, SheetDimension.class);
    }

    public String getSheetDimensionJson()
    {
        return sheetDimension;
    }

    /**
     * Inline bytes win when there are more than 10 of them; otherwise a path longer than 5
     * characters is decoded from disk. For example, a 4-byte array plus a valid path loads the
     * file, and null is returned when neither test passes or the data cannot be decoded.
     */
    public Bitmap getSheetImage() {
        if (sheetImage != null && sheetImage.length > 10)
            return BitmapFactory.decodeByteArray(sheetImage, 0, sheetImage.length);
        else if (imagePath != null && imagePath.length() > 5) {
            return BitmapFactory.decodeFile(imagePath);
        } else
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
