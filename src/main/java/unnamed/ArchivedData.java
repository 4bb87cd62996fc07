package unnamed;

import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import java.util.ArrayList;

/**
 * The archived exam that is open: ResultArchivedActivity stores it here, and the screens it starts
 * (the student report, the sheet view) read it instead of the active exams' tables.
 */
public class ArchivedData {
    public static ExamId examId;
    public static SheetTemplate2 template;
    public static ArrayList<ArchivedResultEntry> results;

    public static void store(ExamId examId, SheetTemplate2 template, ArrayList<ArchivedResultEntry> results) {
        ArchivedData.examId = examId;
        ArchivedData.template = template;
        ArchivedData.results = results;
    }

    public static void clear() {
        store(null, null, null);
    }
}
