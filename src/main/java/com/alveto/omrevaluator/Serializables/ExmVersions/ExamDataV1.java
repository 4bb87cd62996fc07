/*
 * Serializable record of one exam that keeps the sheet template, the per-student results and the
 * exam identifier together, so all three are written and read as one object graph. After
 * construction, only the template can be replaced. The results list is handed out by reference, so
 * a caller that adds to it changes this object.
 */
package com.alveto.omrevaluator.Serializables.ExmVersions;

import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;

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
