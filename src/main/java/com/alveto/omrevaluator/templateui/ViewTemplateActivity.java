/*
 * Shows a stored answer-sheet template one page at a time in a zoomable image, and exports it
 * either as a JPEG of the visible page or as a multi-page A4 PDF. onCreate reads the exam id and
 * type from the intent and loads the template from the ArchivedData static holder or from the
 * repository, then onResume renders the current page. currentPage is shared by the page buttons,
 * redrawPage and updatePageControls, and currentBitmap holds what redrawPage last rendered, which
 * the JPEG export writes out. PDF export runs writePdf on a background task; it calls renderPage
 * for each PDF page and drawImageToPage to fit each image, then the finished file is opened in a
 * viewer.
 */
package com.alveto.omrevaluator.templateui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.components.ZoomableImageView;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.AnswerSheetRenderer;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ActionCallback;
import unnamed.DialogHelper;
import unnamed.Constants;
import unnamed.BaseActivity;
import unnamed.ArchivedData;
import unnamed.OmrEvaluatorUtils;

/**
 * Screen that previews a template's pages and exports them; it keeps its state in public fields
 * that its listeners and its inner task read directly.
 */
public class ViewTemplateActivity extends BaseActivity {

    public ViewTemplateActivity activity = this;
    public AnswerSheetRenderer sheetRenderer = new AnswerSheetRenderer();
    public SheetTemplate2 sheetTemplate;
    /**
     * Zero-based index into sheetTemplate.getPageLayouts(). The next and previous listeners keep
     * it between 0 and length - 1.
     */
    public int currentPage = 0;
    public int sheetsPerPageMode = 1;
    public TextView pageNoText;
    public ImageButton nextButton;
    public ImageButton previousButton;
    public LinearLayout pageControlsLayout;
    public ZoomableImageView templateImage;
    /**
     * Null until the first redrawPage call. savePageAsJpeg compresses whatever bitmap is stored
     * here.
     */
    public Bitmap currentBitmap;
    public ExamId examId;

    @Override
    public boolean onSupportNavigateUp() {
        closeActivity();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_template);
        currentBitmap = null;
        // examId is null when the extra is missing. In that case no template is loaded and the
        // activity finishes below.
        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
        String type = getIntent().getStringExtra("EXAM_TYPE");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // bindViews must run before the placeholder and listener setup, because those steps
        // dereference the view fields it assigns.
        bindViews();
        loadPlaceholderImage();
        setNextButtonListener();
        setPreviousButtonListener();

        if (examId != null) {
            toolbar.setSubtitle(examId.getExamName());
            // Comparing the constant first means a missing type falls through to the repository
            // lookup instead of throwing.
            if ("ARCHIVED".equals(type))
                sheetTemplate = ArchivedData.sheetTemplate;
            else {
                TemplateDataJsonModel templateData = TemplateRepository.getInstance(activity).getTemplateJson(examId);
                if (templateData != null)
                    sheetTemplate = templateData.getSheetTemplate();
            }
        }
        // Calling finish here ends the activity before it is shown, so the rest of the class can
        // assume a template whenever the screen is visible.
        if (sheetTemplate == null)
            finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_view_template, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_download_template) {
            savePageAsJpeg();
        } else if (id == R.id.action_edit_template) {
            DialogHelper.showDialog(activity, null, R.string.edit_sheet_design, R.string.msg_edit_bubble_placement_in_sheet,
                    R.string.close, 0, 0, 0);
        } else if (id == R.id.action_create_pdf) {
            showPdfSettingsDialog();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rendering here rather than in onCreate repaints the page every time the activity comes
        // back to the foreground, keeping currentPage.
        redrawPage();
    }

    /**
     * The placeholder is only visible until onResume replaces it with the rendered page.
     */
    public final void loadPlaceholderImage() {
        Bitmap bImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.dot);
        templateImage.setImageBitmap(bImage);
    }

    public final void showPdfSettingsDialog() {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_sheet_pdf_settings, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(R.string.create_pdf);
        dialogBuilder.setCancelable(true);

        RadioButton radioButtonSheetsPerPage1 = (RadioButton) dialogView.findViewById(R.id.radioButton_oneSheet);
        RadioButton radioButtonSheetsPerPage2 = (RadioButton) dialogView.findViewById(R.id.radioButton_twoSheet);

        dialogBuilder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any state other than the one-sheet option checked selects two sheets per PDF
                // page.
                if (radioButtonSheetsPerPage1.isChecked()) {
                    createPdfWithLayout(1);
                } else {
                    createPdfWithLayout(2);
                }
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs on the background thread of CreatePdfTask and returns true only if the document was
     * saved. Any IOException is logged and turns into false.
     */
    public final boolean writePdf(int sheetsPerPage, String pathToSave) {
        File file1 = new File(pathToSave);

        // Delete the file if already exists
        if (file1.exists()) {
            // Deleting the file first means a failed save leaves no file from an earlier export at
            // this path.
            file1.delete();
        }

        PDDocument doc = null;
        try {
            doc = new PDDocument();
            int noOfPages = sheetTemplate.getPageLayouts().length;

            // The loop steps by sheetsPerPage, so each iteration makes one A4 page. With 3 layouts
            // and 2 sheets per page, pageNo takes the values 0 and 2, giving two PDF pages, and
            // the second holds only one sheet.
            for (int pageNo = 0; pageNo < noOfPages; pageNo += sheetsPerPage) {

                // Add a new page
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The bitmap is re-encoded as JPEG at quality 100 so that JPEGFactory receives
                // encoded image bytes rather than raw pixels.
                renderPage(sheetsPerPage, pageNo, sheetTemplate).compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] bitmapData = byteArrayOutputStream.toByteArray();
                InputStream in = new ByteArrayInputStream(bitmapData);

                // The JPEG bytes are embedded as the page image without decoding them again.
                PDImageXObject ximage = JPEGFactory.createFromStream(doc, in);
                PDPageContentStream contentStream = new PDPageContentStream(doc,
                        page);
                drawImageToPage(ximage, page, contentStream);
                // Each page's content stream must be closed before doc.save so that its drawing
                // commands are written into the page.
                contentStream.close();
            }

            doc.save(pathToSave);

            doc.close();
            // Clearing doc stops the finally block from closing a document that is already closed.
            doc = null;
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (doc != null) {
                try {
                    doc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns one layout as-is for 1 sheet per page. For 2, it stacks two landscape sheets
     * vertically with a white gap of about 150 pixels between them. Any other count returns null.
     */
    public final Bitmap renderPage(int sheetsPerPage, int pageNo, SheetTemplate2 sheetTemplate) {

        Bitmap sheetBitmap = null;
        if (sheetsPerPage == 1) {
            sheetBitmap = sheetRenderer.renderPage(activity, sheetTemplate, pageNo);
            return sheetBitmap;

        }

        // A single-layout template is drawn twice on the same page, so each PDF page carries two
        // copies of the sheet.
        if (sheetsPerPage == 2 && sheetTemplate.getPageLayouts().length == 1) {

            sheetBitmap = sheetRenderer.renderPage(activity, sheetTemplate, 0);
            // A sheet is rotated by 90 degrees unless its width is more than 1.2 times its height.
            // For example, an 800x1000 sheet is rotated to 1000x800, while a 1000x800 sheet is
            // left as it is because 1000 > 960.
            if (!(sheetBitmap.getWidth() > (sheetBitmap.getHeight()*1.2))) {
                sheetBitmap = rotateBitmap(sheetBitmap, 90);
            }

            // Two sheet heights plus the gap: for H=800 the canvas is 1750 pixels tall. The white
            // fill keeps the gap from being transparent, which would turn black after JPEG
            // encoding.
            Bitmap result = Bitmap.createBitmap(sheetBitmap.getWidth(), sheetBitmap.getHeight() * 2 + 150, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(255, 255, 255, 255);
            canvas.drawBitmap(sheetBitmap, 0f, 0f, null);
            // For H=800 the copy starts at y=949 and ends at 1749, inside the 1750-pixel canvas.
            canvas.drawBitmap(sheetBitmap, 0f, sheetBitmap.getHeight() + 149, null);

            return result;
        } else if (sheetsPerPage == 2 && sheetTemplate.getPageLayouts().length > 1) {
            sheetBitmap = sheetRenderer.renderPage(activity, sheetTemplate, pageNo);
            if (!(sheetBitmap.getWidth() > (sheetBitmap.getHeight()*1.2))) {
                sheetBitmap = rotateBitmap(sheetBitmap, 90);
            }

            Bitmap sheetBitmap2 = null;
            // On the last PDF page of a template with an odd number of layouts, there is no next
            // layout. sheetBitmap2 then stays null and the lower half of the canvas stays white.
            if ((pageNo + 1) < sheetTemplate.getPageLayouts().length) {
                sheetBitmap2 = sheetRenderer.renderPage(activity, sheetTemplate, pageNo+1);
                if (!(sheetBitmap2.getWidth() > (sheetBitmap2.getHeight()*1.2))) {
                    sheetBitmap2 = rotateBitmap(sheetBitmap2, 90);
                }
            }

            // The canvas takes the larger width and the larger height of the two sheets, so
            // neither sheet is cropped.
            int combinedWidth = sheetBitmap.getWidth();
            int combinedHeight = sheetBitmap.getHeight() * 2 + 150;

            if (sheetBitmap2 != null && sheetBitmap2.getWidth() > sheetBitmap.getWidth()) {
                combinedWidth = sheetBitmap2.getWidth();
            }

            if (sheetBitmap2 != null && sheetBitmap2.getHeight() > sheetBitmap.getHeight()) {
                combinedHeight = sheetBitmap2.getHeight() * 2 + 150;
            }

            Bitmap result = Bitmap.createBitmap(combinedWidth, combinedHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawARGB(255, 255, 255, 255);
            canvas.drawBitmap(sheetBitmap, 0f, 0f, null);
            if (sheetBitmap2 != null) {
                // The combined height is always 2H+150, where H is the taller sheet, so this
                // offset works out to H+150. For example, H=1000 gives 2150/2+75 = 1150, and
                // the 150-pixel white band lies between the two sheets.
                canvas.drawBitmap(sheetBitmap2, 0f, (combinedHeight / 2) + 75, null);
            }

            return result;
        } else
            return null;
    }

    /**
     * Fits the image inside the page's media box less a 60-point margin (30 on each side) and
     * centers it. On A4 (about 595x842 pt) the box is about 535x782, with a ratio of about 0.685.
     * A 1000x1750 image has a ratio of 0.571, so height limits it: factor = 782/1750, about 0.447,
     * and the image is drawn about 447x782 at x of about 74 and y of about 30.
     */
    public final void drawImageToPage(PDImageXObject imagee, PDPage page, PDPageContentStream contentStream) {
        float maxWidthFactor = page.getMediaBox().getWidth() - 60;
        float maxHeightFactor = page.getMediaBox().getHeight() - 60;
        // For images narrower than 1000 pixels, the size is scaled down again by width/1000. For a
        // 500x700 image, the width-limited factor is 1.07, then multiplied by 500/1000, giving
        // about 268x375.
        int originWidth = imagee.getWidth() > 1000 ? imagee.getWidth() : 1000;
        double parentRatio = maxWidthFactor / maxHeightFactor;
        try {
            double originRatio = imagee.getWidth() * 1.0 / imagee.getHeight();
            float factor = parentRatio > originRatio ? maxHeightFactor / imagee.getHeight() : maxWidthFactor / imagee.getWidth();
            float scaledWidth = imagee.getWidth() * ((factor * imagee.getWidth()) / originWidth);
            float scaledHeight = imagee.getHeight() * ((factor * imagee.getWidth()) / originWidth);
            contentStream.drawImage(imagee, (page.getMediaBox().getWidth() - scaledWidth) / 2, (page.getMediaBox().getHeight() - scaledHeight) / 2, scaledWidth, scaledHeight);
            Log.d("TAG", "image converted to pdf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void closeActivity() {
        finish();
    }

    public final void setNextButtonListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SheetTemplate2 sheetTemplate = ViewTemplateActivity.this.sheetTemplate;
                if (sheetTemplate != null) {
                    // pageNo here is the number of layouts, so the page only advances while
                    // currentPage is below the last index. The page is redrawn even when it does
                    // not move.
                    int pageNo = sheetTemplate.getPageLayouts().length;
                    if (currentPage < pageNo - 1)
                        currentPage++;
                    redrawPage();
                }
            }
        });
    }

    public final void setPreviousButtonListener() {
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SheetTemplate2 sheetTemplate = ViewTemplateActivity.this.sheetTemplate;
                if (sheetTemplate != null) {
                    if (currentPage > 0)
                        currentPage--;
                    redrawPage();
                }
            }
        });
    }

    /**
     * Each view id must exist in activity_view_template, or the later calls on these fields fail
     * with a NullPointerException.
     */
    public final void bindViews() {
        nextButton = (ImageButton) findViewById(R.id.image_nextScan);
        previousButton = (ImageButton) findViewById(R.id.image_previousScan);
        pageNoText = (TextView) findViewById(R.id.textView_scanPageNo);
        pageControlsLayout = (LinearLayout) findViewById(R.id.layout_scanMultiPage);
        templateImage = (ZoomableImageView) findViewById(R.id.zoomable_imageViewTemplate);
    }

    public final void createPdfWithLayout(int sheetsPerPage) {
        // Constructing the task runs its field initializers on the UI thread, which read
        // sheetTemplate.getName(), so a template must be loaded.
        ViewTemplateActivity.CreatePdfTask.newTask(new ViewTemplateActivity.CreatePdfTask(), sheetsPerPage).execute();
    }

    /**
     * A 90-degree rotation swaps the width and height of the bitmap. The filter flag smooths the
     * resampled pixels.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * An inner class, so its steps can call writePdf and reach activity. onPreExecute shows a
     * progress dialog on the UI thread, doInBackground writes the file, and onPostExecute
     * dismisses the dialog and opens the result.
     */
    public class CreatePdfTask extends AsyncTask<Void, Integer, Void> {
        public ProgressDialog progressDialog;
        public boolean success;
        public int sheetsPerPage;
        /**
         * The template name plus the last two digits of the current milliseconds (0 to 99), with
         * every character other than letters, digits, underscore and hyphen replaced by an
         * underscore. For example, "Unit Test" at a time ending in 1234 becomes "Unit_Test34".
         */
        public String fileName = (sheetTemplate.getName() + (System.currentTimeMillis() % 100)).replaceAll("[^a-zA-Z0-9_-]", "_");
        /**
         * Saved in the app's own external Documents directory.
         */
        public String filePath = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + fileName + ".pdf";

        public static ViewTemplateActivity.CreatePdfTask newTask(ViewTemplateActivity.CreatePdfTask task, int sheetsPerPage) {
            task.sheetsPerPage = sheetsPerPage;
            return task;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.msg_creating_pdf));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Stored for onPostExecute, which runs on the UI thread after this method returns.
            success = writePdf(sheetsPerPage, filePath);
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }

        @Override
        public void onPostExecute(Void aVoid) {
            // The dialog was made non-cancelable, so it is dismissed only here.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (success) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
                final File file = new File(filePath);
                // FileProvider turns the app-private path into a content URI, which the viewer app
                // can be granted permission to read.
                final Uri uri = FileProvider.getUriForFile(activity, "com.alveto.omrevaluator.fileprovider", file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.setDataAndType(uri, "application/pdf");
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Starting the intent only when some activity can view PDFs avoids an
                // ActivityNotFoundException. Otherwise the user gets an error toast.
                if (ViewTemplateActivity.this.getPackageManager().queryIntentActivities(emailIntent, 0).size() > 0) {
                    startActivity(emailIntent);
                } else {
                    OmrEvaluatorUtils.showResToast(activity, R.string.pdf_viewer_not_found, R.drawable.ic_error, R.drawable.toast_red);
                }
            }
        }
    }

    /**
     * The controls are hidden for templates with zero or one layout. Otherwise the previous button
     * is disabled on the first page and the next button on the last. The label is 1-based, so
     * currentPage 1 of 3 shows "2/3".
     */
    public final void updatePageControls() {
        if (sheetTemplate == null || sheetTemplate.getPageLayouts().length <= 1) {
            // dont show the controls at all
            pageControlsLayout.setVisibility(View.GONE);
        } else {
            int totalPages = sheetTemplate.getPageLayouts().length;
            pageControlsLayout.setVisibility(View.VISIBLE);
            if (currentPage == 0) {
                previousButton.setEnabled(false);
                nextButton.setEnabled(true);
            } else if (currentPage == totalPages - 1) {
                previousButton.setEnabled(true);
                nextButton.setEnabled(false);
            } else {
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
            pageNoText.setText((currentPage + 1) + "/" + totalPages);
        }
    }

    /**
     * With no template, a white background bitmap is shown instead of a rendered page. Either way,
     * currentBitmap is replaced and the controls are refreshed to match currentPage.
     */
    public final void redrawPage() {
        if (sheetTemplate == null) {
            currentBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.white_background);
            templateImage.setImageBitmap(currentBitmap);
        } else {
            currentBitmap = sheetRenderer.renderPage(activity, sheetTemplate, currentPage);
            templateImage.setImageBitmap(currentBitmap);
        }
        updatePageControls();
    }

    /**
     * Writes currentBitmap, the page on screen, to Constants.pdfDirectory under the app's external
     * files directory. It needs examId and currentBitmap to be set, and both are set once a
     * template has loaded and been rendered.
     */
    public final void savePageAsJpeg() {

        final File entriesFile = getApplicationContext().getExternalFilesDir(Constants.pdfDirectory);
        if (!entriesFile.exists()) {
            entriesFile.mkdirs();
        }

        FileOutputStream output = null;
        // The name depends only on the exam name and date, so exporting again for the same exam
        // overwrites the earlier JPEG.
        String filename = (examId.getExamName() + "_" + examId.getExamDate()).replaceAll("[^a-zA-Z0-9_-]", "_");

        filename += ".jpg";

        try {

            final File nameFile = new File(entriesFile, filename);

            output = new FileOutputStream(nameFile);
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

            // The stream is closed before the dialog so the file is complete if it is shared. On
            // the failure path the finally block closes it instead, and a second close of a
            // FileOutputStream has no effect.
            output.close();

            showFileCreatedDialog(nameFile);

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

    }

    /**
     * Builds the same file name as savePageAsJpeg for the message. The share action opens a
     * chooser only if the file still exists when tapped.
     */
    public final void showFileCreatedDialog(final File nameFile) {
        String filename = (examId.getExamName() + "_" + examId.getExamDate()).replaceAll("[^a-zA-Z0-9_-]", "_") + ".jpg";
        ActionCallback shareCallback = new ActionCallback() {
            @Override
            public void onAction(Object object) {
                if (nameFile.exists()) {
                    final Uri uri = FileProvider.getUriForFile(activity, "com.alveto.omrevaluator.fileprovider", nameFile);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setDataAndType(uri, "application/octet-stream");
                    sendIntent.setType("application/octet-stream");
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            }
        };
        DialogHelper.showDialog(activity, shareCallback, R.string.file_created, getResources().getString(R.string.file) + " : " + Constants.pdfDirectory + "/" + filename, R.string.share, R.string.close, 0, 0);
    }

}
