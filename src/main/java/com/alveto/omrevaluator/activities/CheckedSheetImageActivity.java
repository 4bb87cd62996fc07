/*
 * Shows the checked result of a scanned answer sheet page, with detected answers drawn over the
 * captured images, and lets the user save, edit, cancel, submit an answer key or go on to the next
 * page. The page's data arrives through the static ResultHolder and, for multi-page templates,
 * through MultiPageScanData, which collects earlier pages; onCreate merges these into one
 * ResultDataJsonModel, and updateViews renders it. Saving goes through trySaveResult, which checks
 * the exam set, storage permission and any existing result before saveResult writes images and the
 * result and returns to scanning page 0. An optional auto-save countdown ends in trySaveResult
 * unless a tap has first called stopAutoSave. Edits return through onActivityResult and are shown
 * again by updateViews.
 */
package com.alveto.omrevaluator.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.ResultRepository;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.ResultDataJsonModel;
import com.alveto.omrevaluator.DataBaseUtil.SheetImageModel;
import com.alveto.omrevaluator.DataBaseUtil.StudentDataModel;
import com.alveto.omrevaluator.DataBaseUtil.TemplateDataJsonModel;
import com.alveto.omrevaluator.NewScanner.AnswerValue2;
import com.alveto.omrevaluator.NewScanner.ImageManipulator;
import com.alveto.omrevaluator.NewScanner.SheetDimension;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.activities.Services.ScanSyncService;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.alveto.omrevaluator.adapters.ResultItem2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BitmapScaler;
import unnamed.AnalyticsHelper;
import unnamed.EditResultData;
import unnamed.MultiPageScanData;
import unnamed.AppUtils;
import unnamed.ResultHolder;
import unnamed.PermissionRequester;
import unnamed.ProgressBarAnimation;
import unnamed.ScanCounters;
import unnamed.MarksCalculator;
import unnamed.ScanErrorState;
import unnamed.PermissionStatus;
import unnamed.AnswerFormatter;

public class CheckedSheetImageActivity extends AppCompatActivity {
    /**
     * Request code passed to startActivityForResult in openEditResult and matched in
     * onActivityResult to pick out the edit screen's reply.
     */
    public static int editRequestCode = 5;
    public TextView rollNoText;
    public TextView marksText;
    public TextView examSetText;
    public ImageButton scanErrorButton;
    public LinearLayout marksInSubjectLayout;
    public LinearLayout saveSheetLayout;
    public LinearLayout nextLayout;
    public LinearLayout rollNoLayout;
    public LinearLayout scanNextLayout;
    public LinearLayout imagesLayout;
    public SharedPreferences prefs;
    public String androidId = "";
    public FirebaseAnalytics analytics;
    public SharedPreferences.Editor prefsEditor;
    public int examSetCount;
    /**
     * Parallel to bitmaps: entry i holds the sheet geometry for page i, with earlier pages first
     * and the current page last.
     */
    public ArrayList<SheetDimension> sheetDimensions = new ArrayList<>();
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Zero-based page of the template shown by this screen, read from the PAGE_INDEX extra; pages
     * before the last show the scan-next button instead of save or submit.
     */
    public int pageIndex = 0;
    /**
     * Roll number for the result; on multi-page sheets it is raised to the largest roll number
     * read on any earlier page.
     */
    public int rollNumber = 0;
    /**
     * Set in onCreate when any page's SheetDimension carries predicted markers; it shows the
     * scan-error button, turns auto save off and adds extra analytics events on cancel.
     */
    public boolean hasPredictedMarkers = false;
    /**
     * Self reference the anonymous listeners use as a Context, since inside them this is the
     * listener.
     */
    public CheckedSheetImageActivity context = this;
    public ResultDataJsonModel resultData;
    public SheetTemplate2 sheetTemplate;
    public ExamId examId;
    /**
     * True when the sheet being scanned is an answer key; the last page then offers submit instead
     * of save, and the result goes back to the caller instead of into the repository.
     */
    public boolean scanKeyMode = false;
    public String folderPath;
    public ProgressBarAnimation autoSave;
    public ProgressBar autoSaveProgress;
    /**
     * Read from the AUTO_SAVE_SCAN preference only on the last page outside key mode, forced off
     * when markers were predicted, and cleared by stopAutoSave; the countdown listener checks it
     * before saving.
     */
    public boolean autoSaveEnabled = false;

    /**
     * These static helpers forward to fields and methods of the given instance; the anonymous
     * listeners call them with the outer activity.
     */
    public static boolean accessAutoSaveEnabled(CheckedSheetImageActivity checkedSheetImageActivity) {
        return checkedSheetImageActivity.autoSaveEnabled;
    }

    public static void accessCancelScan(CheckedSheetImageActivity checkedSheetImageActivity) {
        checkedSheetImageActivity.cancelScan();
    }

    public static void accessSaveResult(CheckedSheetImageActivity checkedSheetImageActivity, ResultDataJsonModel resultDataJsonModel) {
        checkedSheetImageActivity.saveResult(resultDataJsonModel);
    }

    /**
     * Builds a unique JPEG path from folder, roll number, page index and the current time, e.g.
     * folder "/x", roll 12, page 1 gives "/x/12_1_<millis>.jpg", so re-saving a sheet never reuses
     * a file name.
     */
    public static String buildImagePath(String str, int i, int i1) {
        return str + "/" + i + "_" + i1 + "_" + System.currentTimeMillis() + ".jpg";
    }

    public static void accessTrySaveResult(CheckedSheetImageActivity checkedSheetImageActivity) {
        checkedSheetImageActivity.trySaveResult();
    }

    public static CheckedSheetImageActivity accessContext(CheckedSheetImageActivity checkedSheetImageActivity) {
        return checkedSheetImageActivity.context;
    }

    public static void accessStopAutoSave(CheckedSheetImageActivity checkedSheetImageActivity) {
        checkedSheetImageActivity.stopAutoSave();
    }

    public static ExamId accessExamId(CheckedSheetImageActivity checkedSheetImageActivity) {
        return checkedSheetImageActivity.examId;
    }

    public static boolean accessScanKeyMode(CheckedSheetImageActivity checkedSheetImageActivity) {
        return checkedSheetImageActivity.scanKeyMode;
    }

    public static void accessOpenEditResult(CheckedSheetImageActivity checkedSheetImageActivity, int i, ResultItem2 resultItem2) {
        checkedSheetImageActivity.openEditResult(i, resultItem2);
    }

    public static void accessShowScanError(CheckedSheetImageActivity checkedSheetImageActivity) {
        checkedSheetImageActivity.showScanError();
    }

    /**
     * Starts the auto-save countdown only when auto save is enabled. The delay comes from
     * AUTO_SAVE_DELAY, defaulting to 3 seconds with a floor of 2, so a stored 1 becomes 2 and runs
     * for 2000 ms. The progress bar is animated from 0 to 1000 over that time, and the end
     * callback saves only if auto save is still enabled, so a stop during the countdown prevents
     * the save.
     */
    public final void startAutoSave() {
        int delay;

        if (!this.autoSaveEnabled) {
            return;
        }

        int delay2 = prefs.getInt("AUTO_SAVE_DELAY", 3);
        if (delay2 < 2) {
            delay = 2;
        } else {
            delay = delay2;
        }


        this.autoSaveProgress = (ProgressBar) findViewById(R.id.progressDelay);
        this.autoSaveProgress.setMax(1000);
        this.autoSaveProgress.setVisibility(View.VISIBLE);
        TextView autoSaveMsg = (TextView) findViewById(R.id.textViewAutoSaving);
        this.autoSave = new ProgressBarAnimation(this.autoSaveProgress, autoSaveMsg, 0.0f, 1000.0f);
        this.autoSave.setDuration(((long) delay) * 1000);
        this.autoSave.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                if (CheckedSheetImageActivity.accessAutoSaveEnabled(CheckedSheetImageActivity.this)) {
                    CheckedSheetImageActivity.accessTrySaveResult(CheckedSheetImageActivity.this);
                }
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.autoSaveProgress.startAnimation(this.autoSave);
    }

    /**
     * Does nothing once auto save is off. Clearing the flag before cancelling matters because the
     * end callback checks that flag, so a cancelled animation cannot save. Auto save never resumes
     * afterwards, since startAutoSave runs only from onCreate.
     */
    public final void stopAutoSave() {
        if (this.autoSaveEnabled) {
            this.autoSaveEnabled = false;
            if (this.autoSave != null) {
                this.autoSave.cancel();
            }
            if (this.autoSaveProgress != null) {
                this.autoSaveProgress.setVisibility(View.GONE);
                findViewById(R.id.textViewAutoSaving).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up a stored result under the same exam name, class, date and roll number;
     * trySaveResult uses it to decide between saving directly and asking before overwriting.
     */
    public final boolean hasExistingResult(ResultDataJsonModel resultData) {
        if (ResultRepository.getInstance(this).getResult(new ExamId(resultData.getExamName(), resultData.getClassName(), resultData.getExamDate()), resultData.getRollNo()) != null) {
            return true;
        }
        return false;
    }

    /**
     * On API 22 and below storage permission is granted at install, so it counts as present.
     * Otherwise, when missing, it requests the permission with code 101 and returns false;
     * onRequestPermissionsResult then retries trySaveResult if the user grants it.
     */
    public final boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT <= 22) {
            return true;
        }
        if (PermissionStatus.checkSelfPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            return true;
        }
        PermissionRequester.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
        return false;
    }

    // Closes the screen if the stored scan timestamp lies in the future, then stores the current time.
    public final void checkScanThrottle() {
        if (getApplicationContext().getSharedPreferences("MyPref", 0).getLong("SCANC", 0) > System.currentTimeMillis()) {
            finish();
        }
        getSharedPreferences("MyPref", 0).edit().putLong("SCANC", System.currentTimeMillis()).commit();
    }

    /**
     * Resets the shared single-page holder, opens the scanner for the given page and closes this
     * screen. In key mode the scan-key flag and extra go along so the scanner stays in key mode
     * and the caller still receives the result.
     */
    public void openScanPage(int pageIndex) {
        ResultHolder.clear();
        Intent intent = new Intent(this, ScanPaperActivity.class);
        intent.putExtra("EXAM_ID", this.examId);
        intent.putExtra("START_SCAN", false);
        intent.putExtra("PAGE_INDEX", pageIndex);
        if (this.scanKeyMode) {
            intent.setFlags(33554432);
            intent.putExtra("SCAN_KEY", this.scanKeyMode);
        }
        startActivity(intent);
        finish();
    }

    public final TextView createLabelView(String label) {
        TextView textView = new TextView(this);
        textView.setText(label);
        textView.setTextColor(getResources().getColor(R.color.colorDarkGrey));
        return textView;
    }

    /**
     * Total of saved and cancelled scans in the preferences; onCreate uses it to start the sync
     * service on every tenth scan.
     */
    public final int getTotalScanCount() {

        return prefs.getInt("count_saveScan", 0) + prefs.getInt("count_cancelScan", 0);
    }

    /**
     * Each increment is committed at once, so the counters survive if the screen is closed next.
     */
    public final void incrementCancelCount() {
        int previous = prefs.getInt("count_cancelScan", 0);
        prefsEditor.putInt("count_cancelScan", previous + 1);
        prefsEditor.commit();
    }

    public final void incrementSaveCount() {
        int saveCount = prefs.getInt("count_saveScan", 0);
        prefsEditor.putInt("count_saveScan", saveCount + 1);
        prefsEditor.commit();
    }

    /**
     * Combines two page results into one. The exam set is the larger non-negative value of the
     * two, or -1 if neither has one: sets -1 and 2 give 2, sets 3 and 2 give 3. Answers are
     * concatenated, first item then second, and passed through AnswerFormatter; the section layout
     * comes from the second item.
     */
    public final ResultItem2 mergeResultItems(ResultItem2 resultItem1, ResultItem2 resultItem2) {
        int examSet = -1;
        ArrayList<AnswerValue2> answerValues = new ArrayList<>();
        if (resultItem1.getExamSet() > -1) {
            examSet = resultItem1.getExamSet();
        }
        answerValues.addAll(resultItem1.getAnswerValue2s());
        if (resultItem2.getExamSet() > examSet) {
            examSet = resultItem2.getExamSet();
        }
        answerValues.addAll(resultItem2.getAnswerValue2s());
        AnswerFormatter.format(answerValues);
        return new ResultItem2(answerValues, resultItem2.getSectionsInSubjects(), examSet);
    }

    /**
     * Counts the cancel, logs it (plus a separate event when markers were predicted) and returns
     * to scanning the same page.
     */
    public final void cancelScan() {
        incrementCancelCount();
        if (this.hasPredictedMarkers) {
            FirebaseAnalytics.getInstance(this.context).logEvent("ScanCancelPredicted", null);
        }
        FirebaseAnalytics.getInstance(this.context).logEvent("ScanCancel", null);
        openScanPage(this.pageIndex);
    }

    public final void setupScanErrorButton() {
        this.scanErrorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CheckedSheetImageActivity.accessStopAutoSave(CheckedSheetImageActivity.this);
                CheckedSheetImageActivity.accessShowScanError(CheckedSheetImageActivity.this);
            }
        });
    }

    /**
     * Before moving on, stores this page's result, geometry and bitmap in MultiPageScanData so the
     * next page's screen can merge and show them. On page 0 the collection is reset first and the
     * expected page count is taken from the template, so old pages from an abandoned scan are
     * dropped. The largest roll number seen so far is kept, e.g. pages reading 0 then 17 leave 17.
     * The scanner is then opened for the following page.
     */
    public final void setupScanNextButton() {
        this.scanNextLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (CheckedSheetImageActivity.this.pageIndex == 0) {
                    MultiPageScanData.clear();
                    MultiPageScanData.pageCount = CheckedSheetImageActivity.this.sheetTemplate.getPageLayouts().length;
                }
                MultiPageScanData.resultItems.add(ResultHolder.resultItem);
                MultiPageScanData.sheetDimensions.add(ResultHolder.sheetDimension);
                MultiPageScanData.bitmaps.add(ResultHolder.bitmap);
                int rollNum = CheckedSheetImageActivity.this.rollNumber;
                if (rollNum > MultiPageScanData.maxRollNumber) {
                    MultiPageScanData.maxRollNumber = rollNum;
                }
                Intent intent = new Intent(CheckedSheetImageActivity.accessContext(CheckedSheetImageActivity.this), ScanPaperActivity.class);
                intent.putExtra("EXAM_ID", CheckedSheetImageActivity.accessExamId(CheckedSheetImageActivity.this));
                intent.putExtra("START_SCAN", false);
                intent.putExtra("PAGE_INDEX", CheckedSheetImageActivity.this.pageIndex + 1);
                if (CheckedSheetImageActivity.accessScanKeyMode(CheckedSheetImageActivity.this)) {
                    intent.setFlags(33554432);
                    intent.putExtra("SCAN_KEY", CheckedSheetImageActivity.accessScanKeyMode(CheckedSheetImageActivity.this));
                }
                CheckedSheetImageActivity.this.startActivity(intent);
                CheckedSheetImageActivity.this.finish();
            }
        });
    }

    /**
     * In key mode cancel just closes the screen without counting a cancel or reopening the
     * scanner; in normal mode it goes through cancelScan.
     */
    public final void setupCancelButton() {
        findViewById(R.id.layout_cancel_sheet).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CheckedSheetImageActivity.accessStopAutoSave(CheckedSheetImageActivity.this);
                if (CheckedSheetImageActivity.accessScanKeyMode(CheckedSheetImageActivity.this)) {
                    CheckedSheetImageActivity.this.finish();
                } else {
                    CheckedSheetImageActivity.accessCancelScan(CheckedSheetImageActivity.this);
                }
            }
        });
    }

    /**
     * Stops auto save first so the countdown cannot save while the user is editing.
     */
    public final void setupEditButton() {

        findViewById(R.id.layout_edit_sheet).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckedSheetImageActivity.accessStopAutoSave(CheckedSheetImageActivity.this);
                CheckedSheetImageActivity.accessOpenEditResult(CheckedSheetImageActivity.this, CheckedSheetImageActivity.this.resultData.getRollNo(), CheckedSheetImageActivity.this.resultData.getResultItem(CheckedSheetImageActivity.this.sheetTemplate));
            }
        });
    }

    /**
     * Used in key mode on the last page. A result without an exam set is rejected with a toast;
     * otherwise the result goes back to the caller, and both shared holders are cleared so the
     * next scan starts fresh.
     */
    public final void setupSubmitButton() {
        this.nextLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                CheckedSheetImageActivity.accessStopAutoSave(CheckedSheetImageActivity.this);
                if (CheckedSheetImageActivity.this.resultData.getResultItem(CheckedSheetImageActivity.this.sheetTemplate).getExamSet() < 0) {
                    AppUtils.showToast(CheckedSheetImageActivity.accessContext(CheckedSheetImageActivity.this), R.string.toast_invalid_examset, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("RESULT_DATA", CheckedSheetImageActivity.this.resultData);
                CheckedSheetImageActivity.this.setResult(-1, returnIntent);
                MultiPageScanData.clear();
                ResultHolder.clear();
                CheckedSheetImageActivity.this.finish();
            }
        });
    }

    /**
     * Order of checks: a missing exam set stops with a toast; missing storage permission triggers
     * a request and stops; an existing result for the same roll number asks before overwriting;
     * otherwise the result is saved at once.
     */
    public final void trySaveResult() {
        if (this.resultData.getResultItem(this.sheetTemplate).getExamSet() < 0) {
            AppUtils.showToast(this.context, R.string.toast_invalid_examset, R.drawable.ic_error, R.drawable.toast_red);
        } else if (!hasStoragePermission()) {
        } else {
            if (this.resultData != null) {
                if (hasExistingResult(this.resultData)) {
                    showOverwriteDialog(this.resultData);
                } else {
                    saveResult(this.resultData);
                }
            }
        }
    }

    /**
     * Recomputes marks on the current result item and then redraws. With several pages, each
     * bitmap is drawn into its own ImageView inside the scroll view; with one bitmap the single
     * image view is used and drawn with this screen's page index. Roll number shows the student's
     * name when the class has a matching student.
     */
    public final void updateViews() {
        ImageManipulator imageManipulator = new ImageManipulator();
        ResultItem2 resultItem = this.resultData.getResultItem(this.sheetTemplate);
        applyTemplateToItem(resultItem, this.sheetTemplate);
        if (this.bitmaps.size() > 1) {
            findViewById(R.id.iv_captured).setVisibility(View.GONE);
            findViewById(R.id.scroll_view_images).setVisibility(View.VISIBLE);
            this.imagesLayout.removeAllViews();
            for (int index = 0; index < this.bitmaps.size(); index++) {
                // Each page is drawn with its own index, which matches its position in bitmaps.
                Bitmap bmp = imageManipulator.drawResult(this.bitmaps.get(index), this.sheetTemplate, resultItem, this.sheetDimensions.get(index), this.resultData.getRollNo(), index);
                ImageView pageImage = new ImageView(this.context);
                pageImage.setAdjustViewBounds(true);
                this.imagesLayout.addView(pageImage);
                pageImage.setImageBitmap(bmp);
            }
        } else {
            ImageView singleImage = (ImageView) findViewById(R.id.iv_captured);
            singleImage.setVisibility(View.VISIBLE);
            findViewById(R.id.scroll_view_images).setVisibility(View.GONE);
            singleImage.setImageBitmap(imageManipulator.drawResult(this.bitmaps.get(0), this.sheetTemplate, resultItem, this.sheetDimensions.get(0), this.resultData.getRollNo(), this.pageIndex));
        }
        StudentDataModel studentData = ResultRepository.getInstance(this.context).getStudent(resultData.getRollNo(), resultData.getClassName());
        if (studentData != null) {
            this.rollNoText.setText(getString(R.string.roll_no) + " : " + resultData.getRollNo() + "-" + studentData.getStudentName());
        } else {
            this.rollNoText.setText(getString(R.string.roll_no) + " : " + resultData.getRollNo());
        }
        this.marksText.setText(getString(R.string.marks) + " : " + MarksCalculator.formatMarks(resultItem.getTotalMarks()));
        // The exam set line is hidden for templates with one set. Exam sets are one-based here, so
        // set 1 shows the first label; a negative set shows "None" in red.
        if (this.examSetCount == 1) {
            this.examSetText.setVisibility(View.GONE);
        } else {
            String[] examSetLabels = this.sheetTemplate.getLabelProfile().getExamSetLabels();
            if (this.resultData.getResultItem(this.sheetTemplate).getExamSet() > -1) {
                this.examSetText.setText(getString(R.string.lbl_set) + " : " + examSetLabels[this.resultData.getResultItem(this.sheetTemplate).getExamSet() - 1]);
                this.examSetText.setTextColor(getResources().getColor(R.color.colorDarkGrey));
            } else {
                this.examSetText.setText(getString(R.string.lbl_set) + " : None");
                this.examSetText.setTextColor(getResources().getColor(R.color.colorRed));
            }
        }
        double[] marksForEachSubject = resultItem.getMarksForEachSubject();
        // The per-subject breakdown is rebuilt only when there is more than one subject, reading
        // subject names by the same index as the marks array.
        if (marksForEachSubject.length > 1) {
            this.marksInSubjectLayout.removeAllViews();
            for (int i = 0; i < marksForEachSubject.length; i++) {
                TextView textView = createLabelView(this.sheetTemplate.getTemplateParams().getSubjects()[i].getSubName() + " : " + MarksCalculator.formatMarks(marksForEachSubject[i]));
                this.marksInSubjectLayout.addView(textView);
            }
        }
    }

    /**
     * Saves the result as not yet synced. Any stored result and sheet images for this exam and
     * roll number are deleted first, so an overwrite leaves no stale image records. When the
     * save_images preference (default true) is on, each bitmap is written as a quality-50 JPEG and
     * recorded with its page index and geometry; an IOException stops the remaining images but the
     * result itself is still saved. The toast appears only when the repository reports success,
     * while the save counter always increases. Afterwards the page collection is cleared and
     * scanning restarts at page 0.
     */
    public final void saveResult(ResultDataJsonModel resultData) {
        resultData.setSynced(false);
        boolean shouldSaveImages = getApplicationContext().getSharedPreferences("MyPref", 0).getBoolean("save_images", true);
        ResultRepository resultRepository = ResultRepository.getInstance(this);
        resultRepository.deleteStudentResult(new ExamId(resultData.getExamName(), resultData.getClassName(), resultData.getExamDate()), resultData.getRollNo());
        resultRepository.deleteSheetImages(new ExamId(resultData.getExamName(), resultData.getClassName(), resultData.getExamDate()), resultData.getRollNo());
        if (shouldSaveImages) {
            try {
                File imageFolder = new File(this.folderPath);
                if (!imageFolder.exists()) {
                    imageFolder.mkdirs();
                }
                for (int i = 0; i < this.bitmaps.size(); i++) {
                    String imagePath = buildImagePath(this.folderPath, resultData.getRollNo(), i);
                    FileOutputStream fileOutputStream = new FileOutputStream(imagePath);
                    this.bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                    fileOutputStream.close();
                    resultRepository.saveOrUpdateSheetImage(new SheetImageModel(resultData.getExamName(), resultData.getRollNo(), null, resultData.getClassName(), resultData.getExamDate(), this.sheetDimensions.get(i), imagePath, i));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (resultRepository.saveOrUpdateResultJsonAsNotSynced(resultData)) {
            AppUtils.showToast(this.context, R.string.toast_saved, R.drawable.ic_tick_white, R.drawable.toast_blue);
        }
        incrementSaveCount();
        // Only the first page's geometry is checked for predicted markers when logging this event.
        if (!(this.sheetDimensions.get(0).getPredictedMarkers() == null || this.sheetDimensions.get(0).getPredictedMarkers().size() <= 0)) {
            FirebaseAnalytics.getInstance(this.context).logEvent("ScanSavePredicted", null);
        }
        MultiPageScanData.clear();
        openScanPage(0);
    }

    public final void setupSaveButton() {
        this.saveSheetLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                CheckedSheetImageActivity.accessStopAutoSave(CheckedSheetImageActivity.this);
                CheckedSheetImageActivity.accessTrySaveResult(CheckedSheetImageActivity.this);
            }
        });
    }

    /**
     * Yes overwrites through saveResult; No only closes the dialog and leaves the screen open for
     * another action.
     */
    public final void showOverwriteDialog(final ResultDataJsonModel resultData) {
        new AlertDialog.Builder(this.context, R.style.DialogAlert).setMessage(resultData.getRollNo() + getString(R.string.msg_result_already_exist)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                CheckedSheetImageActivity.accessSaveResult(CheckedSheetImageActivity.this, resultData);
                dialog.dismiss();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Passes the images and geometry through EditResultData instead of the intent, with each
     * bitmap scaled by BitmapScaler; the geometry list is handed over as the same list object. The
     * roll number, result item and exam id go as extras, and the reply arrives in
     * onActivityResult.
     */
    public final void openEditResult(int currentRollNo, ResultItem2 resultItem) {
        EditResultData.images = new ArrayList<>();
        Iterator it = this.bitmaps.iterator();
        while (it.hasNext()) {
            EditResultData.images.add(BitmapScaler.scale((Bitmap) it.next()));
        }
        EditResultData.sheetDimensions = this.sheetDimensions;
        Intent intent = new Intent(this.context, EditResultActivity.class);
        intent.putExtra("ROLL_NUMBER", currentRollNo);
        intent.putExtra("RESULT_ITEM", resultItem);
        intent.putExtra("EXAM_ID", this.examId);
        startActivityForResult(intent, editRequestCode);
    }

    /**
     * Shows the scan-error help as HTML in a WebView inside a dialog.
     */
    public final void showScanError() {
        WebView htmlText = new WebView(this);
        htmlText.loadDataWithBaseURL(null, getString(R.string.msg_scan_sheet_error), "text/html", "utf-8", null);
        new AlertDialog.Builder(this.context, R.style.DialogAlert).setTitle(R.string.title_scan_sheet_error).setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Closing this dialog saves through trySaveResult, which applies the exam-set,
                // permission and overwrite checks.
                CheckedSheetImageActivity.accessTrySaveResult(CheckedSheetImageActivity.this);
                dialog.dismiss();
            }
        }).setView(htmlText).create().show();
    }

    /**
     * Marks are calculated only when both item and template are present; otherwise the item is
     * left as it was.
     */
    public final void applyTemplateToItem(ResultItem2 item, SheetTemplate2 template) {
        if (item != null && template != null) {
            MarksCalculator.calculateMarks(item, template);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent values) {
        super.onActivityResult(requestCode, resultCode, values);
        // A cancelled edit returns no intent, so the current result stays unchanged. Otherwise the
        // edited roll number, exam set and answers replace those in resultData, and updateViews
        // recalculates marks and redraws.
        if (requestCode == editRequestCode && values != null) {
            ResultItem2 resultItem = (ResultItem2) values.getExtras().getSerializable("RESULT_ITEM");
            int rollNo = values.getExtras().getInt("ROLL_NUMBER");
            int examSet = values.getExtras().getInt("EXAM_SET");
            this.resultData.setRollNo(rollNo);
            ResultItem2 item = this.resultData.getResultItem(this.sheetTemplate);
            item.setExamSet(examSet);
            item.setAnswerValues(resultItem.getAnswerValue2s());
            this.resultData.setResultItem(item);
            updateViews();
            FirebaseAnalytics.getInstance(this.context).logEvent("ScanEdit", null);
        }
    }

    @Override
    public void onBackPressed() {
        cancelScan();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captured_image);
        analytics = AnalyticsHelper.getAnalytics(this);
        prefs = getApplicationContext().getSharedPreferences("MyPref", 0);
        prefsEditor = prefs.edit();
        androidId = Settings.Secure.getString(getContentResolver(), "android_id");
        this.scanErrorButton = (ImageButton) findViewById(R.id.imageButton_scanError);
        this.examSetText = (TextView) findViewById(R.id.textView_examSet);
        this.rollNoText = (TextView) findViewById(R.id.textView_rolNo);
        this.marksText = (TextView) findViewById(R.id.textView_marks);
        this.marksInSubjectLayout = (LinearLayout) findViewById(R.id.layout_marksInSubject);
        this.rollNoLayout = (LinearLayout) findViewById(R.id.layout_rollNo);
        this.saveSheetLayout = (LinearLayout) findViewById(R.id.layout_save_sheet);
        this.nextLayout = (LinearLayout) findViewById(R.id.layout_next);
        this.scanNextLayout = (LinearLayout) findViewById(R.id.layout_scan_next);
        this.imagesLayout = (LinearLayout) findViewById(R.id.layout_images);
        // Tapping either image area stops the auto-save countdown so the user can look at the
        // sheet without it being saved.
        this.imagesLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                CheckedSheetImageActivity.accessStopAutoSave(CheckedSheetImageActivity.this);
            }
        });
        findViewById(R.id.iv_captured).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                CheckedSheetImageActivity.accessStopAutoSave(CheckedSheetImageActivity.this);
            }
        });
        setupSaveButton();
        setupSubmitButton();
        setupCancelButton();
        setupEditButton();
        setupScanErrorButton();
        setupScanNextButton();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.rollNumber = bundle.getInt("ROLL_NUMBER");
            this.scanKeyMode = bundle.getBoolean("SCAN_KEY", false);
            this.examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
            this.pageIndex = getIntent().getIntExtra("PAGE_INDEX", 0);
            TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(this.context).getTemplateJson(this.examId);
            this.sheetTemplate = templateDataJsonModel.getSheetTemplate();
            this.folderPath = templateDataJsonModel.getFolderPath();
            this.examSetCount = this.sheetTemplate.getTemplateParams().getExamSets();
            // Pages before the last only offer scan-next: answer keys are removed from this
            // in-memory template copy, and save, submit, roll number and subject marks are hidden.
            // On the last page, key mode shows submit, while normal mode shows save with roll
            // number and marks and reads the auto-save preference.
            if (this.pageIndex < this.sheetTemplate.getPageLayouts().length - 1) {
                this.sheetTemplate.setAnswerKeys(null);
                this.saveSheetLayout.setVisibility(View.GONE);
                this.nextLayout.setVisibility(View.GONE);
                this.rollNoLayout.setVisibility(View.GONE);
                this.marksInSubjectLayout.setVisibility(View.GONE);
                this.scanNextLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_edit_sheet).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.layout_edit_sheet).setVisibility(View.VISIBLE);
                this.scanNextLayout.setVisibility(View.GONE);
                if (this.scanKeyMode) {
                    this.sheetTemplate.setAnswerKeys(null);
                    this.saveSheetLayout.setVisibility(View.GONE);
                    this.nextLayout.setVisibility(View.VISIBLE);
                    this.rollNoLayout.setVisibility(View.GONE);
                    this.marksInSubjectLayout.setVisibility(View.GONE);
                } else {
                    this.autoSaveEnabled = prefs.getBoolean("AUTO_SAVE_SCAN", false);
                    this.saveSheetLayout.setVisibility(View.VISIBLE);
                    this.nextLayout.setVisibility(View.GONE);
                    this.rollNoLayout.setVisibility(View.VISIBLE);
                    this.marksInSubjectLayout.setVisibility(View.VISIBLE);
                }
            }
            // Logs an extra event when the scanner's adjust counter exceeded 15 for this scan.
            if (ScanErrorState.adjustCount > 15) {
                FirebaseAnalytics.getInstance(this.context).logEvent("ScanAdjusted", null);
            }
            ResultItem2 resultItemFinal = ResultHolder.resultItem;
            // A single-page template uses only the holder's page. For multi-page templates,
            // earlier pages from MultiPageScanData come first in bitmaps and sheetDimensions,
            // followed by the current page, and their result items are merged into the current
            // page's item one by one.
            if (this.sheetTemplate.getPageLayouts().length == 1) {
                FirebaseAnalytics.getInstance(this.context).logEvent("ScanSinglePage", null);
                this.sheetDimensions.add(ResultHolder.sheetDimension);
                this.bitmaps.add(ResultHolder.bitmap);
            } else {
                FirebaseAnalytics.getInstance(this.context).logEvent("ScanMultiPage", null);
                if (this.pageIndex == 0) {
                    MultiPageScanData.clear();
                }
                if (MultiPageScanData.maxRollNumber > this.rollNumber) {
                    this.rollNumber = MultiPageScanData.maxRollNumber;
                }
                this.sheetDimensions.addAll(MultiPageScanData.sheetDimensions);
                this.sheetDimensions.add(ResultHolder.sheetDimension);
                this.bitmaps.addAll(MultiPageScanData.bitmaps);
                this.bitmaps.add(ResultHolder.bitmap);
                for (ResultItem2 item : MultiPageScanData.resultItems) {
                    resultItemFinal = mergeResultItems(resultItemFinal, item);
                }
            }
            this.resultData = new ResultDataJsonModel(this.examId.getExamName(), this.rollNumber, this.examId.getClassName(), this.examId.getExamDate(), resultItemFinal, false, false);
            if (this.bitmaps.size() == 0) {
                openScanPage(0);
            }
            updateViews();
        }
        // Runs even when no extras arrived, so every opening of this screen updates the stored
        // scan time.
        checkScanThrottle();
        this.hasPredictedMarkers = false;
        // Any page with predicted markers sets the flag, which shows the scan-error button and
        // disables auto save so such sheets are saved only by hand.
        for (SheetDimension sheetDimension : this.sheetDimensions) {
            if (sheetDimension.getPredictedMarkers() != null && sheetDimension.getPredictedMarkers().size() > 0) {
                this.hasPredictedMarkers = true;
            }
        }
        if (this.hasPredictedMarkers) {
            this.scanErrorButton.setVisibility(View.VISIBLE);
            this.autoSaveEnabled = false;
        } else {
            this.scanErrorButton.setVisibility(View.GONE);
        }
        // Starts the sync service when the combined count ends in 9, e.g. at 9, 19 or 29 scans.
        if (getTotalScanCount() % 10 == 9) {
            startService(new Intent(getApplicationContext(), ScanSyncService.class));
        }
        ScanCounters.recordScan(this);
        // Called last, after the marker check may have turned auto save off.
        startAutoSave();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the save only for the storage request code 101 when the first result is 0, the
        // granted value; a denial leaves the screen as it is.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == 0 && 101 == requestCode) {
            trySaveResult();
        }
    }
}
