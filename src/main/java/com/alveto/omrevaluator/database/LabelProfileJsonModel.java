/*
 * Stores a LabelProfile in table tb_label as Gson JSON text, next to a required profile name and a
 * generated integer id. The constructor and setLabelProfile write the JSON. getLabelProfile parses
 * a new object on each call, so edits to that object are kept only after it is passed back to
 * setLabelProfile.
 */
package com.alveto.omrevaluator.database;

import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.google.gson.Gson;

@DatabaseTable(tableName = "tb_label")
public class LabelProfileJsonModel {

    @DatabaseField(canBeNull = false)
    private String profileName;

    @DatabaseField(canBeNull = false)
    private String labelProfileJson;

    /**
     * allowGeneratedIdInsert lets a row keep an id given through setId instead of always getting a
     * new one.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private Integer id;

    public Integer getId() {
        return id;
    }

    public LabelProfile getLabelProfile() {
        Gson jsonMapper = new Gson();
        return (LabelProfile) jsonMapper.fromJson(labelProfileJson, LabelProfile.class);
    }

    public String getProfileName() {
        return profileName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLabelProfile(LabelProfile labelProfile) {
        Gson jsonMapper = new Gson();
        this.labelProfileJson = jsonMapper.toJson(labelProfile);
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public LabelProfileJsonModel() {
    }

    public LabelProfileJsonModel(String profileName,  LabelProfile labelProfile) {
        Gson jsonMapper = new Gson();
        this.labelProfileJson = jsonMapper.toJson(labelProfile);
        this.profileName = profileName;
    }
}
