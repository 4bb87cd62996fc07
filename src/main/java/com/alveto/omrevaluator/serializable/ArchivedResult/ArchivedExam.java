/*
 * Bundles an exam id, a sheet template and a list of archived result items, together with a stored
 * attendee count and a version number that starts at 1.
 */
package com.alveto.omrevaluator.serializable.ArchivedResult;

import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import java.io.Serializable;
import java.util.ArrayList;

public class ArchivedExam implements Serializable {
    private int archivedVersion = 1;
    private ExamId examId;
    private int attendees;
    private SheetTemplate2 sheetTemplate2;
    private ArrayList<ArchivedResultItem> results;

    public ArchivedExam(ExamId examId, SheetTemplate2 sheetTemplate2, ArrayList<ArchivedResultItem> results) {
        this.examId = examId;
        // The count is taken once from the list size, so a null list throws here, and later
        // changes to the stored list leave attendees unchanged.
        this.attendees = results.size();
        this.sheetTemplate2 = sheetTemplate2;
        this.results = results;
    }


}
