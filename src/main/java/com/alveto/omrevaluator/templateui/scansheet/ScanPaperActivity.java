/*
 * Runs a camera answer-sheet scan for one page of an exam template. onCreate reads the exam, page
 * and key-mode extras, loads the template to pick portrait or landscape, and sets up the camera
 * source and a transparent overlay. Once the camera reports its preview size,
 * OverlayCalibrationTask draws the sheet guide, records an OverlayTransform and a
 * SheetImageConfigure, then calls startScanning. Two ScanWorker threads loop over
 * detectSheetFromFrame while scanActive holds, the synchronized checkAndStoreResult admits the
 * first usable result, and finishScan opens CheckedSheetImageActivity. Progress, box drawing and
 * dialogs are posted to uiHandler, and onPause stops the camera and finishes.
 */
package com.alveto.omrevaluator.templateui.scansheet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.components.AutofitPreview;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.ResultActivity;
import com.alveto.omrevaluator.more.ContactUsActivity;
import com.alveto.omrevaluator.more.InstructionsActivity;
import com.alveto.omrevaluator.more.SettingsActivity;
import com.alveto.omrevaluator.serializable.SheetImageConfigure;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.templateui.scanner.SheetResult;
import com.alveto.omrevaluator.templateui.scanner.SheetResultCollector;
import com.alveto.omrevaluator.templateui.scanner.SheetScanner;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.ActionCallback;
import unnamed.AnalyticsLogger;
import unnamed.BaseActivity;
import unnamed.BitmapScaler;
import unnamed.CameraController;
import unnamed.CameraSizeListener;
import unnamed.CameraSource;
import unnamed.Constants;
import unnamed.CryptoUtil;
import unnamed.DetectedBox;
import unnamed.DetectionListener;
import unnamed.ErrorDialogHelper;
import unnamed.ImageSource;
import unnamed.MarkerFinder;
import unnamed.OmrEvaluatorUtils;
import unnamed.OverlayTransform;
import unnamed.ResultCalculator;
import unnamed.ResultHolder;
import unnamed.ScanCounter;
import unnamed.ScanInput;
import unnamed.ScoreState;

public class ScanPaperActivity extends BaseActivity implements CameraSizeListener {

    /**
     * Read from the EXAM_ID extra; loadTemplate loads a template only when it is non-null, and it
     * is handed on to the result, settings and result-list screens.
     */
    public ExamId examId;
    public SheetTemplate2 template;

    /**
     * Created in onCreate as a CameraController; it supplies preview frames and full images to
     * detectSheetFromFrame and is stopped in onPause and finishScan.
     */
    public CameraSource frameSource = null;
    public AutofitPreview previewView;

    /**
     * Collects per-frame results through submit; its progress callback writes progressValues[0].
     * detectSheetFromFrame declares a local of the same name, so there the field is reached as
     * this.scanner.
     */
    public SheetResultCollector scanner;
    /**
     * Index 0 is the scan_progress1 view and index 1 the scan_progress0 view; updateProgress
     * decides what each shows, and finishScan resets the entry at the worker's number.
     */
    public ProgressBar[] progressBars;
    public ProgressBar progressBar;
    public TextView topLabel;
    public TextView rightLabel;
    /**
     * True between onResume and onPause; checkAndStoreResult accepts nothing while it is false.
     */
    public boolean resumed;
    /**
     * Set by loadTemplate; it picks the visible label, whether a frame is rotated, the guide's
     * shape and how SheetImageConfigure maps preview axes.
     */
    public boolean landscape = false;
    public SharedPreferences prefs;
    public boolean scanSound;
    /**
     * Alias for this, used as the Context inside anonymous and inner classes.
     */
    public ScanPaperActivity self = this;
    /**
     * Starts from the scan_resolution_high preference and can be switched off by
     * onPreviewSizeChanged; while on, worker 0 may fetch a full image and collector results are
     * held back.
     */
    public boolean highResolution = false;
    public boolean scanKeyMode = false;
    /**
     * Page of a multi-page template, from PAGE_INDEX. ScanWorker has its own pageIndex meaning the
     * worker number, which shadows this field inside that class.
     */
    public int pageIndex = 0;
    /**
     * Set when scanning starts; the detection listener shows no problem dialog until 4000 ms have
     * passed since this time.
     */
    public long lastScanTime = 0L;
    /**
     * Volatile because both worker threads read it in their loops while onPause on the main thread
     * and checkAndStoreResult clear it.
     */
    public volatile boolean scanActive;
    /**
     * From show_scan_instruction; when true the instruction dialog opens on create and
     * openResultSheet writes the preference to false.
     */
    public boolean showInstruction = true;
    /**
     * Built on first use by showScanningAlert and reused afterwards.
     */
    public AlertDialog scanningAlertDialog;
    /**
     * Slot 0 holds the collector's progress, slots 1 and 2 the progress of workers 0 and 1,
     * written at index + 1 by updateProgress.
     */
    public int[] progressValues;
    public FirebaseAnalytics analytics;
    public Camera.Size previewSize;
    public SurfaceView overlayView;
    public SurfaceHolder overlayHolder;
    /**
     * Built by drawTemplateGuide; places the corner markers and maps detected-box image
     * coordinates onto the overlay canvas.
     */
    public OverlayTransform overlayTransform;
    /**
     * Null until drawTemplateGuide has run on a real canvas; onPostExecute retries calibration
     * until it is set, and checkImageSize compares frames against it.
     */
    public SheetImageConfigure sheetConfig;
    public Handler uiHandler;

    /**
     * Views are looked up before loadTemplate because it toggles the label views, and the template
     * must be loaded before the camera is created because the camera takes the page's column
     * count.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_paper);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        analytics = FirebaseAnalytics.getInstance(ScanPaperActivity.this);
        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
        // SCAN_KEY defaults to false; when set, openResultSheet forwards the next screen's result
        // back to whoever started this screen.
        scanKeyMode = getIntent().getBooleanExtra("SCAN_KEY", false);
        pageIndex = getIntent().getIntExtra("PAGE_INDEX", 0);
        previewView = findViewById(R.id.surfaceView);
        // Two visible bars but three progress slots: one for the collector and one per worker.
        progressBars = new ProgressBar[2];
        progressValues = new int[3];
        progressBars[0] = findViewById(R.id.scan_progress1);
        progressBars[1] = findViewById(R.id.scan_progress0);
        progressBar = findViewById(R.id.scan_progress3);
        topLabel = findViewById(R.id.top_label_top);
        rightLabel = findViewById(R.id.top_label_right);
        // A Handler built without a looper argument binds to the thread running onCreate, the main
        // thread, so every runnable posted to it runs on the UI thread.
        uiHandler = new Handler();
        loadTemplate();
        prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        scanSound = prefs.getBoolean("scan_sound", true);
        highResolution = prefs.getBoolean("scan_resolution_high", false);
        showInstruction = prefs.getBoolean("show_scan_instruction", true);
        if(showInstruction) {
            showInstructionDialog();
        }

        // Total bubble columns of the page plus one, e.g. column widths {5, 5, 4} give 15;
        // loadTemplate and drawTemplateGuide compute the same sum.
        int colsToDetect = ResultCalculator.sumInts(template.getColumnWidthInBubbles(pageIndex)) + 1;
        frameSource = new CameraController(previewView, this, highResolution, colsToDetect);

        overlayView = findViewById(R.id.overlayView);
        // Puts the overlay surface above the camera preview with a fully transparent background,
        // so only what is drawn on it covers the picture.
        overlayView.setZOrderOnTop(true);
        overlayView.setBackgroundColor(Color.argb(0, 255, 255, 255));
        overlayHolder = overlayView.getHolder();
        // Tapping anywhere on the overlay asks the camera to autofocus.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameSource.autoFocus();
            }
        });

        scanner = new SheetResultCollector(
                new ImageSource() {
                    @Override
                    public void onProgress(int progress) {
                        // Storing a positive value in slot 0 makes updateProgress show the first
                        // bar as full.
                        progressValues[0] = progress;
                        // The scanning alert is shown at progress 5 and at each multiple of 3
                        // above 5, e.g. at 5, 6, 9 and 12 but not at 7 or 8.
                        if(progress == 5 || (progress > 5 && progress%3 == 0)) {
                            showScanningAlert();
                        }
                    }
                });

        // The TRANSPARENT format lets pixels erased with PorterDuff CLEAR show the camera preview
        // underneath.
        overlayHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * Loads the template for examId from TemplateRepository, then sets orientation, toolbar titles
     * and the page label; with a null examId it changes nothing. It returns true in both cases.
     */
    public final boolean loadTemplate() {
        if(examId != null) {
            SheetTemplate2 sheetTemplate = TemplateRepository.getInstance(self).getTemplateJson(examId).getSheetTemplate();
            template = sheetTemplate;
            int rowsToDetect = sheetTemplate.getRows(pageIndex);
            int colsToDetect = ResultCalculator.sumInts(template.getColumnWidthInBubbles(pageIndex)) + 1;
            // Landscape when columns exceed rows by more than 20%: 10 rows and 16 columns gives 16
            // > 12, landscape; 20 rows and 16 columns gives 16 > 24 false, portrait.
            if(colsToDetect > rowsToDetect * 1.2) {
                rightLabel.setVisibility(View.VISIBLE);
                topLabel.setVisibility(View.GONE);
                landscape = true;
            }else{
                rightLabel.setVisibility(View.GONE);
                topLabel.setVisibility(View.VISIBLE);
                landscape = false;
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(examId.getExamName());
                getSupportActionBar().setSubtitle(examId.getClassName());
            }
            // The page label appears only for templates with more than one layout and counts from
            // 1, e.g. pageIndex 1 of 3 layouts shows the page string followed by 2/3.
            if(template.getPageLayouts().length>1){
                ((TextView)findViewById(R.id.textView_page)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.textView_page)).setText(getString(R.string.page) +" "+ (pageIndex+1) +"/"+template.getPageLayouts().length);
            }else{
                findViewById(R.id.textView_page).setVisibility(View.GONE);
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When OmrEvaluatorUtils.canUseApp reports false the screen is finished; resumed is set
        // regardless.
        if(!OmrEvaluatorUtils.canUseApp(self)) {
            finish();
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing resumed and scanActive ends both worker loops and makes checkAndStoreResult
        // reject late results before the camera stops; the screen then finishes, so a paused scan
        // is never resumed.
        resumed = false;
        scanActive = false;
        if (frameSource != null) {
            frameSource.stop();
        }
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    // ==================== CameraSizeListener ====================

    @Override
    public void onPreviewSizeChanged(Camera.Size previewSize, Camera.Size pictureSize) {
        // Stored for OverlayCalibrationTask, which reads it when drawing the guide.
        this.previewSize = previewSize;
        if (pictureSize == null) {
            highResolution = false;
        }
        // High-resolution capture is turned off when no picture size is offered or the preview's
        // shorter side is above 900, e.g. a 1920x1080 preview with a short side of 1080.
        int minPreviewDimension = Math.min(previewSize.height, previewSize.width);
        if(minPreviewDimension > 900) {
            highResolution = false;
        }
        // A preview taller than it is wide is logged as CAMERA_FRAME_ERROR together with the
        // device's ANDROID_ID.
        if (previewSize.height > previewSize.width) {
            String android_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            AnalyticsLogger.logEvent(analytics, "CAMERA_FRAME_ERROR", android_id);
        }

        // Calibration starts here, after the preview size is known; scanning itself is started
        // from its onPostExecute.
        new OverlayCalibrationTask().execute();
    }

    // ==================== Sheet processing callbacks ====================

    public DetectionListener detectionListener = new DetectionListener() {
        // Called with the boxes found in a frame; drawing and dialog checks are posted to
        // uiHandler so they run on the main thread whichever thread reports the boxes.
        @Override
        public void onDetected(final ArrayList boxes) {
            // Draw detected boxes onto the transparent overlay
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // lockCanvas can return null when the surface is not ready; drawing is then
                    // skipped for this call while the counter checks below still run.
                    Canvas canvas = overlayHolder.lockCanvas();
                    if(canvas != null) {
                        // Each redraw clears the surface, lays a light white wash (alpha 40 of
                        // 255), cuts the four corner guides back in and outlines every detected
                        // box in green. It relies on overlayTransform, which calibration sets
                        // before scanning starts.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.drawARGB(40, 255, 255, 255);
                        drawCornerMarkers(canvas, overlayTransform.markerLeft, overlayTransform.markerTop, overlayTransform.markerSize);
                        for (DetectedBox box : (ArrayList<DetectedBox>) boxes) {
                            drawDetectedBox(canvas, box, overlayTransform);
                        }
                        overlayHolder.unlockCanvasAndPost(canvas);
                    }

                    // While either failure count is above 15, every callback shrinks
                    // MarkerFinder.noiseRatio by 30%, e.g. 0.3, then 0.21, then 0.147.
                    if (MarkerFinder.partialCount > 15 || MarkerFinder.layoutFailCount > 15) {
                        MarkerFinder.noiseRatio = MarkerFinder.noiseRatio * 0.7;
                    }

                    // Problem dialogs wait 4 seconds after scanning starts. At most one dialog
                    // appears per callback: layout failures are checked first, then partial
                    // detections, then spacing failures, and each threshold reached resets its
                    // counter.
                    if (System.currentTimeMillis() - lastScanTime > 4000) {
                        if(MarkerFinder.layoutFailCount > 20) {
                            MarkerFinder.layoutFailCount = 0;
                            // Restoring noiseRatio to 0.3 undoes the shrinking applied above.
                            MarkerFinder.noiseRatio = 0.3;
                            showScanProblemDialog(R.layout.dialog_scan_problem_3);
                            FirebaseAnalytics.getInstance(self).logEvent("ERROR3", null);
                            return;
                        }
                        if (MarkerFinder.partialCount > 20) {
                            MarkerFinder.partialCount = 0;
                            MarkerFinder.noiseRatio = 0.3;
                            // The partial-detection dialog layout depends on whether
                            // ScanCounter.totalScan is above 1.
                            if(ScanCounter.totalScan > 1) {
                                showScanProblemDialog(R.layout.dialog_scan_problem_2);
                                FirebaseAnalytics.getInstance(self).logEvent("ERROR2", null);
                            } else {
                                showScanProblemDialog(R.layout.dialog_scan_problem_1);
                                FirebaseAnalytics.getInstance(self).logEvent("ERROR1", null);
                            }
                            return;
                        }
                        if(MarkerFinder.spacingFailCount > 10) {
                            MarkerFinder.spacingFailCount = 0;
                            showScanProblemDialog(R.layout.dialog_scan_problem_4);
                            FirebaseAnalytics.getInstance(self).logEvent("ERROR4", null);
                        }
                    }

                }
            });
        }
    };

    /**
     * Detect sheet from a single frame. Core detection using MarkerFinder.
     */
    public final SheetResult detectSheetFromFrame(ImageSource callback, DetectionListener listener, int pageIndex) {
        // A null return makes ScanWorker.run try another frame; it comes from a missing image,
        // from highResolution mode on the collector path, or from whatever submit returns.
        byte[] image;
        final boolean highQualityScan;

        // The full image is fetched only when highResolution is on, scanner.size2() is positive
        // and the caller is worker 0; every other call grabs a preview frame.
        if(highResolution && scanner.size2() > 0 && pageIndex == 0) {
            highQualityScan = true;
            image = frameSource.getImage();
        } else {
            highQualityScan = false;
            image = frameSource.getFrame();
        }

        // Reported through the worker's callback, so it moves that worker's progress slot.
        callback.onProgress(10);
        if(image == null) {
            return null;
        }

        Bitmap bufferedImage = BitmapFactory.decodeByteArray(image, 0, image.length);

        // Rotate the frame so that it matches the sheet orientation
        boolean needsRotation = (!landscape || bufferedImage.getWidth() <= bufferedImage.getHeight())
                && (landscape || bufferedImage.getWidth() >= bufferedImage.getHeight());
        // Rotates a quarter turn when the frame's shape does not match the sheet: in portrait when
        // width ≥ height, in landscape when width ≤ height, so a square frame is rotated either
        // way. The source bitmap is recycled once the rotated copy exists.
        if (needsRotation) {
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.postRotate(90f);
            Bitmap rotated = Bitmap.createBitmap(bufferedImage, 0, 0,
                    bufferedImage.getWidth(), bufferedImage.getHeight(), rotationMatrix, true);
            bufferedImage.recycle();
            bufferedImage = rotated;
        }

        // Downscale large images for detection speed
        if(highQualityScan) {
            // Only full images are scaled: when the shorter side, held in maxDimension, exceeds
            // 1600 it is brought to 1500, e.g. a 3264x2448 image scales by 1500/2448 ≈ 0.613.
            int maxDimension = Math.min(bufferedImage.getWidth(), bufferedImage.getHeight());
            if (maxDimension > 1600) {
                float resizePercent = (float) (1500d / maxDimension);
                bufferedImage = BitmapScaler.scale(bufferedImage, resizePercent);
            }
        }

        callback.onProgress(20);
        // Only logs on a size mismatch; detection proceeds with the image as it is.
        checkImageSize(bufferedImage, sheetConfig);

        // Run the frame-based detection engine (MarkerFinder)
        ScanInput scanInput = new ScanInput(bufferedImage, sheetConfig, template);
        // Local that shadows the scanner field; a new SheetScanner and MarkerFinder are made for
        // each frame.
        SheetScanner scanner = new SheetScanner();
        // Passes this.pageIndex, the sheet page, rather than the worker number received as
        // pageIndex.
        SheetResult result = scanner.scanSheet(scanInput, new MarkerFinder(), callback, listener, highQualityScan, false, this.pageIndex);

        // A high-quality result bypasses the collector and is returned directly.
        if(highResolution && highQualityScan) {
            return result;
        }

        // Preview-frame results go through the collector; in highResolution mode its answer is
        // dropped, so there only a high-quality scan can end a worker's loop.
        SheetResult finalResult = this.scanner.submit(result);
        if(highResolution) {
            finalResult = null;
        }
        return finalResult;
    }

    public final void checkImageSize(Bitmap bufferedImage, SheetImageConfigure sheetImageConfigure) {
        // A mismatch against sheetConfig's image size is only logged to Firebase as InvalidCamera;
        // nothing is adjusted.
        if (bufferedImage.getHeight() != sheetImageConfigure.imageHeight || bufferedImage.getWidth() != sheetImageConfigure.imageWidth) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ScanPaperActivity.this);
            firebaseAnalytics.logEvent("InvalidCamera", null);
        }
    }

    public final void drawDetectedBox(Canvas canvas, DetectedBox box, OverlayTransform t) {
        // Orientation follows rightLabel visibility, which loadTemplate sets from landscape.
        // Portrait scales by frameHeight / imageHeight and keeps the axes (cx is passed as the y
        // argument, cy as x): scale 2 and box (100, 50) of size 10 give a 20-pixel square centred
        // at (200 + frameLeft, 100 + frameTop).
        if (rightLabel.getVisibility() == View.GONE) {
            // Portrait layout
            double scale = 1.0 * t.frameHeight / box.imageHeight;
            int cx = (int) (box.y * scale) + t.frameTop;
            int cy = (int) (box.x * scale) + t.frameLeft;
            int radius = (int) (box.size * scale);
            drawGreenSquare(canvas, cy, cx, radius);
        } else {
            // Landscape layout: box coordinates are rotated relative to the overlay
            double scale = 1.0 * t.frameHeight / box.imageWidth;
            // Landscape turns the coordinates a quarter turn: overlay x comes from imageHeight −
            // box.y and overlay y from box.x, both scaled by frameHeight / imageWidth.
            int cx = (int) (box.x * scale) + t.frameTop;
            int cy = (int) ((box.imageHeight - box.y) * scale) + t.frameLeft;
            // The scaled size is passed as the full side; drawGreenSquare halves it around the
            // centre.
            int radius = (int) (box.size * scale);
            drawGreenSquare(canvas, cy, cx, radius);
        }
    }

    public final void drawCornerMarkers(Canvas canvas, float offsetX, float offsetY, int cornerLength) {
        // The four squares sit at the given offsets mirrored from each canvas edge, e.g. offsetX
        // 135 on a 1080-wide canvas puts centres at x 135 and 945. Each is first erased through
        // the white wash so the preview shows clearly, then outlined in blue.
        clearSquare(canvas, (int) offsetX, (int) offsetY, (int) cornerLength);
        clearSquare(canvas, (int) (canvas.getWidth() - offsetX), (int) offsetY, (int) cornerLength);
        clearSquare(canvas, (int) offsetX, (int) (canvas.getHeight() - offsetY), (int) cornerLength);
        clearSquare(canvas, (int) (canvas.getWidth() - offsetX), (int) (canvas.getHeight() - offsetY), (int) cornerLength);

        drawBlueSquare(canvas, (int) offsetX, (int) offsetY, (int) cornerLength);
        drawBlueSquare(canvas, (int) (canvas.getWidth() - offsetX), (int) offsetY, (int) cornerLength);
        drawBlueSquare(canvas, (int) offsetX, (int) (canvas.getHeight() - offsetY), (int) cornerLength);
        drawBlueSquare(canvas, (int) (canvas.getWidth() - offsetX), (int) (canvas.getHeight() - offsetY), (int) cornerLength);
    }

    public final void drawBlueSquare(Canvas canvas, int x, int y, int length) {
        // Outlines a square of side length centred at (x, y); integer halving loses a pixel on odd
        // lengths, e.g. 75 gives a side of 74.
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.argb(255, 0, 0, 255));
        rectPaint.setStrokeWidth(3.0f);
        rectPaint.setStyle(Paint.Style.STROKE);
        length = length/2;
        canvas.drawRect(x-length, y-length, x+length, y+length, rectPaint);
    }

    public final void drawGreenSquare(Canvas canvas, int x, int y, int length) {
        // Same geometry as drawBlueSquare, drawn in green for detected boxes.
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.argb(255, 0, 255, 0));
        rectPaint.setStrokeWidth(3.0f);
        rectPaint.setStyle(Paint.Style.STROKE);
        length = length/2;
        canvas.drawRect(x-length, y-length, x+length, y+length, rectPaint);
    }

    public final void clearSquare(Canvas canvas, int x, int y, int length) {
        Paint clearPaint = new Paint();
        // The CLEAR transfer mode writes transparent pixels whatever colour is set, punching a
        // hole through earlier drawing.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(Color.argb(0, 255, 255, 255));
        clearPaint.setStyle(Paint.Style.FILL);
        length = length/2;
        canvas.drawRect(x-length, y-length, x+length, y+length, clearPaint);
    }

    public final void openResultSheet(SheetResult result) {
        // After the first completed scan the instruction dialog is switched off for good through a
        // committed preference write.
        if(showInstruction) {
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
            editor.putBoolean("show_scan_instruction", false).commit();
        }
        // Marked answers, sections and sheet dimension reach the next screen through static
        // ResultHolder fields, beside the bitmap stored by checkAndStoreResult; only roll number,
        // exam and page travel in the intent.
        ResultHolder.resultItem = new ResultItem(result.getMarkedAnswers(), template.getSectionsInSubject(), result.getExamSet());
        ResultHolder.dimension = result.getSheetDimension();
        Intent resultSheetIntent = new Intent(self, CheckedSheetImageActivity.class);
        resultSheetIntent.putExtra("ROLL_NUMBER", result.getRollNumber());
        resultSheetIntent.putExtra("EXAM_ID", examId);
        resultSheetIntent.putExtra("PAGE_INDEX", pageIndex);
        // FLAG_ACTIVITY_FORWARD_RESULT sends the next screen's result to whoever started this one,
        // which matters because this screen finishes right after starting it.
        if (scanKeyMode) {
            resultSheetIntent.putExtra("SCAN_KEY", true);
            resultSheetIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        self.startActivity(resultSheetIntent);
        self.finish();
    }

    public final void openInstructions() {
        // Opens the instructions on top of this screen without finishing it.
        Intent InstructionsActivityIntent = new Intent(self, InstructionsActivity.class);
        startActivity(InstructionsActivityIntent);
    }

    /**
     * Reads the encrypted start date stored under INSTALL_DATE_KEY plus the version code; when
     * absent the default is today's date, so the period starts now. It ends daysDuration days
     * after midnight of the start day, e.g. 20 days from day D ends at the start of day D+20. Any
     * decryption or parse error yields false.
     */
    private boolean isWithinTrialPeriod(int daysDuration, SharedPreferences prefs, int versionCode, String android_id) {
        boolean isTrialExpired;
        try {
            Date trialStartDate;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String trialStartDateStr = CryptoUtil.decryptString(prefs.getString(Constants.INSTALL_DATE_KEY + versionCode, CryptoUtil.encryptString(sdf.format(new Date()), android_id)), android_id);
            trialStartDate = sdf.parse(trialStartDateStr);
            Calendar c = Calendar.getInstance();
            c.setTime(trialStartDate);
            c.add(Calendar.DATE, daysDuration);
            Date trialEndDate = c.getTime();
            isTrialExpired = new Date().after(trialEndDate);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return !isTrialExpired;
    }

    private void showInstructionDialog() {

        // Non-cancelable: Close dismisses, Learn more opens InstructionsActivity, and the video
        // button sends an ACTION_VIEW intent for Constants.SCAN_VIDEO_URL without dismissing. The
        // dialog itself never changes the show_scan_instruction preference.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(self, R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mView = inflater.inflate(R.layout.dialog_scan_instruction, null);
        builder.setView(mView);

        Button button = (Button) mView.findViewById(R.id.button_watch_scan_video);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(Constants.SCAN_VIDEO_URL));
                startActivity(intent);
            }
        });

        builder.setTitle(R.string.scanning_instruction).setCancelable(false).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openInstructions();
                dialog.dismiss();
            }
        });
        AlertDialog instructionDialog = builder.create();

        instructionDialog.show();

    }

    public final void openSettings() {
        // Settings receives the exam, and this scan screen finishes after handing over.
        Intent settingsActivityIntent = new Intent(self, SettingsActivity.class);
        settingsActivityIntent.putExtra("EXAM_ID", examId);
        startActivity(settingsActivityIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan_paper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings, help and the result list are handled here; other items go to the superclass.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            openSettings();
            return true;
        } else if(id == R.id.action_help) {
            openInstructions();
            return true;
        }else if(id == R.id.action_view_result){
            openResultList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startScanning() {
        // Gate checks run first: when START_SCAN is unset or true, the 20-day trial and the
        // installed version code are checked, and a SCAN_MODE timestamp later than now also
        // finishes the screen. versionCode stays 999 if package info cannot be read.
        boolean isServiced = getIntent().getBooleanExtra("START_SCAN", true);
        if (isServiced) {
            String android_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            int versionCode = 999;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!isWithinTrialPeriod(20, getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE), versionCode, android_id)) {
                finish();
            }
            if (versionCode != OmrEvaluatorUtils.getVersionCode()) {
                finish();
            }
        }

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        long scan_mode = sharedPreferences.getLong("SCAN_MODE", 0);
        if(scan_mode > System.currentTimeMillis()) {
            finish();
        }

        // Starts the 4-second window before problem dialogs may appear.
        lastScanTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        editor.putLong("SCAN_MODE", lastScanTime);

        // Without a template no worker starts.
        if (template != null) {
            scanActive = true;
            String android_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            int versionCode = 999;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            OmrEvaluatorUtils.restoreSyncData(getSharedPreferences("MyPref", MODE_PRIVATE), android_id, versionCode);
            // The screen is finished when ScoreState is not valid after restoreSyncData.
            if (!ScoreState.isValid()) {
                finish();
            }
            // Called before either thread starts, so both begin from MarkerFinder's reset static
            // state.
            MarkerFinder.reset();

            // Start two scan workers that detect sheets in parallel
            ScanWorker scanWorker1 = new ScanWorker().setPageIndex(0);
            ScanWorker scanWorker2 = new ScanWorker().setPageIndex(1);

            new Thread(scanWorker1).start();
            new Thread(scanWorker2).start();
        }
    }

    public final synchronized boolean checkAndStoreResult(SheetResult sheetResult) {
        // Synchronized so both workers cannot win: the first non-null result while resumed and
        // active clears scanActive, and the other worker's call then returns false. A result
        // without a checked bitmap still clears scanActive and returns false, so the scan ends
        // without opening a result.
        if (resumed && scanActive && sheetResult != null) {
            scanActive = false;
            if(sheetResult.getCheckedBitmap() == null) {
                return false;
            } else {
                ResultHolder.bitmap = sheetResult.getCheckedBitmap();
                return true;
            }
        }
        return false;
    }

    public final void showScanProblemDialog(final int errorLayout) {
        // Returns early while an error dialog is showing, so repeated triggers do not stack
        // dialogs. The helper's action opens ContactUsActivity and finishes this screen.
        if (errorDialogHelper != null && errorDialogHelper.isShowing()) {
            return;
        }
        ActionCallback errorAction = new ActionCallback() {
            @Override
            public void onAction(Object obj) {
                Intent contactUsActivityIntent = new Intent(self, ContactUsActivity.class);
                startActivity(contactUsActivityIntent);
                self.finish();
            }
        };
        errorDialogHelper = new ErrorDialogHelper(self, errorAction, errorLayout);
    }

    /**
     * Most recently created helper; null until the first problem dialog.
     */
    public ErrorDialogHelper errorDialogHelper;

    // ============= Frame-based Detection Logic =============

    /**
     * Runnable that repeatedly grabs camera frames and runs sheet detection
     * until a result is found or scanning stops.
     */
    public class ScanWorker implements Runnable {

        /**
         * Set by the loop in run; finishScan opens the result sheet from it.
         */
        public SheetResult result = null;
        /**
         * Worker number 0 or 1, not the sheet page; it selects the progress slot, the bar and
         * whether a full image may be fetched.
         */
        public int pageIndex = 0;

        // Forwards detection progress to the progress bars.
        public ImageSource callback = new ImageSource() {
            @Override
            public void onProgress(int progress) {
                // Goes through reportProgress, which hops to the main thread.
                reportProgress(progress);
            }
        };

        @Override
        public void run() {
            // Loops while no result exists and scanning is active; each round resets the bar to 5
            // before detecting. Worker 1 returns without posting anything in highResolution mode
            // once scanner.size2() is positive.
            while (result == null && scanActive) {
                reportProgress(5);
                if (highResolution && scanner.size2() > 0 && pageIndex == 1) {
                    return;
                }
                result = detectSheetFromFrame(callback, detectionListener, pageIndex);
            }

            // The scanActive check skips checkAndStoreResult after another worker has won; the
            // winner posts finishScan, and any other outcome posts finish().
            if (scanActive && checkAndStoreResult(result)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishScan();
                    }
                });
            } else {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        self.finish();
                    }
                });
            }
        }

        /**
         * Posted because it runs on a worker thread while updateProgress changes views.
         */
        public final void reportProgress(final int progress) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateProgress(pageIndex, progress);
                }
            });
        }

        public final void finishScan() {
            // Stops the camera, zeroes this worker's bar, plays the shutter sound when enabled
            // (the player releases itself on completion), then opens the result sheet.
            if (result != null) {
                if (frameSource != null) {
                    frameSource.stop();
                }
                progressBars[pageIndex].setProgress(0);
                if (scanSound) {
                    MediaPlayer shutterPlayer = MediaPlayer.create(self, R.raw.camera_shutter_click_01);
                    shutterPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    shutterPlayer.start();
                }
                openResultSheet(result);
            }
        }

        /**
         * Returns this so startScanning can chain it onto the constructor.
         */
        public ScanWorker setPageIndex(int pageAt) {
            this.pageIndex = pageAt;
            return this;
        }
    }

    /**
     * Draws the scanning guide on the overlay and computes the sheet image
     * configuration for the current preview size.
     */
    public class OverlayCalibrationTask extends AsyncTask<Void,Void,Void> {

        @Override
        public Void doInBackground(Void... voids) {
            // Runs on the AsyncTask background thread; when lockCanvas returns null nothing is
            // drawn and sheetConfig is not set, so onPostExecute tries again.
            frameSource.autoFocus();
            overlayHolder.setFormat(PixelFormat.TRANSPARENT);

            // Draw the calibration guide using the preview size
            Canvas canvas = overlayHolder.lockCanvas();
            if(canvas!= null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawARGB(40, 255, 255, 255);
                drawTemplateGuide(canvas, previewSize.width, previewSize.height);
                overlayHolder.unlockCanvasAndPost(canvas);
            }
            return null;
        }

        /**
         * Draw calibration guide rectangle matching template aspect ratio.
         */
        public final void drawTemplateGuide(Canvas canvas, int previewWidth, int previewHeight) {
            // ratioX is the guide's height in units and ratioY its width: portrait uses rows by
            // columns + 1, landscape swaps them, and 21 by 13 applies when there is no template.
            float ratioX;
            float ratioY;
            if (template != null) {
                ratioX = (float) template.getRows(pageIndex);

                int totalBubbleWidth = ResultCalculator.sumInts(template.getColumnWidthInBubbles(pageIndex));
                int lastColumnOffset = 1;
                ratioY = totalBubbleWidth + lastColumnOffset;

                if (landscape) {
                    ratioX = (ResultCalculator.sumInts(template.getColumnWidthInBubbles(pageIndex)) + 1);
                    ratioY = template.getRows(pageIndex);
                }
            } else {
                ratioX = 21;
                ratioY = 13;
            }

            // Fits the preview's aspect ratio inside the canvas, comparing canvas height/width
            // with preview width/height. E.g. canvas 1080x2000 and preview 1920x1080: 2000/1080 ≈
            // 1.85 > 1.78, so the visible preview becomes 1080x1920.
            int cameraHeight = canvas.getHeight();
            int cameraWidth = canvas.getWidth();
            if (cameraHeight / (cameraWidth * 1.0f) > previewWidth / (previewHeight * 1.0f)) {
                cameraHeight = previewWidth * cameraWidth / previewHeight;
            } else {
                cameraWidth = previewHeight * cameraHeight / previewWidth;
            }

            Paint rectPaint = new Paint();
            rectPaint.setColor(Color.argb(255, 0, 0, 255));
            rectPaint.setStrokeWidth(2.0f);
            rectPaint.setStyle(Paint.Style.STROKE);

            // correctionHeight is the horizontal inset and correctionWidth the vertical one; in
            // the example they are 0 and 40. The blue outline marks that preview area.
            int correctionHeight = (canvas.getWidth() - cameraWidth) / 2;
            int correctionWidth = (canvas.getHeight() - cameraHeight) / 2;
            canvas.drawRect(correctionHeight, correctionWidth,
                    (canvas.getWidth() - correctionHeight), canvas.getHeight() - correctionWidth, rectPaint);

            float squarePercetage = 18;
            float canvasLengthPercentage = 25;

            float shortSide;
            if (cameraHeight > cameraWidth) {
                shortSide = cameraWidth;
            } else {
                shortSide = cameraHeight;
            }

            // The guide area is the preview minus 25% of its short side, then narrowed to the
            // template ratio: short side 1080 gives a margin of 270 and an 810x1650 area; 30 rows
            // by 16 columns (1.875) gives a height of 30 × 810 / 16 ≈ 1519.
            int margin = (int) (canvasLengthPercentage * shortSide / 100.0f);
            float guideHeight = cameraHeight - margin;
            float guideWidth = cameraWidth - margin;
            if (guideHeight / guideWidth > ratioX / ratioY) {
                guideHeight = ratioX * guideWidth / ratioY;
            } else {
                guideWidth = ratioY * guideHeight / ratioX;
            }

            // The corner offsets centre the guide: (1080 − 810) / 2 = 135 and (2000 − 1518.75) / 2
            // ≈ 240.6; each corner square is 18% of the short side, 194 pixels.
            float correctionBitmapWidth = (canvas.getWidth() - guideWidth) / 2.0f;
            float correctionBitmapHeight = (canvas.getHeight() - guideHeight) / 2.0f;
            float squareLength = shortSide * squarePercetage / 100.0f;
            int squareLengthForTransform = (int) squareLength;
            drawCornerMarkers(canvas, correctionBitmapWidth, correctionBitmapHeight, squareLengthForTransform);

            // Arguments are the horizontal and vertical preview insets, the preview area's size,
            // the corner offsets and the square size; the detection listener and drawDetectedBox
            // read it.
            overlayTransform = new OverlayTransform(correctionHeight, correctionWidth,
                    cameraWidth, cameraHeight, (int) correctionBitmapWidth, (int) correctionBitmapHeight,
                    squareLengthForTransform);

            // The corner fields give the outer edge of the top-left guide square measured from the
            // preview area, converted from canvas pixels to preview-image pixels; bottom values
            // mirror them from the far edge.
            float halfSquare = squareLength / 2.0f;
            // Landscape keeps the preview axes: vertical canvas offsets scale onto preview width
            // and horizontal ones onto preview height.
            if (landscape) {
                sheetConfig = new SheetImageConfigure();
                sheetConfig.imageHeight = previewHeight;
                sheetConfig.imageWidth = previewWidth;

                int topCornerWidth = (int) (previewWidth
                        * (correctionBitmapHeight - correctionWidth - halfSquare) / cameraHeight);
                sheetConfig.topCornerWidth = topCornerWidth;

                int topCornerHeight = (int) ((correctionBitmapWidth - correctionHeight - halfSquare)
                        * previewHeight / (float) cameraWidth);
                sheetConfig.topCornerHeight = topCornerHeight;

                int bottomCornerWidth = previewWidth - topCornerWidth;
                sheetConfig.bottomCornerWidth = bottomCornerWidth;

                int bottomCornerHeight = previewHeight - topCornerHeight;
                sheetConfig.bottomCornerHeight = bottomCornerHeight;

                sheetConfig.squarelength = (int) (previewHeight * squareLength / (float) cameraWidth);
                sheetConfig.squarelengthPercent = sheetConfig.squarelength * 100 / previewWidth;

                sheetConfig.topCornerWidthPercent = topCornerWidth * 100 / previewWidth;
                sheetConfig.bottomCornerWidthPercent = bottomCornerWidth * 100 / previewWidth;
                sheetConfig.topCornerHeightPercent = topCornerHeight * 100 / previewHeight;
                sheetConfig.bottomCornerHeightPercent = bottomCornerHeight * 100 / previewHeight;
            } else {
                // Portrait frames are rotated before detection, so image height is the preview
                // width. In the example topCornerWidth = (135 − 0 − 97.2) × 1080 / 1080 ≈ 37 and
                // topCornerHeight = 1920 × (240.6 − 40 − 97.2) / 1920 ≈ 103, giving bottom values
                // 1043 and 1817.
                sheetConfig = new SheetImageConfigure();
                sheetConfig.imageHeight = previewWidth;
                sheetConfig.imageWidth = previewHeight;

                int topCornerWidth = (int) ((correctionBitmapWidth - correctionHeight - halfSquare)
                        * previewHeight / (float) cameraWidth);
                sheetConfig.topCornerWidth = topCornerWidth;

                int topCornerHeight = (int) (previewWidth
                        * (correctionBitmapHeight - correctionWidth - halfSquare) / cameraHeight);
                sheetConfig.topCornerHeight = topCornerHeight;

                int bottomCornerWidth = previewHeight - topCornerWidth;
                sheetConfig.bottomCornerWidth = bottomCornerWidth;

                int bottomCornerHeight = previewWidth - topCornerHeight;
                sheetConfig.bottomCornerHeight = bottomCornerHeight;

                sheetConfig.squarelength = (int) (previewHeight * squareLength / (float) cameraWidth);
                // Percentages use integer division: 194 × 100 / 1080 gives 17.
                sheetConfig.squarelengthPercent = sheetConfig.squarelength * 100 / previewHeight;

                sheetConfig.topCornerWidthPercent = topCornerWidth * 100 / previewHeight;
                sheetConfig.bottomCornerWidthPercent = bottomCornerWidth * 100 / previewHeight;
                sheetConfig.topCornerHeightPercent = topCornerHeight * 100 / previewWidth;
                sheetConfig.bottomCornerHeightPercent = bottomCornerHeight * 100 / previewWidth;
            }

            // Runs last so corrections apply to the finished configuration.
            validateConfig(sheetConfig);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the main thread; a package name different from
            // OmrEvaluatorUtils.getPackageName() finishes the screen.
            String packageName = getApplicationContext().getPackageName();
            String packageName2 = OmrEvaluatorUtils.getPackageName();
            if (!packageName.equals(packageName2)) {
                finish();
            }

            // A null sheetConfig means no canvas was available, so calibration is queued again
            // until one is.
            if (sheetConfig != null) {
                startScanning();
            } else {
                new OverlayCalibrationTask().execute();
            }
        }

        /**
         * Validate corner configuration and fix invalid values.
         */
        public final void validateConfig(SheetImageConfigure sheetImageConfigure) {
            // A top corner under 2 pixels is replaced by a tenth of the square length and its
            // bottom value recomputed from the image size, e.g. squarelength 194 gives 19; any
            // replacement is logged as InvalidConfig.
            boolean invalid = false;
            if (sheetImageConfigure.topCornerHeight < 2) {
                sheetImageConfigure.topCornerHeight = sheetImageConfigure.squarelength / 10;
                sheetImageConfigure.bottomCornerHeight = sheetImageConfigure.imageHeight - sheetImageConfigure.topCornerHeight;
                invalid = true;
            }

            if (sheetImageConfigure.topCornerWidth < 2) {
                sheetImageConfigure.topCornerWidth = sheetImageConfigure.squarelength / 10;
                sheetImageConfigure.bottomCornerWidth = sheetImageConfigure.imageWidth - sheetImageConfigure.topCornerWidth;
                invalid = true;
            }
            if (invalid) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ScanPaperActivity.this);
                firebaseAnalytics.logEvent("InvalidConfig", null);
            }
        }
    }

    /**
     * Shows the scanning alert dialog, creating it on first use.
     */
    public final void showScanningAlert() {
        // Posted so the collector's progress callback can call it; repeated calls show the same
        // dialog instance again.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanningAlertDialog == null) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(self, R.style.Material_Alert_Dialog_1);
                    builder.setTitle(getString(R.string.scanning_alert)).setMessage(getString(R.string.msg_scanning_alert)).setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    scanningAlertDialog = builder.create();
                }
                scanningAlertDialog.show();
            }
        });
    }

    /**
     * Stores a worker's progress and shows the higher of both workers' progress.
     * Once the collector has reported progress, the first bar is shown as full.
     */
    public final void updateProgress(int index, int progress) {
        // Example: with slot 0 at 0, worker 0 at 20 and worker 1 at 10, the first bar shows 20 and
        // the second 0; once slot 0 is positive the first bar reads 100 and the second shows 20.
        progressValues[index + 1] = progress;
        if (progressValues[0] > 0) {
            progressBars[0].setProgress(100);
            progressBars[1].setProgress(progressValues[1] > progressValues[2] ? progressValues[1] : progressValues[2]);
        } else {
            progressBars[1].setProgress(0);
            progressBars[0].setProgress(progressValues[1] > progressValues[2] ? progressValues[1] : progressValues[2]);
        }
    }

    public final void openResultList() {
        // Opens the exam's result list on top of this screen without finishing it.
        Intent resultListIntent = new Intent(self, ResultActivity.class);
        resultListIntent.putExtra("EXAM_ID", examId);
        startActivity(resultListIntent);
    }
}
