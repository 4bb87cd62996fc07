/*
 * Writes an exam template's answer keys to a CSV file in app-specific external storage on a
 * background thread, showing a non-cancelable progress dialog meanwhile and handing the file to
 * CsvSharer when writing succeeded. The constructor fixes the path, doInBackground fills success,
 * and onPostExecute reads it on the main thread after the dialog closes.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.AnswerSetKey;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class KeyCsvTask extends AsyncTask<Void, Integer, Void> {
    public ProgressDialog progressDialog;
    public Context context;
    public String filePath;
    public String fileBaseName;
    public boolean success;
    public SheetTemplate2 template;
    public ExamId examId;

    public KeyCsvTask(Context context, ExamId examId, SheetTemplate2 template) {

        this.context = context;
        this.template = template;
        this.examId = examId;
        // Each character other than a letter, digit, underscore or hyphen becomes an underscore,
        // e.g. "Unit 1: Math" gives "Unit_1__Math".
        fileBaseName = template.getName().replaceAll("[^a-zA-Z0-9_-]", "_");
        File csvDir = context.getExternalFilesDir(Constants.CSV_DIR);
        // Without shared storage filePath stays null, and writing the key fails.
        if (csvDir == null) return;

        if (!csvDir.exists()) {
            csvDir.mkdirs();
        }

        // The file is named from the template, so exporting the same template again overwrites the
        // earlier file.
        File csvFile = new File(csvDir, fileBaseName + "_key.csv");
        filePath = csvFile.getAbsolutePath();
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Creating csv, please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    @Override
    public void onPostExecute(Void aVoid) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Sharing happens only after a complete write; the CsvSharer instance is not kept.
        if (success)
            new CsvSharer(context, filePath, fileBaseName);
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Runs off the main thread; onPostExecute reads success only after this returns.
        success = writeKeyCsv(filePath);
        return null;
    }

    @Override
    public void onProgressUpdate(Integer... values) {


    }

    public final boolean writeKeyCsv(String filePath) {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(new File(filePath));
            CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(fOut));

            LabelProfile labelProfile = template.getLabelProfile();
            AnswerSetKey[] answerSetKeys = template.getAnswerKeys();
            // Opening the stream has already created or truncated the file, so an empty file is
            // left behind and the finally block closes the stream.
            if (answerSetKeys == null || answerSetKeys.length == 0)
                return false;
            // One header row plus one row per question of the first set, and one label column plus
            // one per set; e.g. 2 sets of 50 questions give a 51 by 3 grid.
            int rows = answerSetKeys[0].getAnswerOptionKeys().size() + 1;
            int columns = answerSetKeys.length + 1;
            String[][] data = new String[rows][columns];
            fillLabels(data, labelProfile);
            for (int s = 0; s < answerSetKeys.length; s++) {

                ArrayList<AnswerOptionKey> answerOptionKeys = answerSetKeys[s].getAnswerOptionKeys();
                // Each set's header joins the exam-set word and that set's label with a space.
                data[0][s + 1] = labelProfile.getExamSetString() + " " + labelProfile.getExamSetLabels()[s];

                for (int a = 0; a < answerOptionKeys.size(); a++) {
                    // Row a+1, column s+1 holds the answer text for question a in set s.
                    data[a + 1][s + 1] = AnswerCodec.answerKeyToString(answerOptionKeys.get(a), template.getLabelProfile());

                }
            }

            // With a single answer set the header reads KEY
            if(answerSetKeys.length == 1){
                data[0][1] = "KEY";
            }

            for (int g = 0; g < data.length; g++) {

                csvWriter.writeNext(data[g]);
            }
            csvWriter.flush();
            csvWriter.close();
            return true;


        } catch (Exception e) {
            // Any failure, including an index beyond the label arrays, lands here and the method
            // returns false.
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.flush();
                    fOut.close();

                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    public final void fillLabels(String[][] data, LabelProfile labelProfile) {
        // Column 0 holds the question-number word in the header, and row i takes question label
        // i-1.
        data[0][0] = labelProfile.getQueNoString();
        String[] questionNumberLabel = labelProfile.getQuestionNumberLabels();
        for (int i = 1; i < data.length; i++) {
            data[i][0] = questionNumberLabel[i - 1];
        }
    }

}
