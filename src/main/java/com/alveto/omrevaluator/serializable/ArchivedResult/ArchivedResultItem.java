/*
 * Public rollNo and grade sit alongside a private TagSummary list, examSet and sectionsInSubjects
 * array, with only the implicit no-argument constructor.
 */
package com.alveto.omrevaluator.serializable.ArchivedResult;

import java.io.Serializable;
import java.util.ArrayList;

public class ArchivedResultItem implements Serializable {
    public int rollNo;
    public String grade;
    private ArrayList<TagSummary> tagSummaries;
    private int examSet;
    private int [] sectionsInSubjects;

}
