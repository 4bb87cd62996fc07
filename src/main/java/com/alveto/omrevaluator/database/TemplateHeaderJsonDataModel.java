/*
 * Stores a named header profile as JSON in tb_template_header. The header name is the primary key,
 * so there is at most one row per name, and getHeaderProfile parses a new HeaderProfile from the
 * JSON on each call.
 */
package com.alveto.omrevaluator.database;

import com.alveto.omrevaluator.templateui.models.HeaderProfile;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.google.gson.Gson;

@DatabaseTable(tableName = "tb_template_header")
public class TemplateHeaderJsonDataModel {

    @DatabaseField(id = true)
    private String headerName;

    public TemplateHeaderJsonDataModel() {

    }

    @DatabaseField(canBeNull = false)
    private String headerProfile;

    public TemplateHeaderJsonDataModel(String headerName, HeaderProfile headerProfile) {
        this.headerProfile = new Gson().toJson(headerProfile);
        this.headerName = headerName;
    }

    public String getHeaderName() {
        return headerName;
    }

    /**
     * Returns a fresh copy each time, so changes to it are not stored.
     */
    public HeaderProfile getHeaderProfile() {
        return (HeaderProfile) new Gson().fromJson(headerProfile, HeaderProfile.class);
    }

}
