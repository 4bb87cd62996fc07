package unnamed;

import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import java.util.ArrayList;

/**
 * The archived exam that is open: ResultArchivedActivity stores it here before it starts the
 * screens that show it (student report, template view, question analysis).
 */
public class ArchivedData {
    public static ExamId examId;
    public static SheetTemplate2 template;
    public static SheetTemplate2 sheetTemplate;
    public static ArrayList<ArchivedResultEntry> results;

    public static void store(ExamId id, SheetTemplate2 sheetTemplate2, ArrayList resultList) {
        examId = id;
        template = sheetTemplate2;
        sheetTemplate = sheetTemplate2;
        results = resultList;
    }

    public static void clear() {
        store(null, null, null);
    }

    public static ArrayList<ArchivedResultEntry> getResults() {
        return results;
    }
}
