/*
 * Removes exams from local storage and rewrites their results or templates through the repository
 * singletons. Each removal clears sheet images first, then result records, then the template JSON,
 * because the image folder path is read from the template. deleteAllExams repeats that removal for
 * every stored template and then clears attendance data. importResults replaces per-student
 * results, and updateExamTemplate rebuilds an exam's template under its original identity after
 * wiping its data.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.serializable.ExmVersions.ExamDataV1;
import com.alveto.omrevaluator.serializable.ExmVersions.ResultDataV1;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public abstract class ExamDeleter {

    /**
     * The template list is read once before the loop, so each deleteExam call removes a template
     * that the list already holds.
     */
    public static void deleteAllExams(Context context) {
        TemplateRepository repository = TemplateRepository.getInstance(context);
        List<TemplateDataJsonModel> templateDataJsonModels = repository.getTemplatesJson();
        for (TemplateDataJsonModel model : templateDataJsonModels) {
            deleteExam(context, model.getExamId());
        }
        // Attendance is cleared in one call after the loop, not per exam.
        AttendanceRepository.getInstance(context).clearAll();
    }


    public static void deleteExam(Context context, ExamId examId) {
        TemplateRepository source = TemplateRepository.getInstance(context);
        TemplateDataJsonModel template = source.getTemplateJson(examId);
        // Images are skipped when the template or its folder path is missing, but results and the
        // template JSON are still removed.
        if (template != null && template.getFolderPath() != null) {
            // Delete the exam's saved sheet images
            ResultRepository.getInstance(context).deleteAllSheetImageForExam(examId, template.getFolderPath());
        }
        // Remove all result data for the exam
        ResultRepository.getInstance(context).deleteAllResultForExam(examId);
        // The template must be deleted last, because the earlier step needs its folder path.
        source.deleteTemplateJson(examId);
    }

    /**
     * Every imported result is saved under the given examId's name, class and date, not under data
     * stored in examDataV1. The method returns true even when individual saves fail.
     */
    public static boolean importResults(Context context, ExamId examId, ExamDataV1 examDataV1) {
        List<ResultDataV1> resultDataV1s = examDataV1.getResults();
        for (ResultDataV1 resultDataV1 : resultDataV1s) {
            ResultDataJsonModel resultData = new ResultDataJsonModel(examId.getExamName(), resultDataV1.getRollno(), examId.getClassName(), examId.getExamDate(), resultDataV1.getResultItem2(), false, false);
            ResultRepository resultRepository = ResultRepository.getInstance(context);
            // Any existing result and sheet images for the same roll number are removed first, so
            // an import replaces earlier data.
            resultRepository.deleteStudentResult(examId, resultData.getRollNo());
            resultRepository.deleteSheetImages(examId, resultData.getRollNo());
            // Saved results are marked not synced. The analytics event is logged only when the
            // save reports success.
            boolean resultUpdated = resultRepository.saveOrUpdateResultJsonAsNotSynced(resultData);
            if (resultUpdated) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                firebaseAnalytics.logEvent("ResultImportSave", null);
            }
        }
        return true;
    }

    /**
     * Performs the same three-step wipe as deleteExam on the original exam, so all its results and
     * images are lost before the new template is saved.
     */
    public static boolean updateExamTemplate(Context context, ExamId originalExamId, SheetTemplate2 template, String tempFolder) {
        TemplateRepository templateRepositoryDest = TemplateRepository.getInstance(context);
        TemplateDataJsonModel template1 = templateRepositoryDest.getTemplateJson(originalExamId);
        if (template1 != null && template1.getFolderPath() != null) {
            // Delete the exam's saved sheet images
            ResultRepository.getInstance(context).deleteAllSheetImageForExam(originalExamId, template1.getFolderPath());
        }
        // Remove all result data for the exam
        ResultRepository.getInstance(context).deleteAllResultForExam(originalExamId);
        templateRepositoryDest.deleteTemplateJson(originalExamId);

        // Modifies the caller's template object, forcing its name to match the original exam.
        template.setName(originalExamId.getExamName());
        String formattedDate = DateFormatter.format(context, originalExamId.getExamDate());
        TemplateDataJsonModel templateDataJsonModel = new TemplateDataJsonModel(originalExamId.getExamName(), originalExamId.getClassName(), originalExamId.getExamDate(), template, formattedDate, tempFolder);
        // The result reflects only the final save. A failed save still leaves the old exam already
        // deleted.
        if (templateRepositoryDest.saveOrUpdateTemplateJson(templateDataJsonModel)) {
            return true;
        }
        return false;
    }
}
