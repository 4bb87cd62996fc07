/*
 * Builds a PDF of a template's answer keys on a worker thread and opens it when done. The
 * constructor works out the file name and output path, and onPreExecute shows a non-cancelable
 * progress dialog. doInBackground draws the key tables into page bitmaps with drawKeyPages, then
 * writeKeyPdf embeds each one as a JPEG image on an A4 page. onPostExecute dismisses the dialog
 * and either hands the path to FileOpener or shows an error toast. The success field carries the
 * outcome from the background step to the UI step, so the steps rely on AsyncTask's call order.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.AnswerSetKey;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes the template's answer keys as a PDF (one key table per exam set, drawn by
 * ReportPageRenderer, one A4 page per drawn page) into the app's PDF folder and opens it.
 */
public class KeysExcelTask extends AsyncTask<Void, Void, Void> {
    public Context context;
    public ExamId examId;
    public SheetTemplate2 template;
    public ProgressDialog progressDialog;
    public String fileName;
    public String filePath;
    /**
     * Set only by doInBackground and read by onPostExecute to choose between opening the file and
     * showing the error toast.
     */
    public boolean success;

    public KeysExcelTask(Context context, ExamId examId, SheetTemplate2 template) {
        this.context = context;
        this.examId = examId;
        this.template = template;
        // Same naming rule as KeyCsvTask: "Unit 1/Math" gives "Unit_1_Math_key.pdf".
        fileName = examId.getExamName().replaceAll("[^a-zA-Z0-9_-]", "_") + "_key.pdf";
        File pdfDir = context.getExternalFilesDir(Constants.pdfDirectory);
        // Without shared storage filePath stays null, and writing the key fails.
        if (pdfDir == null) return;
        if (!pdfDir.exists()) {
            pdfDir.mkdirs();
        }
        filePath = new File(pdfDir, fileName).getAbsolutePath();
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.msg_creating_key_pdf));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Drawing and writing both run here on the worker thread. doInBackground returns nothing
        // to onPostExecute, so the outcome is kept in the success field instead.
        success = writeKeyPdf(drawKeyPages());
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // The check avoids dismissing a dialog that is no longer showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (success) {
            // The FileOpener is constructed only for its effect; the object is not kept.
            new FileOpener(context, filePath, fileName);
        } else {
            OmrEvaluatorUtils.showResToast(context, R.string.msg_file_not_created, R.drawable.ic_error, R.drawable.toast_red);
        }
    }

    /**
     * Each exam set starts on a new page under the heading "exam name - class", with a header row
     * (question label, set label) and one row per question.
     */
    public final ArrayList drawKeyPages() {
        ReportPageRenderer renderer = new ReportPageRenderer();
        LabelProfile labelProfile = template.getLabelProfile();
        AnswerSetKey[] answerSetKeys = template.getAnswerKeys();
        String[] questionLabels = labelProfile.getQuestionNumberLabels();
        // The first set uses the renderer's initial page, and each later set calls startNewPage
        // first, so every set begins on its own page and no blank page comes before the first.
        for (int s = 0; s < answerSetKeys.length; s++) {
            if (s > 0) {
                renderer.startNewPage();
            }
            renderer.drawHeading(examId.getExamName() + " - " + examId.getClassName());
            // A single set is headed "KEY". With several sets the header joins the profile's set
            // word and the set's label, so for a set word "Set" and labels A, B, C the third table
            // reads "Set C".
            String setLabel = answerSetKeys.length == 1 ? "KEY"
                    : labelProfile.getExamSetString() + " " + labelProfile.getExamSetLabels()[s];
            renderer.drawHeader(labelProfile.getQueNoString(), setLabel, true);
            ArrayList<AnswerOptionKey> keys = answerSetKeys[s].getAnswerOptionKeys();
            // Question labels are taken by position in the key list, so questionLabels needs at
            // least as many entries as the set has keys.
            for (int q = 0; q < keys.size(); q++) {
                renderer.drawRow(questionLabels[q], AnswerCodec.answerKeyToString(keys.get(q), labelProfile), false);
            }
        }
        return renderer.getPages();
    }

    public final boolean writeKeyPdf(ArrayList pages) {
        PDDocument document = null;
        try {
            // PDFBox's Android port needs its resource loader initialised with a context before a
            // document is built.
            PDFBoxResourceLoader.init(context.getApplicationContext());
            document = new PDDocument();
            for (Object page : pages) {
                Bitmap bitmap = (Bitmap) page;
                PDPage pdfPage = new PDPage(PDRectangle.A4);
                document.addPage(pdfPage);
                // Each bitmap is JPEG-compressed into the document. Its content stream is closed
                // before the next page is started and before the document is saved.
                PDImageXObject image = JPEGFactory.createFromImage(document, bitmap);
                PDPageContentStream contentStream = new PDPageContentStream(document, pdfPage);
                // The 1200 x 1800 page bitmap is scaled to the A4 width, keeping its proportions.
                float width = PDRectangle.A4.getWidth();
                float height = width * bitmap.getHeight() / bitmap.getWidth();
                // PDF coordinates start at the bottom-left, so subtracting the scaled height from
                // the page height places the image's top edge at the top of the page.
                contentStream.drawImage(image, 0, PDRectangle.A4.getHeight() - height, width, height);
                contentStream.close();
            }
            // Any exception while building or saving is caught below and makes the method return
            // false, which leads to the error toast.
            document.save(filePath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The finally block closes the document whether or not saving succeeded. A failing
            // close is only logged and does not change the returned value.
            if (document != null) {
                try {
                    document.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
