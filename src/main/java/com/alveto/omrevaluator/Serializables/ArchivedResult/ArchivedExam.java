/*
 * Serializable snapshot bundling an ExamId, a SheetTemplate2 and a list of ArchivedResultItem,
 * with an attendee count and a fixed version number.
 */
package com.alveto.omrevaluator.Serializables.ArchivedResult;

import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;

import java.io.Serializable;
import java.util.ArrayList;

public class ArchivedExam implements Serializable {
    private ExamId examId;
    private int attendees;
    /**
     * Starts at 1, and no method here changes it.
     */
    private int archivedVersion = 1;
    private SheetTemplate2 sheetTemplate2;
    private ArrayList<ArchivedResultItem> results;

    public ArchivedExam(ExamId examId,  SheetTemplate2 sheetTemplate2, ArrayList<ArchivedResultItem> results) {
        this.examId = examId;
        // The attendee count is taken once from the list size, so three items give 3; later edits
        // to the list don't update it, and a null list throws NullPointerException.
        this.attendees = results.size();
        this.sheetTemplate2 = sheetTemplate2;
        this.results = results;
    }
}
