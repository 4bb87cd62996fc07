package unnamed;

import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import java.util.ArrayList;

/**
 * The archived exam that ResultArchivedActivity has open, handed to the screens it starts
 * (student report, analysis, sheet view) that read an archived exam instead of the repositories.
 */
public class ArchivedData {
    public static ExamId examId;
    public static SheetTemplate2 sheetTemplate;
    public static ArrayList<ArchivedResultEntry> results;

    public static void store(ExamId examId, SheetTemplate2 sheetTemplate, ArrayList results) {
        ArchivedData.examId = examId;
        ArchivedData.sheetTemplate = sheetTemplate;
        ArchivedData.results = results;
    }

    public static void clear() {
        examId = null;
        sheetTemplate = null;
        results = null;
    }

    /**
     * The stored results of the open exam, as the repositories give an active exam's results.
     */
    public static ArrayList<ResultDataJsonModel> getResults() {
        ArrayList<ResultDataJsonModel> resultData = new ArrayList<>();
        if (results != null) {
            for (ArchivedResultEntry entry : results) {
                resultData.add(entry.getResultData());
            }
        }
        return resultData;
    }
}
