/*
 * Stores a named header profile in tb_template_header as a JSON string, keyed by its name.
 */
package com.alveto.omrevaluator.DataBaseUtil;

import com.alveto.omrevaluator.Template.HeaderProfile;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.JsonMapper;

@DatabaseTable(tableName = "tb_template_header")
public class TemplateHeaderJsonDataModel {

    /**
     * id = true makes headerName the primary key supplied by the caller, so there is one row per
     * name and no value is generated.
     */
    @DatabaseField(id = true)
    private String headerName;

    @DatabaseField(canBeNull = false)
    private String headerProfile;

    public TemplateHeaderJsonDataModel() {

    }

    public TemplateHeaderJsonDataModel(String headerName, HeaderProfile headerProfile) {
        this.headerProfile = new JsonMapper().toJson(headerProfile);
        this.headerName = headerName;
    }

    public String getHeaderName() {
        return headerName;
    }

    public HeaderProfile getHeaderProfile() {
        return new JsonMapper().fromJson(headerProfile, HeaderProfile.class);
    }
}
