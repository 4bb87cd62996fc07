/*
 * Runs the camera screen that scans an answer sheet. It reads the exam, page and mode from the
 * launching intent and loads the sheet template, which decides whether the sheet is framed
 * portrait or landscape. After the camera reports its preview sizes, ConfigureTask draws an
 * alignment guide on a transparent overlay and derives a SheetImageConfigure that maps the
 * on-screen corner markers into image pixels. startScanning then runs two CaptureRunnable threads
 * that grab images, run SheetScanner and ResultProcessor, and post progress and bubble overlays
 * through handler. The shared scanning flag stops both loops, and the result accepted first is
 * handed to CheckedSheetImageActivity through ResultHolder.
 */
package com.alveto.omrevaluator.activities;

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
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.NewScanner.SheetResult;
import com.alveto.omrevaluator.NewScanner.SheetScanner;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Serializables.SheetImageConfigure;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.alveto.omrevaluator.adapters.ResultItem2;
import com.alveto.omrevaluator.customViews.AutofitPreview;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.AnalyticsHelper;
import unnamed.AppUtils;
import unnamed.BitmapScaler;
import unnamed.BubbleBox;
import unnamed.CameraPreviewSource;
import unnamed.CameraSource;
import unnamed.ConfirmCallback;
import unnamed.FrameListener;
import unnamed.FrameRect;
import unnamed.MarkTypeTokens;
import unnamed.MarksCalculator;
import unnamed.ProgressListener;
import unnamed.ResultHolder;
import unnamed.ResultProcessor;
import unnamed.ScanCallbacks;
import unnamed.ScanCounters;
import unnamed.ScanErrorDialog;
import unnamed.ScanErrorState;
import unnamed.ScanInput;
import unnamed.ScanLicense;
import unnamed.TextUtil;

public class ScanPaperActivity extends AppCompatActivity implements ScanCallbacks {

    /**
     * Created in onCreate, so posted work runs on the thread that created the activity; capture
     * threads use it for every view, canvas and dialog update.
     */
    public Handler handler;
    /**
     * Volatile because both capture loops read it while onPause and acceptResult clear it from
     * other threads.
     */
    public volatile boolean scanning;
    public AutofitPreview autofitPreview;
    /**
     * Set in onCameraSizesSelected before ConfigureTask runs; drawFrameGuide reads its width and
     * height to fit the guide to the preview's aspect ratio.
     */
    public android.hardware.Camera.Size previewSize;
    /**
     * Comes from the PAGE_INDEX extra and selects the page whose rows and column widths size the
     * guide; it is passed on to the scanner and to the checked-sheet screen.
     */
    public int pageIndex = 0;
    public ResultProcessor resultProcessor;
    public AlertDialog alertDialog;

    /**
     * Index 0 is bound to scan_progress1 and index 1 to scan_progress0; updateProgress decides
     * what each bar shows.
     */
    public ProgressBar[] progressBars;
    /**
     * Slot 0 holds ResultProcessor progress; slots 1 and 2 hold progress for capture threads 0 and
     * 1.
     */
    public int[] progressCounts;

    /**
     * Kept so that showErrorDialog can skip creating a second dialog while one is still showing.
     */
    public ScanErrorDialog errorDialog;
    public FirebaseAnalytics analytics;
    /**
     * Lets the anonymous listeners and inner classes refer to the activity without qualifying
     * this.
     */
    public ScanPaperActivity self = this;
    public ProgressBar extraProgressBar;
    public boolean resumed;
    /**
     * Starts from the scan_resolution_high preference; onCameraSizesSelected can force it off.
     * When it is on, results are only accumulated by ResultProcessor until one exists, and then
     * thread 0 captures a full image.
     */
    public boolean highResolution = false;
    public boolean markWithPen = false;
    public TextView topLabel, rightLabel;
    /**
     * True when the template's column count exceeds 1.2 times its row count; it picks the rotation
     * in scanSheet, the overlay mapping and the imageConfig branch.
     */
    public boolean landscape = false;
    public SurfaceView overlayView;
    public SurfaceHolder overlayHolder;
    public SheetTemplate2 template;
    /**
     * Built by drawFrameGuide and reused by frameListener to redraw the corner markers and to
     * place detected bubbles.
     */
    public FrameRect layoutRect;
    public ExamId examId;
    /**
     * From the SCAN_KEY extra; when true, openCheckedSheet passes it on and forwards the activity
     * result.
     */
    public boolean scanKey = false;
    public CameraSource cameraController = null;
    public SharedPreferences preferences;
    /**
     * Stays null until drawFrameGuide manages to draw, and ConfigureTask keeps rerunning until it
     * is set, so scanSheet never receives a null configuration.
     */
    public SheetImageConfigure imageConfig;
    public boolean scanSound;
    /**
     * Set when scanning starts; for the first 4000 ms after that, frameListener does not show
     * error dialogs.
     */
    public long lastScanTime = 0;

    /**
     * Does its work through handler.post, so the overlay canvas and dialogs are touched only on
     * the handler's thread, whichever thread the scanner calls it from.
     */
    public FrameListener frameListener = new FrameListener() {
        @Override
        public void onFrameProcessed(ArrayList<BubbleBox> bubbleBoxList) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // lockCanvas returns null while the overlay surface is not ready; drawing is
                    // then skipped, but the error checks below still run.
                    Canvas canvas = overlayHolder.lockCanvas();
                    if (canvas != null) {
                        // Clears the previous frame, lays a faint white wash (alpha 40), redraws
                        // the corner guides and then outlines each detected bubble in green.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.drawARGB(40, 255, 255, 255);
                        drawCorners(canvas, layoutRect.markerX, layoutRect.markerY, layoutRect.markerSize);
                        for (BubbleBox bubbleBox : bubbleBoxList) {
                            drawDetectedBubble(canvas, bubbleBox, layoutRect);
                        }
                        overlayHolder.unlockCanvasAndPost(canvas);
                    }

                    // While either error count stays above 15, every callback cuts the threshold
                    // by 30 percent, so the cuts compound: for example 0.3, then 0.21, then 0.147.
                    if (ScanErrorState.frameErrorCount > 15 || ScanErrorState.sheetErrorCount > 15) {
                        ScanErrorState.threshold *= 0.7;
                    }
                    // Inside the grace period counts keep growing, but no dialog is shown yet.
                    if (System.currentTimeMillis() - lastScanTime <= 4000) {
                        return;
                    }
                    // Only one dialog per callback, checked in order: sheet errors above 20, then
                    // frame errors above 20, then detection errors above 10. The counter that
                    // fired is reset, and the first two cases also restore the threshold to 0.3.
                    if (ScanErrorState.sheetErrorCount > 20) {
                        ScanErrorState.sheetErrorCount = 0;
                        ScanErrorState.threshold = 0.3;
                        showErrorDialog(R.string.error_scanning_3);
                        FirebaseAnalytics.getInstance(self).a("ERROR3", null);
                    } else if (ScanErrorState.frameErrorCount > 20) {
                        ScanErrorState.frameErrorCount = 0;
                        ScanErrorState.threshold = 0.3;
                        // ScanCounters.count above 1 selects message 2 over message 1 for the same
                        // frame-error condition.
                        if (ScanCounters.count > 1) {
                            showErrorDialog(R.string.error_scanning_2);
                            FirebaseAnalytics.getInstance(self).a("ERROR2", null);
                        } else {
                            showErrorDialog(R.string.error_scanning_1);
                            FirebaseAnalytics.getInstance(self).a("ERROR1", null);
                        }
                    } else if (ScanErrorState.detectionErrorCount > 10) {
                        ScanErrorState.detectionErrorCount = 0;
                        showErrorDialog(R.string.error_scanning_4);
                        FirebaseAnalytics.getInstance(self).a("ERROR4", null);
                    }

                }
            });

        }
    };

    /**
     * Captures one image, orients and optionally downsizes it, scans it and returns a result only
     * when the caller should stop looping. It returns null when there is no image and, in
     * high-resolution mode, after a frame has been passed to ResultProcessor. An unprocessed
     * result comes back only from the full-image path of thread 0.
     */
    public final SheetResult scanSheet(ProgressListener progressListener, FrameListener frameListener, int cameraIndex) throws IOException {
        SheetResult result = null;
        boolean isDocument = false;
        byte[] image = null;
        // The full-image path is taken only in high-resolution mode, only by camera index 0, and
        // only after ResultProcessor already holds a result; every other call uses a preview
        // frame.
        if (highResolution && resultProcessor.getResultCount() > 0 && cameraIndex == 0) {
            image = cameraController.getImage();
            isDocument = true;
        } else {
            image = cameraController.getFrame();
        }
        progressListener.onProgress(10);
        // A null image yields a null result, and CaptureRunnable.run then simply tries again.
        if (image == null)
            return result;
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        // Landscape expects a wider-than-tall bitmap and portrait a taller-than-wide one; anything
        // else, including a square bitmap, is rotated 90 degrees and the unrotated copy is
        // recycled.
        if ((landscape && bitmap.getWidth() > bitmap.getHeight()) || (!landscape && bitmap.getWidth() < bitmap.getHeight())) {
            // Already in the expected orientation
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap tempbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = tempbmp;
        }

        if (isDocument) {
            // Full images whose shorter side is above 1600 are scaled so that side becomes 1500: a
            // 3000 by 4000 image uses factor 0.5 and becomes 1500 by 2000, while a shorter side of
            // exactly 1600 is left alone.
            int thumbSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            if (thumbSize > 1600) {
                bitmap = BitmapScaler.scale(bitmap, (float) (1500.0 / (double) thumbSize));
            }
        }
        progressListener.onProgress(20);
        // A size mismatch against imageConfig is only logged to analytics; scanning continues with
        // the same configuration.
        checkCameraSize(bitmap, imageConfig);
        ScanInput scanInput = new ScanInput(bitmap, imageConfig, template);

        result = new SheetScanner().scan(scanInput, new ScanErrorState(), progressListener, frameListener, isDocument, markWithPen, pageIndex);

        // A full-image result skips ResultProcessor and is returned as is.
        if (highResolution && isDocument) {
            return result;
        }
        result = resultProcessor.process(result);

        // Preview frames are processed in both modes, but in high-resolution mode the processed
        // result is discarded so the loop keeps capturing until the full-image path produces one.
        return highResolution ? null : result;
    }

    /**
     * Compares the oriented bitmap with the dimensions that drawFrameGuide stored, which in
     * portrait are the preview dimensions swapped.
     */
    public final void checkCameraSize(Bitmap b, SheetImageConfigure config) {
        if (b.getHeight() != config.imageHeight || b.getWidth() != config.imageWidth) {
            FirebaseAnalytics.getInstance(this).a("InvalidCamera", null);
        }
    }


    /**
     * Maps a bubble from scanned-image coordinates onto the overlay. Here originX ends up holding
     * the vertical overlay coordinate and originY the horizontal one before scaling; they are
     * passed to drawGreenMarker in swapped order to match.
     */
    public final void drawDetectedBubble(Canvas canvas, BubbleBox bubbleBox, FrameRect frameRect) {
        double scaleFactor;
        int originY;
        int originX;
        // rightLabel is hidden only in portrait. There the image y axis is scaled by frame height
        // over image height and becomes the overlay vertical axis.
        if (rightLabel.getVisibility() == View.GONE) {
            scaleFactor = (1.0 * frameRect.height) / bubbleBox.imageHeight;
            originX = (int) (scaleFactor * bubbleBox.y) + frameRect.top;
            originY = bubbleBox.x;
        } else {

            // In landscape the image is rotated back: x scaled by frame height over image width
            // gives the vertical position, and image height minus y gives the horizontal one.
            scaleFactor = (1.0 * frameRect.height) / bubbleBox.imageWidth;
            originX = (int) (scaleFactor * bubbleBox.x) + frameRect.top;
            originY = bubbleBox.imageHeight - bubbleBox.y;
        }

        // For example, with a scale of 2, bubble x 100, y 50 and size 10 in portrait, and frame
        // left 30 and top 20, the green square is centred at (230, 120) with side 20.
        drawGreenMarker(canvas, (int) (originY * scaleFactor) + frameRect.left, originX, (int) (scaleFactor * bubbleBox.size));
    }

    /**
     * Places four markers symmetrically, at (x, y), (width - x, y), (x, height - y) and (width -
     * x, height - y). Each spot is cleared first so the marker squares show the preview without
     * the white wash.
     */
    public final void drawCorners(Canvas canvas, float bmarkx, float bmarky, int size) {
        int bmarkx2 = (int) bmarkx;
        int bmarky2 = (int) bmarky;
        clearMarker(canvas, bmarkx2, bmarky2, size);
        clearMarker(canvas, (int) (canvas.getWidth() - bmarkx), bmarky2, size);
        clearMarker(canvas, bmarkx2, (int) (canvas.getHeight() - bmarky), size);
        clearMarker(canvas, (int) (canvas.getWidth() - bmarkx), (int) (canvas.getHeight() - bmarky), size);

        drawBlueMarker(canvas, bmarkx2, bmarky2, size);
        drawBlueMarker(canvas, (int) (canvas.getWidth() - bmarkx), bmarky2, size);
        drawBlueMarker(canvas, bmarkx2, (int) (canvas.getHeight() - bmarky), size);
        drawBlueMarker(canvas, (int) (canvas.getWidth() - bmarkx), (int) (canvas.getHeight() - bmarky), size);
    }

    /**
     * Strokes a square outline centred on the point; odd sizes round down, so a size of 25 gives a
     * half side of 12 and a 24-pixel square.
     */
    public final void drawBlueMarker(Canvas canvas, int originX, int originY, int square_length) {
        Paint p = new Paint();
        p.setColor(Color.argb(255, 0, 0, 255));
        p.setStrokeWidth(3);
        p.setStyle(Paint.Style.STROKE);
        int semi_square_length = square_length / 2;
        canvas.drawRect(originX - semi_square_length, originY - semi_square_length, originX + semi_square_length, originY + semi_square_length, p);

    }

    /**
     * Same geometry as drawBlueMarker but green; used for detected bubbles.
     */
    public final void drawGreenMarker(Canvas canvas, int originX, int originY, int square_length) {
        Paint p = new Paint();
        p.setColor(Color.argb(255, 0, 255, 0));
        p.setStrokeWidth(3);
        p.setStyle(Paint.Style.STROKE);
        int semi_square_length = square_length / 2;
        canvas.drawRect(originX - semi_square_length, originY - semi_square_length, originX + semi_square_length, originY + semi_square_length, p);

    }

    /**
     * The CLEAR transfer mode makes the filled square fully transparent whatever the paint colour,
     * which punches a hole in the overlay's white wash.
     */
    public final void clearMarker(Canvas canvas, int originX, int originY, int square_length) {
        Paint bluePaint = new Paint();
        bluePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        bluePaint.setColor(Color.argb(0, 255, 255, 255));
        bluePaint.setStyle(Paint.Style.FILL);
        int semi_square_length = square_length / 2;
        canvas.drawRect(originX - semi_square_length, originY - semi_square_length, originX + semi_square_length, originY + semi_square_length, bluePaint);

    }

    public final void openCheckedSheet(SheetResult result) {

        // Hands the marked answers, sections and exam set to the next screen through static
        // ResultHolder fields rather than intent extras; the checked bitmap was already stored
        // there by acceptResult.
        ResultHolder.resultItem = new ResultItem2(result.getMarkedAnswers(), template.getSectionsInSubject(), result.getExamSet());
        ResultHolder.sheetDimension = result.getSheetDimension();

        Intent intent = new Intent(self, CheckedSheetImageActivity.class);
        intent.putExtra("ROLL_NUMBER", result.getRollNumber());
        intent.putExtra("EXAM_ID", examId);
        intent.putExtra("PAGE_INDEX", pageIndex);
        // For a key scan, FLAG_ACTIVITY_FORWARD_RESULT makes the next activity's result go to this
        // activity's caller, because this screen finishes right after starting it.
        if (scanKey) {
            intent.putExtra("SCAN_KEY", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }

        self.startActivity(intent);
        self.finish();
    }

    public final void openInstructions() {
        Intent intent = new Intent(self, InstructionsActivity.class);
        startActivity(intent);
    }

    /**
     * Unlike openInstructions, this finishes the scan screen, so scanning starts fresh when the
     * user comes back from settings.
     */
    public final void openScanSettings() {
        Intent intent = new Intent(self, ScanSettingsActivity.class);
        intent.putExtra("EXAM_ID", examId);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the stored trial start date for this version code and reports whether the period has
     * not yet passed. If nothing is stored, the default is today's date in encrypted form, so the
     * trial counts as starting today; this method does not write that default back.
     */
    public final boolean isTrialActive(int trialPeriodInDays, SharedPreferences preferences, int versionCode, String androidId) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = new Date();
            boolean isTrialRunning;
            Date startTrialDate;

            // The stored value is decrypted with the device ANDROID_ID and parsed as yyyy-MM-dd,
            // which gives midnight of the start day.
            String startDateStr = TextUtil.decrypt(preferences.getString(MarkTypeTokens.TRIAL_KEY + versionCode, TextUtil.encrypt(format.format(currentDate), androidId)), androidId);
            startTrialDate = format.parse(startDateStr);

            Calendar c = Calendar.getInstance();
            c.setTime(startTrialDate);
            //check if trial period is over
            c.add(Calendar.DATE, trialPeriodInDays);
            Date trialEndDate = c.getTime();
            // The trial stays active until the current time passes midnight of the start day plus
            // trialPeriodInDays; with 20 days that is midnight twenty days after the start day.
            isTrialRunning = !(new Date().after(trialEndDate));
            return isTrialRunning;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a value that cannot be decrypted or parsed, counts as an
            // expired trial.
            return false;
        }

    }

    /**
     * Loads the template and sets up the labels and the toolbar.
     *
     * @return always true
     */

    public final boolean updateHeaderLabels() {
        // Without an exam id, template stays null and the labels keep their layout defaults.
        if (examId != null) {
            TemplateRepository templateDB;
            templateDB = TemplateRepository.getInstance(self);
            template = templateDB.getTemplateJson(examId).getSheetTemplate();
            int rows = template.getRows(pageIndex);
            // Columns are the summed bubble column widths plus one. For example, 30 rows with
            // widths summing to 39 give 40 columns, which is above 36, so the landscape label and
            // mode are chosen.
            int cols = MarksCalculator.sum(template.getColumnWidthInBubbles(pageIndex)) + 1;
            if (cols > 1.2 * rows) {
                rightLabel.setVisibility(View.VISIBLE);
                topLabel.setVisibility(View.GONE);
                landscape = true;
            } else {
                rightLabel.setVisibility(View.GONE);
                topLabel.setVisibility(View.VISIBLE);
                landscape = false;
            }


            //Set toolbar info.
            if (g() != null) {
                g().x(examId.getExamName());
                g().w(examId.getClassName());
            }

            // For multi-page templates the page label shows the page string followed by a
            // one-based position, for example 2/3 when pageIndex is 1 of three layouts.
            if (template.getPageLayouts().length > 1) {
                TextView pageTextView = findViewById(R.id.textView_page);
                pageTextView.setVisibility(View.VISIBLE);
                pageTextView.setText(getString(R.string.page) + " " + (pageIndex + 1) + "/" + template.getPageLayouts().length);
            } else {
                findViewById(R.id.textView_page).setVisibility(View.GONE);
            }

        }


        return true;


    }

    public void startScanning() {
        // The licensing checks run unless the launcher explicitly passed START_SCAN false.
        if (getIntent().getBooleanExtra("START_SCAN", true)) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // 999 is used as the version code when the package lookup fails; the checks below then
            // compare against that value.
            int versionCode = 999;
            try {
                versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

            // The trial period used here is 20 days.
            if (!isTrialActive(20, preferences, versionCode, androidId)) {
                finish();
            }

            if (versionCode != AppUtils.getExpectedVersionCode()) {
                finish();
            }
        }

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // A stored SCAN_MODE time later than the current clock makes the activity finish.
        long lastScanTime = preferences.getLong("SCAN_MODE", 0);
        if (lastScanTime > System.currentTimeMillis()) {
            finish();
        }

        this.lastScanTime = System.currentTimeMillis();
        getSharedPreferences("MyPref", MODE_PRIVATE)
                .edit()
                .putLong("SCAN_MODE", this.lastScanTime);
        // Capture threads start only when a template was loaded by updateHeaderLabels.
        if (template != null) {
            scanning = true;
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            int versionCode = 999;
            try {
                versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
            AppUtils.updateTrialState(sharedPreferences, androidId, versionCode);
            if (!ScanLicense.isValid()) {
                finish();
            }
            // Error counters and threshold are reset before the new pair of threads starts, so
            // counts from an earlier session do not trigger dialogs.
            ScanErrorState.reset();
            // Two runnables with camera indices 0 and 1 run on separate threads and share the
            // camera controller, the scanning flag and resultProcessor.
            CaptureRunnable captureRunnable1 = new CaptureRunnable().setCameraIndex(0);
            CaptureRunnable captureRunnable2 = new CaptureRunnable().setCameraIndex(1);

            new Thread(captureRunnable1).start();
            new Thread(captureRunnable2).start();
        }
    }

    // Keeps the checked bitmap when the result may be shown
    public final synchronized boolean acceptResult(SheetResult sheetResult) {

        // Rejects results that arrive after onPause, after another thread already won, or when the
        // loop ended without a result.
        if (!resumed || !scanning || sheetResult == null) {
            return false;
        }
        // Cleared before the bitmap check, so a result without a bitmap still stops both loops and
        // the caller then finishes the activity.
        scanning = false;
        Bitmap bitmap = sheetResult.getCheckedBitmap();
        if (bitmap == null) {
            return false;
        }
        ResultHolder.checkedBitmap = sheetResult.getCheckedBitmap();
        return true;
    }

    public final void showErrorDialog(int resource) {

        // Prevents stacking dialogs when several frame callbacks exceed the limits in a row.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }

        // Confirming opens the contact screen and closes the scanner.
        ConfirmCallback callbackAction = new ConfirmCallback() {
            @Override
            public void onConfirm(Object o) {
                Intent helpIntent = new Intent(self, ContactUsActivity.class);
                startActivity(helpIntent);
                self.finish();
            }
        };

        errorDialog = new ScanErrorDialog(self, callbackAction, resource);
        errorDialog.show();
    }

    public final void showScanAlertDialog() {
        // Posted through handler so the dialog is built and shown on the handler's thread; the
        // dialog is created once and reused on later calls.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (alertDialog == null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(self, R.style.DialogAlert)
                            .setTitle(getString(R.string.title_scan_alert))
                            .setMessage(getString(R.string.scan_alert))
                            .setPositiveButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog = alertDialogBuilder.create();
                }
                alertDialog.show();
            }
        });
    }

    public final void showInstructionDialog(String instruction) {
        // Not cancelable, so only the positive button dismisses it, and pressing it turns off
        // show_scan_instruction for later launches.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(self, R.style.DialogAlert)
                .setTitle(getString(R.string.title_scan_instruction))
                .setMessage(instruction)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_got_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes the flag synchronously before the dialog is dismissed.
                        getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE)
                                .edit()
                                .putBoolean("show_scan_instruction", false)
                                .commit();
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onCameraSizesSelected(android.hardware.Camera.Size cameraSize1, android.hardware.Camera.Size cameraSize2) {
        // A missing second size, or a first size whose shorter side is above 900, turns high
        // resolution off. For example, 1280 by 720 keeps the preference, while 1920 by 1080 forces
        // it off.
        previewSize = cameraSize1;
        if (cameraSize2 == null)
            highResolution = false;
        if (Math.min(cameraSize1.height, cameraSize1.width) > 900) {
            highResolution = false;
        }
        // A preview reported taller than wide is logged together with the device id.
        if (cameraSize1.height > cameraSize1.width) {
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            AnalyticsHelper.logEvent(analytics, "CAMERA_FRAME_ERROR", androidId);
        }
        // The overlay guide and imageConfig depend on previewSize, so they are configured only
        // after this callback.
        new ConfigureTask().execute();
    }

    @Override
    public boolean m() {
        finish();
        return true;
    }

    public final void updateProgress(int index, int progressPercent) {

        // Camera index 0 writes slot 1 and index 1 writes slot 2.
        progressCounts[index + 1] = progressPercent;
        // Before ResultProcessor reports progress, bar 0 shows the faster camera and bar 1 stays
        // empty; afterwards bar 0 is full and bar 1 shows the faster camera. For example, counts
        // {0, 40, 20} show 40 and 0, and counts {5, 40, 20} show 100 and 40.
        if (progressCounts[0] > 0) {
            progressBars[0].setProgress(100);
            progressBars[1].setProgress(progressCounts[1] > progressCounts[2] ? progressCounts[1] : progressCounts[2]);
        } else {
            progressBars[1].setProgress(0);
            progressBars[0].setProgress(progressCounts[1] > progressCounts[2] ? progressCounts[1] : progressCounts[2]);
        }

    }

    public final void openResultActivity() {
        Intent intent = new Intent(self, ResultActivity.class);
        intent.putExtra("EXAM_ID", examId);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_paper);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        analytics = FirebaseAnalytics.getInstance(this);

        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
        scanKey = getIntent().getBooleanExtra("SCAN_KEY", false);
        pageIndex = getIntent().getIntExtra("PAGE_INDEX", 0);
        autofitPreview = findViewById(R.id.surfaceView);
        progressBars = new ProgressBar[2];
        progressCounts = new int[3];
        progressBars[0] = (ProgressBar) findViewById(R.id.scan_progress1);
        progressBars[1] = (ProgressBar) findViewById(R.id.scan_progress0);
        extraProgressBar = (ProgressBar) findViewById(R.id.scan_progress3);
        topLabel = findViewById(R.id.top_label_top);
        rightLabel = findViewById(R.id.top_label_right);

        handler = new Handler();

        // Must run before the camera source is created below, because that step reads template,
        // which this call loads.
        updateHeaderLabels();

        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        scanSound = preferences.getBoolean("scan_sound", true);
        highResolution = preferences.getBoolean("scan_resolution_high", false);
        markWithPen = preferences.getBoolean("option_mark_with_pen", true);

        // The instruction text depends on the local hour: hours 7 to 18 inclusive, that is 07:00
        // to 18:59, use scan_instruction_2, and all other hours use scan_instruction.
        if (preferences.getBoolean("show_scan_instruction", true)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH");
            int hour = Integer.parseInt(sdf.format(Calendar.getInstance().getTime()));
            String instruction;
            if (hour >= 7 && hour <= 18) {
                instruction = getString(R.string.scan_instruction_2);
            } else {
                instruction = getString(R.string.scan_instruction);
            }
            showInstructionDialog(instruction);
        }

        // Same column count as in updateHeaderLabels (summed widths plus one), passed to the
        // camera source together with the resolution choice.
        int densityColumns = MarksCalculator.sum(template.getColumnWidthInBubbles(pageIndex)) + 1;
        cameraController = new CameraPreviewSource(autofitPreview, this, highResolution, densityColumns);

        overlayView = findViewById(R.id.overlayView);
        // Keeps the overlay surface above the camera preview with a transparent background, so
        // only the drawn wash and markers cover the preview.
        overlayView.setZOrderOnTop(true);
        overlayView.setBackgroundColor(Color.argb(0, 255, 255, 255));
        overlayHolder = overlayView.getHolder();

        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraController.focus();
            }
        });
        // ResultProcessor progress goes into slot 0 for updateProgress; the scan alert is shown at
        // 5 and at every multiple of 3 above it (6, 9, 12 and so on).
        resultProcessor = new ResultProcessor(new ProgressListener() {
            @Override
            public void onProgress(int percent) {
                progressCounts[0] = percent;
                if (percent == 5 || (percent > 5 && percent % 3 == 0)) {
                    showScanAlertDialog();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_paper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_help:
                openInstructions();
                return true;
            case R.id.action_settings:
                openScanSettings();
                return true;
            case R.id.action_view_result:
                openResultActivity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both flags ends the capture loops and makes acceptResult reject late results;
        // the activity then finishes rather than resuming later.
        resumed = false;
        scanning = false;
        if (cameraController != null) {
            cameraController.stop();
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppUtils.isValid(self)) {
            finish();
        }
        // acceptResult accepts results only while this flag is set.
        resumed = true;

    }

    /**
     * Draws the frame guide in the background and computes imageConfig from it; onPostExecute
     * repeats the task until imageConfig exists and then starts scanning.
     */
    public class ConfigureTask extends AsyncTask<Void, Void, Void> {

        public ConfigureTask() {
        }

        @Override
        public Void doInBackground(Void... params) {
            cameraController.focus();
            // The transparent format is set before locking the canvas so the cleared areas show
            // the preview underneath.
            overlayHolder.setFormat(PixelFormat.TRANSPARENT);
            Canvas canvas = overlayHolder.lockCanvas();
            if (canvas != null) {

                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawARGB(40, 255, 255, 255);
                drawFrameGuide(canvas, previewSize.width, previewSize.height);
                overlayHolder.unlockCanvasAndPost(canvas);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (!getApplicationContext().getPackageName().equals(AppUtils.getExpectedPackageName())) {
                finish();
            }
            // imageConfig stays null when lockCanvas returned null, for example before the overlay
            // surface exists, so the task is queued again.
            if (imageConfig == null) {
                new ConfigureTask().execute();
            } else {
                startScanning();
            }
        }

        /**
         * Fits the preview aspect ratio inside the canvas, then fits the sheet's row and column
         * ratio inside that with a margin, and converts the marker positions into image pixels.
         * Here guideWidth is the vertical extent and guideHeight the horizontal one.
         */
        public final void drawFrameGuide(Canvas canvas, int imgWidth, int imgHeight) {
            // 21 by 13 is used as the default ratio when no template was loaded.
            float length_guide = 21;
            float breadth_guide = 13;
            if (template != null) {
                length_guide = template.getRows(pageIndex);
                breadth_guide = MarksCalculator.sum(template.getColumnWidthInBubbles(pageIndex)) + 1;
                if (landscape) {
                    length_guide = breadth_guide;
                    breadth_guide = template.getRows(pageIndex);
                }
            }
            int marginLeft, marginTop;
            int guideWidth = canvas.getHeight();
            int guideHeight = canvas.getWidth();
            // For example, on a 1080 by 1920 canvas with a 1280 by 720 preview the ratios match,
            // so guideWidth stays 1920, guideHeight becomes 1080 and both margins are 0.
            if ((guideWidth / (float) guideHeight) > (imgWidth / (float) imgHeight)) {
                guideWidth = guideHeight * imgWidth / imgHeight;
            } else {
                guideHeight = guideWidth * imgHeight / imgWidth;
            }
            Paint p = new Paint();
            p.setColor(Color.argb(255, 0, 0, 255));
            p.setStrokeWidth(2);
            p.setStyle(Paint.Style.STROKE);

            marginLeft = (canvas.getWidth() - guideHeight) / 2;
            marginTop = (canvas.getHeight() - guideWidth) / 2;
            canvas.drawRect(marginLeft, marginTop, canvas.getWidth() - marginLeft, canvas.getHeight() - marginTop, p);

            // Continuing the example, smallest is 1080, so the corner margin is 270 and the sheet
            // area starts at 1650 by 810.
            float smallest = guideWidth > guideHeight ? guideHeight : guideWidth;
            int cornerMargin = (int) (25 * smallest / 100f);
            float sheetWidth = guideWidth - cornerMargin;
            float sheetHeight = guideHeight - cornerMargin;

            // With the default 21 by 13 ratio, 1650/810 is larger than 21/13, so sheetWidth
            // shrinks to 21*810/13, about 1308.5. That gives markerX 135, markerY about 305.8 and
            // a marker length of 194.4, with size 194.
            if ((sheetWidth / sheetHeight) > (length_guide / breadth_guide)) {
                sheetWidth = length_guide * sheetHeight / breadth_guide;
            } else {
                sheetHeight = breadth_guide * sheetWidth / length_guide;
            }
            float markerX = (canvas.getWidth() - sheetHeight) / 2f;
            float markerY = (canvas.getHeight() - sheetWidth) / 2f;

            //Mark corners on sheet
            float markerLength = smallest * 18 / 100f;
            int markerSize = (int) markerLength;
            drawCorners(canvas, markerX, markerY, markerSize);
            layoutRect = new FrameRect(marginLeft, marginTop, guideHeight, guideWidth, (int) markerX, (int) markerY, markerSize);
            // In landscape the vertical marker offset maps to image width and the horizontal
            // offset to image height, with the preview dimensions used unchanged.
            if (landscape) {
                imageConfig = new SheetImageConfigure();
                imageConfig.imageHeight = imgHeight;
                imageConfig.imageWidth = imgWidth;

                // Offsets are measured from the guide edge to the marker's outer edge (centre
                // minus half the marker length) and scaled into image pixels.
                imageConfig.topCornerWidth = (int) (imgWidth * (markerY - marginTop - markerLength / 2f) / guideWidth);
                imageConfig.topCornerHeight = (int) (imgHeight * (markerX - marginLeft - markerLength / 2f) / guideHeight);
                imageConfig.bottomCornerWidth = imgWidth - imageConfig.topCornerWidth;
                imageConfig.bottomCornerHeight = imgHeight - imageConfig.topCornerHeight;
                imageConfig.squarelength = (int) (markerLength * imgHeight / guideHeight);

                imageConfig.squarelengthPercent = imageConfig.squarelength * 100 / imgWidth;
                imageConfig.topCornerWidthPercent = imageConfig.topCornerWidth * 100 / imgWidth;
                imageConfig.bottomCornerWidthPercent = imageConfig.bottomCornerWidth * 100 / imgWidth;
                imageConfig.topCornerHeightPercent = imageConfig.topCornerHeight * 100 / imgHeight;
                imageConfig.bottomCornerHeightPercent = imageConfig.bottomCornerHeight * 100 / imgHeight;
            } else {
                // Portrait stores the image dimensions swapped, to match the bitmap that scanSheet
                // rotates into portrait.
                imageConfig = new SheetImageConfigure();
                imageConfig.imageHeight = imgWidth;
                imageConfig.imageWidth = imgHeight;

                // Continuing the example, topCornerWidth is (135 - 97.2)*720/1080, which is 25,
                // and topCornerHeight is 1280*(305.8 - 97.2)/1920, which is 139. The bottoms are
                // then 720 - 25 = 695 and 1280 - 139 = 1141.
                imageConfig.topCornerWidth = (int) ((markerX - marginLeft - markerLength / 2f) * imgHeight / guideHeight);
                imageConfig.topCornerHeight = (int) (imgWidth * (markerY - marginTop - markerLength / 2f) / guideWidth);
                imageConfig.bottomCornerWidth = imgHeight - imageConfig.topCornerWidth;
                imageConfig.bottomCornerHeight = imgWidth - imageConfig.topCornerHeight;
                // squarelength is 194.4*720/1080, which is 129. The integer percents that follow
                // give 17 for the square length, 3 for the top corner width and 10 for the top
                // corner height.
                imageConfig.squarelength = (int) (markerLength * imgHeight / guideHeight);

                imageConfig.squarelengthPercent = imageConfig.squarelength * 100 / imgHeight;
                imageConfig.topCornerWidthPercent = imageConfig.topCornerWidth * 100 / imgHeight;
                imageConfig.bottomCornerWidthPercent = imageConfig.bottomCornerWidth * 100 / imgHeight;
                imageConfig.topCornerHeightPercent = imageConfig.topCornerHeight * 100 / imgWidth;
                imageConfig.bottomCornerHeightPercent = imageConfig.bottomCornerHeight * 100 / imgWidth;
            }
            // Runs on both branches, so near-zero offsets from a tight guide never reach the
            // scanner.
            fixCornerSizes(imageConfig);

        }

        // Replaces corner offsets that are too small and reports the invalid config
        public final void fixCornerSizes(SheetImageConfigure config) {
            boolean reportError = false;
            // An offset below 2 pixels is replaced by a tenth of the marker square and the
            // matching bottom offset is recomputed; for example, a squarelength of 129 gives 12
            // and a bottom of imageHeight minus 12.
            if (config.topCornerHeight < 2) {
                config.topCornerHeight = config.squarelength / 10;
                config.bottomCornerHeight = config.imageHeight - config.topCornerHeight;
                reportError = true;
            }
            if (config.topCornerWidth < 2) {
                config.topCornerWidth = config.squarelength / 10;
                config.bottomCornerWidth = config.imageWidth - config.topCornerWidth;
                reportError = true;
            }
            // Logs one event even when both axes were corrected.
            if (reportError) {
                FirebaseAnalytics.getInstance(self).a("InvalidConfig", null);
            }

        }

    }

    /**
     * Loops on one camera index until scanSheet returns a result or scanning is cleared, then
     * either opens the result or finishes the activity.
     */
    public class CaptureRunnable implements Runnable {

        /**
         * Stays null while capturing; a non-null value ends the loop and is what finishCapture
         * opens.
         */
        public SheetResult scanResult = null;
        public ProgressListener progressListener;
        /**
         * Selects both the capture path in scanSheet and which progress slot and bar this thread
         * updates.
         */
        public int cameraIndex = 0;

        public CaptureRunnable setCameraIndex(int index) {
            cameraIndex = index;
            return this;
        }

        public CaptureRunnable() {
            progressListener = new ProgressListener() {
                @Override
                public void onProgress(int progressPercent) {
                    postProgress(progressPercent);
                }
            };
        }


        /**
         * Progress comes from the scanning thread, so it is posted to handler before touching the
         * progress bars.
         */
        public final void postProgress(int percent) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateProgress(cameraIndex, percent);
                }
            });
        }

        @Override
        public void run() {
            // Rechecks scanning each pass, so onPause or another thread's acceptResult stops this
            // loop after the current scan.
            while (scanResult == null && scanning) {
                try {
                    postProgress(5);
                    // This if statement is used to avoid second thread from processing this section
                    if (highResolution && resultProcessor.getResultCount() > 0 && cameraIndex == 1) {
                        return;
                    }
                    scanResult = scanSheet(progressListener, frameListener, cameraIndex);
                } catch (IOException e) {
                    // A failed capture is logged and the loop tries again while scanning is still
                    // set.
                    e.printStackTrace();
                }
            }

            // A stopped scan or a rejected result finishes the screen; acceptResult is
            // synchronized, so only one thread can win.
            if (!scanning || !acceptResult(scanResult)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        self.finish();
                    }
                });
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishCapture();
                }
            });

        }

        public final void finishCapture() {
            if (scanResult != null) {
                // Stops the camera before leaving, then resets this thread's bar.
                if (cameraController != null) {
                    cameraController.stop();
                }
                progressBars[cameraIndex].setProgress(0);
                if (scanSound) {
                    // Each player releases itself when the shutter sound completes.
                    MediaPlayer mp = MediaPlayer.create(self, R.raw.camera_shutter_click_01);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                }
                openCheckedSheet(scanResult);
            }
        }
    }
}
