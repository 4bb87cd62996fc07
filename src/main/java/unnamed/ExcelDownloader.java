/*
 * Builds the results report on a background thread. It loads the exam's template and re-scores
 * each stored result into a ResultRow with marks, grade and correct, incorrect and unattempted
 * counts. It then ranks the rows, has ResultRowBuilder turn them into a grid of strings and writes
 * that grid, one string per cell, into a single sheet. The workbook is saved in the app's external
 * files folder and its path goes to FileOpener; a failure yields a null path, which FileOpener
 * reports with an error toast. Because the constructor calls execute, an instance must be created
 * on the UI thread and runs once.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Writes an exam's results as an Excel workbook (one row per student, as ResultRowBuilder lays
 * them out; with includeAbsent the class's students without a result too) into the app's
 * documents folder and opens it. Runs from the constructor.
 */
public class ExcelDownloader extends AsyncTask<Void, Void, String> {
    public final Activity activity;
    public final ExamId examId;
    public final boolean includeAbsent;
    /**
     * Exam names that match after replacement share a file: "Unit Test 1" and "Unit.Test.1" both
     * give "Unit_Test_1.xls", and the later export overwrites the earlier one.
     */
    public final String fileName;
    public ProgressDialog progressDialog;

    public ExcelDownloader(Activity activity, ExamId examId, boolean includeAbsent) {
        this.activity = activity;
        this.examId = examId;
        this.includeAbsent = includeAbsent;
        // Characters other than letters, digits, underscore and hyphen become underscores.
        this.fileName = examId.getExamName().replaceAll("[^a-zA-Z0-9_-]", "_") + ".xls";
        // Runs last, after every final field is set, because doInBackground reads them.
        execute();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.msg_create_excel_report));
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... voids) {
        // With no stored template for the exam nothing can be scored, so the task ends with a null
        // path.
        TemplateDataJsonModel model = TemplateRepository.getInstance(activity).getTemplateJson(examId);
        if (model == null) {
            return null;
        }
        SheetTemplate2 template = model.getSheetTemplate();
        ArrayList<ResultRow> rows = new ArrayList<>();
        for (ResultDataJsonModel result : ResultRepository.getInstance(activity).getAllResultJson(examId)) {
            ResultItem item = result.getResultItem(template);
            double marks = item.getTotalMarks();
            rows.add(new ResultRow(result.getRollNo(), marks, ResultCalculator.findGrade(marks, template.getGradeLevels()),
                    ResultCalculator.countCorrect(item), ResultCalculator.countIncorrect(item), ResultCalculator.countUnattempted(item),
                    result.isSmsSent(), result.isSynced(), result.isPublished()));
        }
        // Ranking waits until every row exists because it takes the whole list at once.
        ResultCalculator.assignRanks(rows, template.getRankingMethod());
        String[][] excelRows = new ResultRowBuilder().fetchResultRows(activity, examId, rows, template, includeAbsent);

        HSSFWorkbook workBook = new HSSFWorkbook();
        HSSFSheet sheet = workBook.createSheet("Reports");
        // Each value is written as rich text, so marks and counts become text cells in the sheet.
        for (int i = 0; i < excelRows.length; i++) {
            HSSFRow row = sheet.createRow(i);
            for (int j = 0; j < excelRows[i].length; j++) {
                row.createCell(j).setCellValue(new HSSFRichTextString(excelRows[i][j]));
            }
        }
        // Null when shared storage is unavailable.
        File fileDir = activity.getExternalFilesDir(Constants.STORAGE_DIR);
        if (fileDir == null) {
            return null;
        }
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File excelFile = new File(fileDir, fileName);
        try (FileOutputStream out = new FileOutputStream(excelFile)) {
            workBook.write(out);
            workBook.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file so FileOpener's existence check fails instead of
            // opening it.
            excelFile.delete();
            return null;
        }
        return excelFile.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String filePath) {
        progressDialog.dismiss();
        new FileOpener(activity, filePath, fileName);
    }
}
