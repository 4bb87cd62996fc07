/*
 * ORMLite entity for one student's exam result in the result_json table. Exam name, roll number,
 * date and class are columns, the whole ResultItem2 is held as a JSON string, and flags record
 * email, SMS, sync and publish state. Reading the result back needs the exam's SheetTemplate2,
 * which fills in missing section data and is handed to MarksCalculator before the item is
 * returned.
 */
package com.alveto.omrevaluator.DataBaseUtil;

import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.adapters.ResultItem2;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import unnamed.JsonMapper;
import unnamed.MarksCalculator;

@DatabaseTable(tableName = "result_json")
public class ResultDataJsonModel implements Serializable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Integer id;

    @DatabaseField(canBeNull = false)
    private String examName;

    @DatabaseField(canBeNull = false)
    private int rollNo;

    @DatabaseField(canBeNull = false)
    private String examDate;

    @DatabaseField(canBeNull = false)
    private String className;

    @DatabaseField
    private String resultItem;

    @DatabaseField
    private boolean isEmailSent;

    @DatabaseField
    private boolean isSmsSent;

    /**
     * DatabaseHelper's version 22 migration adds both of these columns with default 0, so rows
     * that predate it read as false.
     */
    @DatabaseField
    private boolean isSynced;

    @DatabaseField
    private boolean isPublished;


    public ResultDataJsonModel(){

    }


    /**
     * This constructor leaves isSynced and isPublished false and id null; ORMLite assigns the id
     * when the row is created.
     */
    public ResultDataJsonModel(String examName, int rollNo, String className, String examDate, ResultItem2 resultItem, boolean isEmailSent, boolean isSmsSent){
        this.examName = examName;
        this.rollNo = rollNo;
        this.examDate = examDate;
        this.className = className;
        JsonMapper jsonMapper = new JsonMapper();
        this.resultItem = jsonMapper.toJson(resultItem);
        this.isEmailSent = isEmailSent;
        this.isSmsSent = isSmsSent;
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

    /**
     * Decodes the stored JSON into a new ResultItem2. If that JSON had no sectionsInSubjects, the
     * template's list is filled in; then MarksCalculator.calculateMarks runs on the item with the
     * same template. A null template throws here whenever sections are missing.
     */
    public ResultItem2 getResultItem(SheetTemplate2 sheetTemplate2){
        JsonMapper jsonMapper = new JsonMapper();
        ResultItem2 resultItem2 = jsonMapper.fromJson(this.resultItem, ResultItem2.class);
        if(resultItem2.getSectionsInSubjects()==null){
            resultItem2.setSectionsInSubjects(sheetTemplate2.getSectionsInSubject());
        }

        MarksCalculator.calculateMarks(resultItem2, sheetTemplate2);

        return resultItem2;
    }

    /**
     * Returns the raw JSON without decoding it or running MarksCalculator, so no template is
     * needed.
     */
    public String getResultItemString(){
        return this.resultItem;
    }


    public int getRollNo() {
        return rollNo;
    }

    public boolean isPublished() {
        return isPublished;
    }

    public boolean isSmsSent() {
        return isSmsSent;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPublished(boolean published) {
        isPublished = published;
    }

    public void setResultItem(ResultItem2 resultItem) {
        JsonMapper jsonMapper = new JsonMapper();
        this.resultItem = jsonMapper.toJson(resultItem);
    }

    public void setRollNo(int rollNo) {
        this.rollNo = rollNo;
    }

    public void setSmsSent(boolean smsSent) {
        isSmsSent = smsSent;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }
}
