/*
 * Maps a class name and its sub-group text to table tb_class_v2, with className as the
 * caller-supplied String key, so each class name occupies one row. The synced flag is stored, but
 * after construction it can only be read.
 */
package com.alveto.omrevaluator.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_class_v2")
public class ClassDataModel {
    @DatabaseField(id = true)
    private String className;

    @DatabaseField()
    private String subGroups;

    @DatabaseField()
    private boolean synced;

    public ClassDataModel(String className, String subGroups, boolean synced) {
        this.className = className;
        this.subGroups = subGroups;
        this.synced = synced;
    }

    /**
     * ORMLite uses this to build instances before filling them from a row.
     */
    public ClassDataModel() {
    }

    public String getClassName() {
        return className;
    }

    public String getSubGroups() {
        return subGroups;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setSubGroups(String subGroups) {
        this.subGroups = subGroups;
    }

    // Does not change the stored value; synced is only set through the constructor.
    public void setSynced(boolean synced) {
    }
}
