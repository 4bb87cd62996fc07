/*
 * A plain holder for a subject name and its array of Section2 entries; both start null until set,
 * and the array is stored and returned as given.
 */
package com.alveto.omrevaluator.templateui.models;

import java.io.Serializable;

public class Subject2 implements Serializable {
    private Section2[] sections;
    private String subName;

    public Section2[] getSections() {
        return sections;
    }

    public String getSubName() {
        return subName;
    }

    public void setSections(Section2[] sections) {
        this.sections = sections;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }
}
