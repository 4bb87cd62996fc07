/*
 * Bundles one exam's sheet template, its per-student results and its ExamId into a single
 * Serializable object. The constructor sets all three fields, and only the template can be
 * replaced afterwards. Java serialization also needs the SheetTemplate2 and ExamId objects to be
 * serializable.
 */
package com.alveto.omrevaluator.serializable.ExmVersions;

import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamDataV1 implements Serializable {
    private SheetTemplate2 sheetTemplate2;
    private ArrayList<ResultDataV1> results;
    private ExamId examId;

    public ExamDataV1(SheetTemplate2 sheetTemplate2, ArrayList<ResultDataV1> results, ExamId examId) {
        this.sheetTemplate2 = sheetTemplate2;
        this.results = results;
        this.examId = examId;
    }

    public ExamId getExamId() {
        return examId;
    }

    public ArrayList<ResultDataV1> getResults() {
        return results;
    }

    public SheetTemplate2 getSheetTemplate2() {
        return sheetTemplate2;
    }

    public void setSheetTemplate2(SheetTemplate2 sheetTemplate2) {
        this.sheetTemplate2 = sheetTemplate2;
    }
}
