/*
 * Serializable subject with a name and its Section2 array; SheetTemplate2 counts sections through
 * getSections, so that array must be non-null.
 */
package com.alveto.omrevaluator.Template;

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
