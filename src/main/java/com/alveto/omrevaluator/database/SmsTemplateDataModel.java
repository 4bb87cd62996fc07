/*
 * Maps one row of tb_sms_template through ORMLite. Each row has a generated id, a name that must
 * be present and unique among templates, and the message text.
 */
package com.alveto.omrevaluator.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named SMS text with placeholders, stored one row per template.
 */
@DatabaseTable(tableName = "tb_sms_template")
public class SmsTemplateDataModel {

    /**
     * allowGeneratedIdInsert lets a row be inserted with an id already set through setId; if the
     * id is left null, the database assigns one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Integer id;

    @DatabaseField(canBeNull = false, unique = true)
    private String smsTemplateName;

    @DatabaseField
    private String smsString;

    public SmsTemplateDataModel() {
    }

    public SmsTemplateDataModel(String smsTemplateName, String smsString) {
        this.smsTemplateName = smsTemplateName;
        this.smsString = smsString;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSmsTemplateName() {
        return smsTemplateName;
    }

    public String getSmsString() {
        return smsString;
    }
}
