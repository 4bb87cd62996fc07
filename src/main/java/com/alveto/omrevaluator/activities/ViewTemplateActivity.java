/*
 * Shows an exam's answer-sheet template page by page in a zoomable view, and exports it as a JPEG
 * image or as an A4 PDF. onCreate reads the exam id and exam type from the intent and loads the
 * template from a shared archived holder or from the template repository; it finishes if no
 * template is found. onResume then renders the current page. The next and previous buttons move
 * currentPageIndex and re-render through displayPage, which also keeps currentBitmap for the image
 * export. The PDF button asks for one or two sheets per PDF page and runs PdfExportTask, which
 * composes pages with renderPages, writes them with PDFBox in the background and opens the result.
 * Both exports first pass checkWritePermission; if it has to ask, onRequestPermissionsResult
 * resumes the export by request code 1 (PDF) or 2 (image).
 */
package com.alveto.omrevaluator.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.TemplateDataJsonModel;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.Template.TemplateBitmapRenderer;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.alveto.omrevaluator.customViews.ZoomableImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import unnamed.AppUtils;
import unnamed.ConfirmCallback;
import unnamed.Constants;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;
import unnamed.ReportDataHolder;

public class  ViewTemplateActivity extends AppCompatActivity {
    ZoomableImageView templateImageView;
    LinearLayout downloadImageLayout, createPdfLayout;
    LinearLayout multiPageLayout;
    // Exam Id
    ExamId examId;
    /**
     * Lets the anonymous listeners and the inner task use the activity as a Context without
     * writing ViewTemplateActivity.this.
     */
    private ViewTemplateActivity activity = this;
    private SheetTemplate2 sheetTemplate;
    private ImageButton previousScanButton;
    private ImageButton nextScanButton;
    private TextView pageNumberText;
    private TemplateBitmapRenderer templateRenderer = new TemplateBitmapRenderer();
    /**
     * Zero-based index of the page shown. The navigation buttons keep it between 0 and page count
     * minus 1.
     */
    private int currentPageIndex = 0;
    /**
     * Kept as a field so that onRequestPermissionsResult can resume the PDF export with the choice
     * made in the dialog.
     */
    private int sheetsPerPage = 1;
    /**
     * Last bitmap passed to the image view, and the bitmap that saveImageToFile writes. It stays
     * null until displayPage first runs.
     */
    private Bitmap currentBitmap = null;

    private void closeActivity() {
        finish();
    }


    /**
     * Advances only while the current page is not the last one. On the last page it still calls
     * displayPage, which re-renders the same page.
     */
    private void setupNextButton() {

        nextScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sheetTemplate != null) {
                    int noOfPages = sheetTemplate.getPageLayouts().length;
                    if(currentPageIndex < noOfPages-1)
                        currentPageIndex++;
                    displayPage();
                }
            }
        });
    }

    /**
     * Steps back but never below page 0, then re-renders.
     */
    private void setupPreviousButton() {
        previousScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sheetTemplate != null) {
                    if(currentPageIndex > 0)
                        currentPageIndex--;
                    displayPage();
                }
            }
        });
    }

    /**
     * Opens a settings dialog that chooses one or two template sheets per PDF page, then starts
     * the export.
     */
    private void setupPdfButton() {
        createPdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final Dialog dialog = new Dialog(activity, R.style.Dialog);
                dialog.setTitle(R.string.pdf_settings);
                dialog.setContentView(R.layout.dialog_sheet_pdf_settings);
                dialog.setCancelable(true);

                RadioButton radioButton_oneSheet = (RadioButton) dialog.findViewById(R.id.radioButton_oneSheet);
                RadioButton radioButton_twoSheet = (RadioButton) dialog.findViewById(R.id.radioButton_twoSheet);
                Button button_setSheet = (Button) dialog.findViewById(R.id.button_setSheet_dialog);
                button_setSheet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Any state other than the one-sheet button being checked, including
                        // neither button being checked, selects two sheets per page.
                        if (radioButton_oneSheet.isChecked()) {
                            sheetsPerPage = 1;
                            // Request code 1 marks a PDF export. If permission must be requested,
                            // saving waits for onRequestPermissionsResult, which reuses the
                            // sheetsPerPage stored just above.
                            if(checkWritePermission(1)) {
                                startSaveTask(sheetsPerPage);
                                // Let start saving data...
                            }
                        }else {
                            sheetsPerPage = 2;
                            if(checkWritePermission(1)) {
                                startSaveTask(sheetsPerPage);
                                // Lets start saving data...
                            }
                        }
                        // The dialog closes whether the export started or is still waiting for
                        // permission.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * Request code 2 marks an image export, so a later grant calls saveImageToFile.
     */
    private void setupDownloadButton() {
        downloadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkWritePermission(2)){
                    // Permission Ok
                    saveImageToFile();
                }
            }
        });
    }

    /**
     * Must run before the setup methods, because they attach listeners to the views looked up
     * here. The edit-sheet entry only shows an information dialog.
     */
    private void bindViews() {
        nextScanButton = (ImageButton) findViewById(R.id.image_nextScan);
        previousScanButton = (ImageButton) findViewById(R.id.image_previousScan);
        pageNumberText = (TextView) findViewById(R.id.textView_scanPageNo);
        downloadImageLayout = (LinearLayout) findViewById(R.id.layout_download_image);
        createPdfLayout = (LinearLayout) findViewById(R.id.layout_createPdf);
        multiPageLayout = (LinearLayout) findViewById(R.id.layout_scanMultiPage);
        templateImageView = (ZoomableImageView) findViewById(R.id.zoomable_imageViewTemplate);
        findViewById(R.id.layout_edit_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showInfoDialog(activity, null, getString(R.string.edit_sheet_design), getString(R.string.edit_bubble_placement_in_sheet), R.string.btn_close,0, false);
            }
        });
    }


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

    /**
     * Builds the UI before loading the template. The dot placeholder stays visible until onResume
     * calls displayPage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_template);

        // Get the intent that started this activity
        Intent intent = getIntent();
        examId = (ExamId) intent.getSerializableExtra("EXAM_ID");
        String examType = intent.getStringExtra("EXAM_TYPE");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bindViews();
        setupPdfButton();
        setupDownloadButton();
        showPlaceholderImage();
        setupNextButton();
        setupPreviousButton();

        if(examId != null){
            setTitle(examId.getExamName());
            toolbar.setSubtitle(examId.getClassName());
            // Archived exams take their template from the static ReportDataHolder field. Other
            // exams load the stored JSON for this exam id from the repository.
            if("ARCHIVED".equals(examType)){
                sheetTemplate = ReportDataHolder.archivedTemplate;
            }
            else {
                TemplateDataJsonModel jsonModel = TemplateRepository.getInstance(activity).getTemplateJson(this.examId);
                if(jsonModel != null){
                    sheetTemplate = jsonModel.getSheetTemplate();
                }
            }
        }
        // A missing exam id, a missing JSON model or a null archived template all end here and
        // close the screen.
        if (sheetTemplate == null) {
            finish();
        }
    }

    /**
     * Only one permission is ever requested, so only grantResults[0] is checked. The request code
     * selects which export to resume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && 1 == requestCode) {
                // Save to pdf if we are going to resume and we have permission...
                startSaveTask(sheetsPerPage);
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && 2 == requestCode) {
                // save to Image
                saveImageToFile();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        displayPage();
    }

    /**
     * Example: with 3 pages at index 1, both buttons are enabled and the text reads "2/3". With a
     * single page, the navigation bar is hidden entirely.
     */
    private void updatePageNavigation() {
        if (sheetTemplate != null && sheetTemplate.getPageLayouts().length > 1) {
            int noOfPages = sheetTemplate.getPageLayouts().length;
            multiPageLayout.setVisibility(View.VISIBLE);
            if(currentPageIndex == 0)
            {
                previousScanButton.setEnabled(false);
                nextScanButton.setEnabled(true);
            }else if(currentPageIndex == noOfPages - 1)
            {
                previousScanButton.setEnabled(true);
                nextScanButton.setEnabled(false);
            }else {
                previousScanButton.setEnabled(true);
                nextScanButton.setEnabled(true);
            }
            pageNumberText.setText((currentPageIndex+1) + "/" + noOfPages);
        } else {
            multiPageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to a white background resource when no template is loaded. Otherwise it renders
     * the page at currentPageIndex.
     */
    private void displayPage() {
        Bitmap bitmap=null;
        if(sheetTemplate == null){
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.white_background);
        }else {
            bitmap = templateRenderer.renderPage(activity,sheetTemplate,currentPageIndex);
        }
        currentBitmap = bitmap;
        templateImageView.setImageBitmap(bitmap);
        updatePageNavigation();
    }

    /**
     * Builds the bitmap for one PDF page that starts at template page pageIndex. With 1, it
     * renders that page alone. With 2 on a single-page template, it stacks that page twice. With 2
     * on a multi-page template, it stacks pageIndex and pageIndex+1. Any other sheetsPerPage value
     * returns null.
     */
    private Bitmap renderPages(int sheetsPerPage,int pageIndex, SheetTemplate2 sheetTemplate) {
        if(sheetsPerPage == 1){
            Bitmap bitmap = templateRenderer.renderPage(activity,sheetTemplate,pageIndex);
            return bitmap;
        }

        if(sheetsPerPage == 2 && sheetTemplate.getPageLayouts().length == 1){
            Bitmap bitmap1 = templateRenderer.renderPage(activity,sheetTemplate,0);
            // A sheet that is not more than 1.2 times wider than it is tall gets turned 90
            // degrees, so two sheets can stack on a portrait page. Example: 1000x1400 fails 1000 >
            // 1680, so it becomes 1400x1000.
            if(((double)bitmap1.getWidth() > 1.2 * (double)bitmap1.getHeight()) == false){
                bitmap1 = rotateBitmap(bitmap1,90);
            }
            // The height is two sheets plus a 150 px gap. Example: a 1400x1000 sheet gives a
            // 1400x2150 canvas, with the second copy at y = 1149.
            Bitmap bitmap = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight()*2 + 150, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // An ARGB_8888 bitmap starts transparent, so it is filled with opaque white before
            // drawing. The later JPEG encoding has no alpha channel.
            canvas.drawARGB(255,255,255,255);
            canvas.drawBitmap(bitmap1,0, 0,null);
            canvas.drawBitmap(bitmap1,0, bitmap1.getHeight()  + 149,null);
            return bitmap;
        }

        if(sheetsPerPage == 2 && sheetTemplate.getPageLayouts().length > 1){
            Bitmap bitmap1 = templateRenderer.renderPage(activity,sheetTemplate,pageIndex);
            if(((double)bitmap1.getWidth() > 1.2 * (double)bitmap1.getHeight()) == false){
                bitmap1 = rotateBitmap(bitmap1,90);
            }
            Bitmap bitmap2 = null;
            // When the page count is odd, the last PDF page has no second sheet, and bitmap2 stays
            // null.
            if(pageIndex +1 < sheetTemplate.getPageLayouts().length) {
                bitmap2 = templateRenderer.renderPage(activity, sheetTemplate, pageIndex + 1);
                if (((double) bitmap2.getWidth() > 1.2 * (double) bitmap2.getHeight()) == false) {
                    bitmap2 = rotateBitmap(bitmap2, 90);
                }
            }

            // The canvas takes the larger width and the larger height of the two sheets, so
            // neither sheet is clipped.
            int width = bitmap1.getWidth();
            int height = bitmap1.getHeight()*2 + 150;
            if(bitmap2 != null && bitmap2.getWidth() > bitmap1.getWidth())
                width = bitmap2.getWidth();
            if(bitmap2 != null && bitmap2.getHeight() > bitmap1.getHeight())
                height = bitmap2.getHeight()*2 + 150;

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(255,255,255,255);
            canvas.drawBitmap(bitmap1,0, 0,null);
            if(bitmap2!=null)
                canvas.drawBitmap(bitmap2,0, height/2   + 75,null);
            return bitmap;
        }
        return  null;
    }

    private void showPlaceholderImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dot);
        templateImageView.setImageBitmap(bitmap);
    }

    /**
     * Writes currentBitmap as a quality-100 JPEG into the app-specific external directory
     * Constants.OUTPUT_DIRECTORY. The file is named after the exam, so a later save for the same
     * exam overwrites the earlier one.
     */
    private void saveImageToFile() {
        // App-specific external directory for saved images.
        File root = getApplicationContext().getExternalFilesDir(Constants.OUTPUT_DIRECTORY);

        // Create the directory if it does not exist
        if (!root.exists()) {
            root.mkdirs();
        }

        // Every character other than a letter, a digit, an underscore or a hyphen becomes an
        // underscore. Example: "Unit Test:A" becomes "Unit_Test_A".
        String fileName = (examId.getExamName() + "_" + examId.getExamDate()).replaceAll("[^a-zA-Z0-9_-]", "_") + ".jpg";

        File file = new File(root, fileName); // the File to save to

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // Reached only after the JPEG is written. On an exception, the trace is printed and no
            // dialog appears.
            showSavedDialog(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the same file name for display only. Confirming shares the file through a
     * FileProvider content URI, so the receiving app can read it.
     */
    private void showSavedDialog(final File file) {
        String fileName = (examId.getExamName() + "_" + examId.getExamDate()).replaceAll("[^a-zA-Z0-9_-]", "_") + ".jpg";
        ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object object) {
                if (file.exists()) {
                    Uri uri = FileProvider.getUriForFile(activity,"com.alveto.omrevaluator.fileprovider",file);
                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                    intentShareFile.setDataAndType(uri,"application/octet-stream");
                    intentShareFile.setType("application/octet-stream");
                    intentShareFile.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intentShareFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(intentShareFile, "Share with"));
                }
            }
        };
        AppUtils.showConfirmDialog(activity, callback, R.string.title_file_saved, getResources().getString(R.string.file_path) + Constants.OUTPUT_DIRECTORY + "/" + fileName, R.string.btn_share, R.string.btn_close,false);
    }

    /**
     * Returns true when storage writes need no runtime grant (API 22 and below) or are already
     * granted. Otherwise it requests the permission with reqCode and returns false, so the caller
     * does nothing yet.
     */
    private boolean checkWritePermission(int reqCode) {
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1)return true;
        int permissionCheck = PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, reqCode);
            return false;
        }
    }

    /**
     * Returns a new filtered bitmap. Rotating by 90 degrees swaps the width and the height.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void startSaveTask(int sheetsPerPage) {
        // The value passed to setPageIndex becomes the task's sheetsPerPage.
        new PdfExportTask().setPageIndex(sheetsPerPage).execute();
    }

    /**
     * Replaces any file at path with a new document that has one A4 page per group of
     * sheetsPerPage template pages. Example: 5 template pages at 2 per page gives i = 0, 2, 4, so
     * 3 PDF pages, and the last one holds a single sheet. It returns false on IOException.
     */
    private boolean exportPdf(int sheetsPerPage, String path){
        File file = new File(path);
        if(file.exists())
            file.delete();
        try {
            PDDocument doc = new PDDocument();
            int noOfPages = sheetTemplate.getPageLayouts().length;
            for (int i = 0; i < noOfPages; i=i+sheetsPerPage){

                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                // Output stream for the JPEG-encoded page image
                ByteArrayOutputStream baos=new ByteArrayOutputStream();
                // compress the bitmap (actually not too much compression is done due to this format)
                Bitmap bitmap = renderPages(sheetsPerPage,i,sheetTemplate);
                // The rendered bitmap goes through a quality-100 JPEG encoding so that JPEGFactory
                // can embed it as a JPEG image.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // get the compressed bitmap as byte array
                byte[] imageInByte=baos.toByteArray();

                PDImageXObject ximage= JPEGFactory.createFromStream(doc, new ByteArrayInputStream(imageInByte));
                PDPageContentStream contentStream = new PDPageContentStream(doc, page);
                drawImageOnPage(ximage,page,contentStream);
                // Each page's content stream is closed before the next page is added and before
                // the document is saved.
                contentStream.close();
            }

            doc.save(path);
            doc.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fits the image inside the A4 box less a 30-point margin on each side, then centres it. When
     * the page is relatively wider than the image, the height limits the fit; otherwise the width
     * does. The fit is then multiplied by width/divisor, so images at least 1000 px wide keep the
     * full fit and narrower ones shrink in proportion.
     */
    private void drawImageOnPage(PDImageXObject ximage, PDPage page, PDPageContentStream contentStream) {
        float pageWidth = page.getBBox().getWidth() - 60;
        float pageHeight = page.getBBox().getHeight() - 60;

        int divisor = 1000;
        if(ximage.getWidth() > 1000)
            divisor = ximage.getWidth();
        // Example: an 800x1200 image on A4 (595.27x841.89) gives 535.27/781.89 = 0.685 > 0.667, so
        // ratio = 781.89/1200 = 0.652. Multiplied by 800/1000, that is 0.521, so the image is
        // drawn at about 417x625 points.
        double pageAspect = pageWidth / pageHeight;
        double imageAspect = 1.0 * (double) ximage.getWidth() / (double) ximage.getHeight();
        float ratio = 0;
        if(pageAspect>imageAspect){
            ratio = pageHeight / (float)ximage.getHeight();
        }
        else {
            ratio = pageWidth / (float)ximage.getWidth();
        }

        // Fit to the page; images narrower than 1000 px are drawn proportionally smaller
        ratio=ratio*ximage.getWidth()/divisor;
        try {
            // The centring offsets use the full page box, so the margins come out equal on both
            // sides. A drawing failure is only printed, and that page stays blank.
            contentStream.drawImage(ximage,(page.getBBox().getWidth()-ximage.getWidth()*ratio)/2,(page.getBBox().getHeight()-ximage.getHeight()*ratio)/2, ximage.getWidth()*ratio , ximage.getHeight()*ratio);
            Log.d("TAG", "image converted to pdf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs exportPdf off the main thread behind a non-cancelable progress dialog, then opens the
     * PDF in a viewer.
     */
    class PdfExportTask extends AsyncTask<Void, Integer, Void>
    {
        public PdfExportTask setPageIndex(int pageIndex){
            this.sheetsPerPage = pageIndex;
            return  this;
        }
        ProgressDialog progressDialog;
        /**
         * Field initialisers run when the task is constructed on the main thread. The name gets a
         * two-digit suffix from the clock (0 to 99) and the same character replacement as the
         * image file name.
         */
        String fileBaseName = (sheetTemplate.getName()+ System.currentTimeMillis()%100).replaceAll("[^a-zA-Z0-9_-]", "_");
        String filePath = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + fileBaseName +".pdf";
        /**
         * Set by doInBackground and read in onPostExecute after the work finishes.
         */
        boolean succeeded;
        int sheetsPerPage;
        @Override
        protected void onProgressUpdate(Integer... values){
        }

        @Override
        protected void onPostExecute(Void predicted_rating){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if(succeeded) {
                // Checks permission again before opening the file. If it has to request
                // permission, only the error toast is shown.
                if (checkWritePermission(1)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(filePath);
                    Uri uri = FileProvider.getUriForFile(activity,"com.alveto.omrevaluator.fileprovider",file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setDataAndType(uri, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PackageManager manager = getPackageManager();
                    // Opens the file only when some activity can handle a PDF view intent.
                    // Otherwise a toast reports that no viewer was found.
                    List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
                    if (infos.size() > 0) {
                        startActivity(intent);
                    } else {
                        AppUtils.showToast(activity, R.string.error_pdf_viewer_not_found, R.drawable.ic_error, R.drawable.toast_red);
                    }
                }
                else {
                    AppUtils.showToast(activity, R.string.toast_get_write_external_storage_permision, R.drawable.ic_error, R.drawable.toast_red);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.creating_pdf));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params){
            succeeded = exportPdf(sheetsPerPage,filePath);
            return null;
        }
    }
}
