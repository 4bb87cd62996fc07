/*
 * Stores a named LabelProfile in the tb_label table. JsonMapper turns the profile into a JSON
 * string on the way in and parses it back on the way out, so the database sees only the name and
 * the text.
 */
package com.alveto.omrevaluator.DataBaseUtil;

import com.alveto.omrevaluator.Template.LabelProfile;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.JsonMapper;

@DatabaseTable(tableName = "tb_label")
public class LabelProfileJsonModel {


    /**
     * The database generates this on insert. allowGeneratedIdInsert lets a row that already
     * carries an id keep it instead of getting a new one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Integer id;

    @DatabaseField(canBeNull = false)
    private String profileName;

    @DatabaseField(canBeNull = false)
    private String labelProfileJson;

    public LabelProfileJsonModel() {
    }

    public LabelProfileJsonModel(String profileName, LabelProfile labelProfile) {
        JsonMapper jsonMapper = new JsonMapper();
        this.labelProfileJson = jsonMapper.toJson(labelProfile);
        this.profileName = profileName;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Parses the stored JSON afresh on every call. Edits to the returned object are lost unless
     * they are passed back through setLabelProfile and the row is updated.
     */
    public LabelProfile getLabelProfile(){
        JsonMapper jsonMapper = new JsonMapper();
        return jsonMapper.fromJson(labelProfileJson, LabelProfile.class);
    }

    public String getProfileName() {
        return profileName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLabelProfile(LabelProfile labelProfile) {
        JsonMapper jsonMapper = new JsonMapper();
        this.labelProfileJson = jsonMapper.toJson(labelProfile);
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }
}
