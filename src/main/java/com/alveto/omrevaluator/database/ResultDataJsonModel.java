/*
 * Keeps one student's scanned result for an exam in table result_json: exam name, date, roll
 * number and class, delivery and sync flags, and the ResultItem as Gson JSON text. Writers
 * serialize through the seven-argument constructor or setResultItem. getResultItem parses that
 * text, fills missing section data from the template it is given and runs
 * ResultCalculator.evaluateResult, so each read is evaluated against that template.
 * getResultItemString returns the raw JSON without any of those steps.
 */
package com.alveto.omrevaluator.database;

import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import com.google.gson.Gson;
import unnamed.ResultCalculator;

@DatabaseTable(tableName = "result_json")
public class ResultDataJsonModel implements Serializable {

    @DatabaseField(canBeNull = false)
    private String examName;

    @DatabaseField(canBeNull = false)
    private String examDate;

    @DatabaseField(canBeNull = false)
    private int rollNo;

    @DatabaseField(canBeNull = false)
    private String className;

    @DatabaseField()
    private String resultItem;

    @DatabaseField()
    private boolean isSmsSent;

    @DatabaseField()
    private boolean isEmailSent;

    @DatabaseField()
    private boolean isPublished;

    public boolean isPublished() {
        return isPublished;
    }

    public void setPublished(boolean published) {
        isPublished = published;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    /**
     * Declared after its accessors but mapped like the other fields; onUpgrade's case 22 adds this
     * column and isPublished to older result_json tables.
     */
    @DatabaseField()
    private boolean isSynced;

    public boolean isSmsSent() {
        return isSmsSent;
    }

    public void setSmsSent(boolean smsSent) {
        isSmsSent = smsSent;
    }

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer id;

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

    public String getResultItemString(){
        return resultItem;
    }
    public ResultItem getResultItem(SheetTemplate2 sheetTemplate2) {
        Gson jsonMapper = new Gson();
        ResultItem resultItem = ((ResultItem) jsonMapper.fromJson(this.resultItem, ResultItem.class));
        // Stored results without section data take it from the template before evaluation. If the
        // stored column is null, Gson returns null and this call throws.
        if(resultItem.getSectionsInSubjects()==null){
            resultItem.setSectionsInSubjects(sheetTemplate2.getSectionsInSubject());
        }
        // Any return value is ignored; the method returns the same resultItem object once this
        // call has run.
        ResultCalculator.evaluateResult(resultItem,sheetTemplate2);
        return resultItem;
    }

    public int getRollNo() {
        return rollNo;
    }


    public ResultDataJsonModel() {
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * This replaces only the in-memory JSON; the row changes only when a DAO saves this object.
     */
    public void setResultItem(ResultItem resultItem) {
        Gson jsonMapper = new Gson();
        this.resultItem = jsonMapper.toJson(resultItem);
    }

    public void setRollNo(int rollNo) {
        this.rollNo = rollNo;
    }

    /**
     * rollNo comes before className and examDate here, unlike the field order. isPublished and
     * isSynced stay false.
     */
    public ResultDataJsonModel(String examName, int rollNo, String className, String examDate, ResultItem resultItem, boolean isEmailSent, boolean isSmsSent) {
        this.examName = examName;
        this.rollNo = rollNo;
        this.examDate = examDate;
        this.className = className;
        Gson jsonMapper = new Gson();
        this.resultItem = jsonMapper.toJson(resultItem);
        this.isEmailSent = isEmailSent;
        this.isSmsSent = isSmsSent;
    }
}
