/*
 * Shows the outcome of a just-scanned answer sheet: the annotated page images, roll number and
 * student name, exam set, and total and per-subject marks. The current page comes from the static
 * ResultHolder and earlier pages of a multi-page sheet from MultiPageScanHolder; their results are
 * merged into one ResultItem and wrapped in a ResultDataJsonModel. A page before the last only
 * offers scanning the next page, which appends the current page to MultiPageScanHolder and reopens
 * ScanPaperActivity at the next page index. On the last page, an answer-key scan (SCAN_KEY) hands
 * the result back to the caller, while a normal scan is stored in ResultRepository with its
 * images, optionally after an auto-save countdown. Save and cancel both reopen ScanPaperActivity
 * and finish this activity, so each screen handles exactly one sheet.
 */
package com.alveto.omrevaluator.templateui.scansheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.Services.ScanSyncService;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.SheetImageModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.AnswerSheetOverlay;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.templateui.scanner.SheetDimension;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.AnalyticsLogger;
import unnamed.BaseActivity;
import unnamed.BitmapScaler;
import unnamed.Constants;
import unnamed.DialogHelper;
import unnamed.DelayProgressAnimation;
import unnamed.PendingEditCache;
import unnamed.FullScreenDialog;
import unnamed.MarkerFinder;
import unnamed.MultiPageScanHolder;
import unnamed.OmrEvaluatorUtils;
import unnamed.ResultCalculator;
import unnamed.ResultHolder;
import unnamed.ScanCounter;
import unnamed.AnswerCodec;

/**
 * Review screen for one scanned sheet. The lists bitmaps and sheetDimensions run in parallel and
 * are indexed by page, earlier pages first. resultData is the single result that is drawn, edited,
 * saved or returned.
 */
public class CheckedSheetImageActivity extends BaseActivity {


    /**
     * Roll number from the intent; on a multi-page sheet it is raised to the largest roll number
     * read on any earlier page.
     */
    int rollNo;
    private String androidId = "";
    ResultDataJsonModel resultData;
    private SharedPreferences preferences;
    SheetTemplate2 sheetTemplate ;
    private String folderPath;
    /**
     * One SheetDimension per page, in the same order as bitmaps, so index i of both lists
     * describes the same page.
     */
    private ArrayList sheetDimensions = new ArrayList();;
    private ArrayList bitmaps = new ArrayList();;
    /**
     * Zero-based index of the page just scanned; it decides whether this is the last page of the
     * template's page layouts.
     */
    private int pageIndex = 0;
    TextView examSetText;
    TextView rollNoText;
    TextView marksText;
    private LinearLayout marksInSubjectLayout;
    private Button nextSheetButton;
    private LinearLayout scanErrorLayout;
    private LinearLayout imagesLayout;
    /**
     * True when any page needed predicted markers; it shows the scan error banner, turns off
     * auto-save and forces a confirmation dialog before saving.
     */
    boolean hasPredictedMarkers = false;
    CheckedSheetImageActivity self = this;
    private int examSets;
    /**
     * Set when the screen was opened to scan an answer key, so the result is returned to the
     * caller instead of being stored.
     */
    private boolean fromScanKey = false;
    private LinearLayout rollNoLayout;
    private Button saveButton;
    private Button scanNextPageButton;
    private ProgressBar progressDelay;
    private SharedPreferences.Editor editor;

    /**
     * True only while an auto-save countdown may still save; any tap on the images, or any button,
     * clears it.
     */
    private boolean autoSave = false;
    private  DelayProgressAnimation autoSaveAnimation;
    private ExamId examId;
    /**
     * Request code for EditResultActivity, matched in onActivityResult.
     */
    private static int  editRequestCode = 5;

    /**
     * Builds one grey label for the per-subject marks list in refreshViews.
     */
    private TextView createSubjectText(String textValue)
    {
        TextView textViewMarksSubject= new TextView(this);
        textViewMarksSubject.setText(textValue);
        textViewMarksSubject.setTextColor(getResources().getColor(R.color.colorTextGrey_500));
        return textViewMarksSubject;
    }

    private FirebaseAnalytics analytics;

    /**
     * Applies edits from EditResultActivity: it takes the roll number, the exam set and the answer
     * values from the returned extras, keeps the rest of the current ResultItem (such as its
     * sections), and redraws so marks are recomputed. A null intent, for example after backing out
     * of the editor, leaves the result untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode,resultCode,intent);
        if(requestCode==editRequestCode&& intent!=null)
        {
            ResultItem tempCandidateResultItem = (ResultItem) intent.getExtras().getSerializable("RESULT_ITEM");
            int tempRollNo= (int) intent.getExtras().getInt("ROLL_NUMBER");
            int tempExamSet= (int) intent.getExtras().getInt("EXAM_SET");
            resultData.setRollNo(tempRollNo);
            ResultItem tempResultItem = resultData.getResultItem( sheetTemplate);
            tempResultItem.setExamSet(tempExamSet);
            tempResultItem.setAnswerValues(tempCandidateResultItem.getAnswerValue2s());
            resultData.setResultItem(tempResultItem);
            refreshViews();
            FirebaseAnalytics.getInstance(self).logEvent("ScanEdit",null);
        }
    }

    /**
     * Back counts as a cancel: cancelScan reopens the scanner at this page and finishes this
     * screen before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        cancelScan();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captured_image);
        analytics = AnalyticsLogger.getInstance(this);

        // The same "MyPref" store holds the auto-save settings, the save and cancel counters and
        // the scan cooldown stamp.
        preferences =getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();

        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        examSetText = (TextView) findViewById(R.id.textView_examSet);
        rollNoText =  (TextView)findViewById(R.id.textView_rolNo);
        marksText =  (TextView)findViewById(R.id.textView_marks);
        marksInSubjectLayout = (LinearLayout)findViewById(R.id.layout_marksInSubject);
        scanErrorLayout = (LinearLayout)findViewById(R.id.layout_scanError);
        rollNoLayout =(LinearLayout)findViewById(R.id.layout_rollNo);
        saveButton =(Button)findViewById(R.id.button_save_sheet);
        nextSheetButton = (Button)findViewById(R.id.button_next_sheet);
        scanNextPageButton = (Button)findViewById(R.id.button_scan_next_page);
        imagesLayout = (LinearLayout)findViewById(R.id.layout_images);

        // Tapping the images, or the single captured image below, stops a running auto-save
        // countdown without saving.
        imagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAutoSaveIndicator();
            }
        });
        findViewById(R.id.iv_captured).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAutoSaveIndicator();
            }
        });


        bindSaveButton();

        bindNextSheetButton();


        bindCancelButton();
        bindEditButton();

        bindScanErrorLayout();
        bindScanNextPageButton();

        // Without extras nothing is loaded, and only the cooldown, counters and auto-save steps
        // below run.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            rollNo = b.getInt("ROLL_NUMBER");
            fromScanKey = b.getBoolean("SCAN_KEY", false);
            examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");

            pageIndex = getIntent().getIntExtra("PAGE_INDEX",0);
            TemplateDataJsonModel templateDataJsonModel =  TemplateRepository.getInstance(self).getTemplateJson(examId);
            sheetTemplate = templateDataJsonModel.getSheetTemplate();

            folderPath = templateDataJsonModel.getFolderPath();


            examSets = sheetTemplate.getTemplateParams().getExamSets();
            // Not the last page: answer keys are removed from this in-memory template, and marks,
            // save, next and roll-number views are hidden, so the only way on is scanning the next
            // page. INVISIBLE on the edit button keeps its space in the layout.
            if(pageIndex < (sheetTemplate.getPageLayouts().length-1))
            {
                // Not last page
                sheetTemplate.setAnswerKeys(null);
                saveButton.setVisibility(View.GONE);
                nextSheetButton.setVisibility(View.GONE);
                rollNoLayout.setVisibility(View.GONE);
                marksInSubjectLayout.setVisibility(View.GONE);
                scanNextPageButton.setVisibility(View.VISIBLE);
                findViewById(R.id.button_edit_sheet).setVisibility(View.INVISIBLE);
            }
            else {
                // last page
                findViewById(R.id.button_edit_sheet).setVisibility(View.VISIBLE);
                scanNextPageButton.setVisibility(View.GONE);

                // Answer-key scan on the last page: keys are removed, marks are hidden and Next
                // returns the result to the caller instead of saving it.
                if(fromScanKey)
                {
                    sheetTemplate.setAnswerKeys(null);
                    saveButton.setVisibility(View.GONE);
                    nextSheetButton.setVisibility(View.VISIBLE);
                    rollNoLayout.setVisibility(View.GONE);
                    marksInSubjectLayout.setVisibility(View.GONE);
                }
                else
                {
                    // Auto-save is read only for a normal last-page scan, so intermediate pages
                    // and answer-key scans never save on their own.
                    autoSave =preferences.getBoolean("AUTO_SAVE_SCAN", false);
                    saveButton.setVisibility(View.VISIBLE);
                    nextSheetButton.setVisibility(View.GONE);
                    rollNoLayout.setVisibility(View.VISIBLE);
                    marksInSubjectLayout.setVisibility(View.VISIBLE);

                }
            }

            if(MarkerFinder.partialCount>15)
            {
                FirebaseAnalytics.getInstance(self).logEvent("ScanAdjusted",null);
            }

            // Scan Result annotate
            ResultItem tempResultItem1;
            // A single-page template uses ResultHolder as is. For several pages, the earlier pages
            // from MultiPageScanHolder come first and the current page last. For example, at page
            // 2 of 3, bitmaps become [page0, page1, page2], and the current result is folded with
            // each earlier result through mergeResultItems.
            if(sheetTemplate.getPageLayouts().length == 1) {
                tempResultItem1 = ResultHolder.resultItem;
                FirebaseAnalytics.getInstance(self).logEvent("ScanSinglePage",null);
                sheetDimensions.add(ResultHolder.dimension);
                bitmaps.add(ResultHolder.bitmap);
            }else
            {
                FirebaseAnalytics.getInstance(self).logEvent("ScanMultiPage",null);
                // At page 0 no earlier pages can belong to this sheet, so leftovers from an
                // abandoned multi-page scan are dropped.
                if(pageIndex==0)
                    MultiPageScanHolder.clear();
                if(MultiPageScanHolder.maxRollNo> rollNo)
                {
                    rollNo = MultiPageScanHolder.maxRollNo;
                }
                sheetDimensions.addAll(MultiPageScanHolder.dimensions);
                sheetDimensions.add(ResultHolder.dimension);
                bitmaps.addAll(MultiPageScanHolder.bitmaps);
                bitmaps.add(ResultHolder.bitmap);

                tempResultItem1 = ResultHolder.resultItem;
                for (ResultItem item : (ArrayList<ResultItem>) MultiPageScanHolder.resultItems)
                {
                    tempResultItem1 = mergeResultItems(tempResultItem1,item);
                }
            }
            final ResultItem resultItem = tempResultItem1;

            // The result is built as not synced; the two false flags go to the model constructor
            // unchanged.
            resultData = new ResultDataJsonModel(examId.getExamName(),rollNo,examId.getClassName(),examId.getExamDate(), resultItem, false,false);
            if(bitmaps.size()==0)
            {
                openScanPage(0);
            }
            refreshViews();
        }
        // Runs even without extras; it may finish the activity, but the remaining steps of
        // onCreate still execute.
        enforceScanCooldown();
        hasPredictedMarkers = false;
        // Predicted markers on any single page are enough to flag the whole sheet.
        for (SheetDimension tempSheetDimesion: (ArrayList<SheetDimension>)sheetDimensions)
        {
            if(tempSheetDimesion.getPredictedMarkers()!=null &&  tempSheetDimesion.getPredictedMarkers().size()>0)
            {
                hasPredictedMarkers = true;
            }
        }
        if(hasPredictedMarkers)
        {
            scanErrorLayout.setVisibility(View.VISIBLE);
            autoSave = false;
        }else
        {
            scanErrorLayout.setVisibility(View.GONE);
        }

        // The count is saves plus cancels before this scan is recorded, so the sync service starts
        // when that sum is 9, 19, 29 and so on.
        if(getScanCount()%10 == 9)
        {
            startService(new Intent(getApplicationContext(), ScanSyncService.class));
        }
        ScanCounter.incrementScan(CheckedSheetImageActivity.this);

        startAutoSave();
    }

    /**
     * Runs a visible countdown and saves when it completes. The delay is read in seconds (default
     * 3) and raised to at least 2. For example, a stored 1 becomes 2, so the bar fills from 0 to
     * 1000 over 2000 ms.
     */
    private void startAutoSave() {
        if(!autoSave)
        {
            return;
        }
        int saveDelay = preferences.getInt("AUTO_SAVE_DELAY", 3);
        if(saveDelay<2)
            saveDelay = 2;
        progressDelay = (ProgressBar)findViewById(R.id.progressDelay);
        progressDelay.setMax(1000);
        progressDelay.setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.textViewAutoSaving);
        autoSaveAnimation= new DelayProgressAnimation(progressDelay,textView,0f,1000f);
        autoSaveAnimation.setDuration(1000*saveDelay);
        autoSaveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // autoSave is checked again at the end because a tap may have cancelled the
                // countdown in the meantime.
                if(autoSave)
                validateAndSave();

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        progressDelay.startAnimation(autoSaveAnimation);

    }

    /**
     * Cancels a pending auto-save. autoSave is cleared before cancel() because cancelling an
     * Android Animation invokes onAnimationEnd, and the listener must see false there so it does
     * not save. It has no effect once auto-save is off.
     */
    private void hideAutoSaveIndicator() {
        if(autoSave) {
            autoSave = false;
            if(autoSaveAnimation!=null)
            autoSaveAnimation.cancel();
            if(progressDelay!=null) {
                progressDelay.setVisibility(View.GONE);
                findViewById(R.id.textViewAutoSaving).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Common save path for the Save button and auto-save. A negative exam set means no set was
     * detected, so only an error toast is shown. With predicted markers the user must confirm in a
     * dialog, whose Learn more button opens the marker help screen and whose Cancel does nothing.
     */
    private void validateAndSave() {
        int tempExamSet = resultData.getResultItem(sheetTemplate).getExamSet();
        if(tempExamSet<0)
        {
            OmrEvaluatorUtils.showResToast(self,R.string.msg_invalid_examset,R.drawable.ic_error, R.drawable.toast_red);
            return;
        }

        if(resultData!=null) {
            if (hasPredictedMarkers) {
                ActionCallback confirmAction,negativeAction, neutralAction;
                confirmAction = new ActionCallback() {
                    @Override
                    public void onAction(Object value) {
                        saveOrAskOverwrite();
                    }
                };

                negativeAction = new ActionCallback() {
                    @Override
                    public void onAction(Object value) {
                    }
                };

                neutralAction = new ActionCallback() {
                    @Override
                    public void onAction(Object value) {
                        showMarkerErrorDialog();
                    }
                };

                DialogHelper.showDialog(self, R.string.sheet_marker_scanning_error, R.string.msg_sheet_marker_scanning_error, R.string.save, R.string.cancel, R.string.learn_more,R.drawable.icon_alerttriangle, confirmAction, negativeAction,neutralAction);
            } else {
                saveOrAskOverwrite();
            }
        }
    }

    /**
     * Looks up a stored result for the same exam name, class, date and roll number; any hit counts
     * as existing.
     */
    private boolean resultExists(ResultDataJsonModel result) {
        ResultDataJsonModel existingStudentJsonResult = ResultRepository.getInstance(this).getResult(new ExamId(result.getExamName(),result.getClassName(),result.getExamDate()), result.getRollNo());
        return existingStudentJsonResult!=null;
    }

    /**
     * Cooldown gate on the "SCANC" timestamp. If the stored time lies in the future the activity
     * is finished. Either way, the current time is then written back, so a later open compares
     * against this moment.
     */
    private void enforceScanCooldown() {
        long waitTime = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getLong("SCANC", 0);
        if(waitTime>System.currentTimeMillis()) {
            // Waiting
            finish();
        }
        getSharedPreferences("MyPref", MODE_PRIVATE).edit().putLong("SCANC", System.currentTimeMillis()).commit();
    }

    /**
     * Builds the image file name from roll number, page index and the current millisecond time,
     * for example folder/12_1_ followed by the millis and .jpg, so a repeated save of the same
     * roll and page gets a new file.
     */
    public static String buildImagePath(String folderPath, int rollNo, int pageIndex) {
        return folderPath+"/"+rollNo+"_"+pageIndex+"_"+System.currentTimeMillis()+".jpg";
    }

    /**
     * Returns to the scanner for the given page and closes this screen. ResultHolder is cleared
     * first so the scanner starts without the old page. For answer-key scans,
     * FLAG_ACTIVITY_FORWARD_RESULT makes the scanner's eventual result go to whoever started this
     * activity.
     */
    public void openScanPage(int pageIndex) {
        ResultHolder.clear();
        Intent intent = new Intent(CheckedSheetImageActivity.this, ScanPaperActivity.class);
        intent.putExtra("EXAM_ID", examId);
        intent.putExtra("START_SCAN", false);
        intent.putExtra("PAGE_INDEX",pageIndex);
        if(fromScanKey)
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            intent.putExtra("SCAN_KEY", fromScanKey);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Total of recorded saves and cancels, used only for the sync interval in onCreate.
     */
    private int getScanCount() {
        return preferences.getInt("count_saveScan",0)+preferences.getInt("count_cancelScan",0);
    }

    /**
     * Read, increment and commit synchronously, so the counter is already stored when the next
     * screen reads it.
     */
    private void incrementCancelCount() {
        int saveCount = preferences.getInt("count_cancelScan",0);
        saveCount++;
        editor.putInt("count_cancelScan",saveCount);
        editor.commit();
    }

    private void incrementSaveCount() {
        int saveCount = preferences.getInt("count_saveScan",0);
        saveCount++;
        editor.putInt("count_saveScan",saveCount);
        editor.commit();
    }

    /**
     * Combines two page results into one. Answers of both are concatenated and sorted by question
     * number. The exam set is the larger of the two, with any negative value treated as -1, and
     * the sections come from the second item. For example, sets (-1, 2) give 2, and sets (1, -1)
     * give 1.
     */
    private ResultItem mergeResultItems(ResultItem resultItem1, ResultItem resultItem2) {
        ArrayList<AnswerValue> answers = new ArrayList<AnswerValue>();
        int examSet1 = resultItem1.getExamSet()>-1? resultItem1.getExamSet() : -1;
        answers.addAll(resultItem1.getAnswerValue2s());
        int examSet =resultItem2.getExamSet()> examSet1? resultItem2.getExamSet(): examSet1;
        answers.addAll(resultItem2.getAnswerValue2s());
        AnswerCodec.sortByQuestionNumber(answers);
        return new ResultItem(answers,resultItem2.getSectionsInSubjects(),examSet);
    }


    /**
     * Records the cancel, then reopens the scanner at the same page so only that page is
     * rescanned; earlier pages stay in MultiPageScanHolder.
     */
    private void cancelScan() {
        incrementCancelCount();
        if(hasPredictedMarkers)
        {
            FirebaseAnalytics.getInstance(self).logEvent("ScanCancelPredicted",null);
        }
        FirebaseAnalytics.getInstance(self).logEvent("ScanCancel",null);
        openScanPage(pageIndex);
    }

    private void bindScanErrorLayout() {
        scanErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAutoSaveIndicator();
                showScanErrorDialog();
            }
        });
    }

    /**
     * Stores the current page for later merging and opens the scanner at the next page. At page 0
     * the holder is reset and told the total page count. maxRollNo keeps the largest roll number
     * read so far, and it is used on the last page.
     */
    private void bindScanNextPageButton() {
        scanNextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pageIndex==0) {
                    MultiPageScanHolder.clear();
                    MultiPageScanHolder.pageCount = sheetTemplate.getPageLayouts().length;
                }
                MultiPageScanHolder.resultItems.add(ResultHolder.resultItem);
                MultiPageScanHolder.dimensions.add(ResultHolder.dimension);
                MultiPageScanHolder.bitmaps.add(ResultHolder.bitmap);
                if(rollNo > MultiPageScanHolder.maxRollNo)
                    MultiPageScanHolder.maxRollNo = rollNo;


                Intent intent = new Intent(self, ScanPaperActivity.class);
                intent.putExtra("EXAM_ID", examId);
                intent.putExtra("START_SCAN", false);
                intent.putExtra("PAGE_INDEX",pageIndex+1);
                if(fromScanKey)
                {
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    intent.putExtra("SCAN_KEY", fromScanKey);
                }
                startActivity(intent);
                finish();

            }
        });
    }

    /**
     * For an answer-key scan, cancel just finishes without a result and is not counted; otherwise
     * it counts as a cancel and the current page is rescanned.
     */
    private void bindCancelButton() {
        findViewById(R.id.button_cancel_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAutoSaveIndicator();
                if(fromScanKey)
                {
                    finish();
                }
                else {
                    cancelScan();
                }
            }
        });
    }

    /**
     * Opens the editor with the current roll number and the evaluated result item.
     */
    private void bindEditButton() {
        findViewById(R.id.button_edit_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAutoSaveIndicator();
                openEditActivity(resultData.getRollNo(),resultData.getResultItem(sheetTemplate));
            }
        });
    }

    /**
     * Answer-key path: it refuses a missing exam set, returns resultData as RESULT_DATA with
     * RESULT_OK and clears both static holders, so the next scan starts empty.
     */
    private void bindNextSheetButton() {
        nextSheetButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAutoSaveIndicator();
                int tempExamSet = resultData.getResultItem(sheetTemplate).getExamSet();
                if(tempExamSet<0)
                {
                    OmrEvaluatorUtils.showResToast(CheckedSheetImageActivity.this,R.string.msg_invalid_examset,R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("RESULT_DATA", resultData);
                setResult(Activity.RESULT_OK,returnIntent);
                MultiPageScanHolder.clear();
                ResultHolder.clear();
                finish();
            }
        });
    }

    private void bindSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAutoSaveIndicator();
                validateAndSave();
            }
        });
    }

    /**
     * Asks before replacing a stored result. The message puts the roll number directly before the
     * localized text. Yes stores the result, which first deletes the old one; No only closes the
     * dialog.
     */
    private void showOverwriteDialog(final ResultDataJsonModel result) {

        MaterialAlertDialogBuilder builder;
        builder = new MaterialAlertDialogBuilder(self, R.style.Material_Alert_Dialog_1);
        builder.setMessage(result.getRollNo()+""+CheckedSheetImageActivity.this.getString(R.string.msg_result_already_exist))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        persistResult(result);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        builder.show();
    }

    /**
     * Re-evaluates the result against the template, then redraws everything. It runs on create and
     * after each edit.
     */
    private void refreshViews()
    {
        AnswerSheetOverlay annotatedImage = new AnswerSheetOverlay();
        ResultItem resultItem = resultData.getResultItem(sheetTemplate);
        applyTemplateToResult(resultItem,sheetTemplate);
        ImageView imageView;
        // Several pages are shown stacked in the scroll view, one ImageView per page, each
        // annotated with its own dimension and its list position as page index. A single bitmap
        // uses the fixed image view and pageIndex, which on an intermediate page is the page being
        // scanned.
        if(bitmaps.size()>1)
        {

            findViewById(R.id.iv_captured).setVisibility(View.GONE);
            findViewById(R.id.scroll_view_images).setVisibility(View.VISIBLE);
            imagesLayout.removeAllViews();
            for(int count=0;count< bitmaps.size();count++)
            {
                Bitmap tempBitmap = annotatedImage.annotateSheet((Bitmap) bitmaps.get(count), sheetTemplate, resultItem, (SheetDimension) sheetDimensions.get(count), resultData.getRollNo(), count);
                imageView = new ImageView(self);
                imageView.setAdjustViewBounds(true);
                imagesLayout.addView(imageView);
                imageView.setImageBitmap(tempBitmap);
            }
        }else
        {
            imageView = (ImageView)findViewById(R.id.iv_captured);
            imageView.setVisibility(View.VISIBLE);
            findViewById(R.id.scroll_view_images).setVisibility(View.GONE);
            Bitmap annotatedBitmap = annotatedImage.annotateSheet((Bitmap) bitmaps.get(0), sheetTemplate, resultItem, (SheetDimension) sheetDimensions.get(0), resultData.getRollNo(), pageIndex);
            imageView.setImageBitmap(annotatedBitmap);
        }


        // The student name is appended only when the class roster has this roll number.
        StudentDataModel studentDataModel = ClassRepository.getInstance(self).getStudent(resultData.getRollNo(), resultData.getClassName());
        if(studentDataModel!=null) {
            rollNoText.setText(getString(R.string.roll_no)+" : "+resultData.getRollNo() + "-" + studentDataModel.getStudentName());
        }else
            rollNoText.setText(getString(R.string.roll_no)+" : "+resultData.getRollNo());
        marksText.setText(getString(R.string.marks)+" : "+ResultCalculator.roundToThousandths(resultItem.getTotalMarks()));
        if(examSets==1)
        {
            examSetText.setVisibility(View.GONE);

        }else {
            // Exam set numbers are used as one-based positions in the label array, so set 2 shows
            // the label at index 1; a negative set shows "None" in red.
            String[] set = sheetTemplate.getLabelProfile().getExamSetLabels();
            int tmpSet = resultData.getResultItem(sheetTemplate).getExamSet();
            if (tmpSet > -1) {
                examSetText.setText(getString(R.string.set)+" : " + set[tmpSet-1]);
                examSetText.setTextColor(getResources().getColor(R.color.colorTextGrey_500));
            } else {
                examSetText.setText(getString(R.string.set)+" : None");
                examSetText.setTextColor(getResources().getColor(R.color.colorRed));
            }
        }


        double[] marksForEachSubject = resultItem.getMarksForEachSubject();
        // Per-subject marks are listed only when there are at least two subjects; the list is
        // rebuilt from scratch each time.
        if(marksForEachSubject.length>1) {
            marksInSubjectLayout.removeAllViews();
            for(int count=0;count< marksForEachSubject.length;count++)
            {
                TextView textViewMarksSubject = createSubjectText(sheetTemplate.getTemplateParams().getSubjects()[count].getSubName()+" : "+ResultCalculator.roundToThousandths(marksForEachSubject[count]));
                marksInSubjectLayout.addView(textViewMarksSubject);
            }

        }
    }


    /**
     * Stores the result and, if the "save_images" preference allows it (default on), the page
     * images. Old results and images for this exam and roll number are deleted first, so an
     * overwrite replaces them fully. Afterwards the save is counted, the multi-page holder is
     * cleared and the scanner reopens at page 0.
     */
    private void persistResult(final ResultDataJsonModel result) {
        Bitmap bitmap;
        result.setSynced(false);

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        boolean saveImage = preferences.getBoolean("save_images", true);
        ResultRepository resultRepository= ResultRepository.getInstance(this);
        resultRepository.deleteStudentResult(new ExamId(result.getExamName(),result.getClassName(),result.getExamDate()), result.getRollNo());
        resultRepository.deleteSheetImages(new ExamId(result.getExamName(),result.getClassName(),result.getExamDate()), result.getRollNo());
        if(saveImage) {
            try {
                File dir = new File(folderPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Each page is written as JPEG at quality 50 and registered with its page index
                // and matching SheetDimension. An I/O error is only printed and stops the loop for
                // the remaining pages, but the result itself is still saved below.
                for(int count = 0 ;count <bitmaps.size();count++) {
                    bitmap =(Bitmap) bitmaps.get(count);
                    String filePath = buildImagePath(folderPath, result.getRollNo(), count);
                    FileOutputStream fos = new FileOutputStream(filePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG,50,fos);
                    fos.close();
                    resultRepository.saveOrUpdateSheetImage(new SheetImageModel(result.getExamName(), result.getRollNo(),null, result.getClassName(), result.getExamDate(),(SheetDimension)sheetDimensions.get(count),filePath,count));
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The "saved" toast appears only when the repository reports success; the save counter
        // increases either way.
        if(resultRepository.saveOrUpdateResultJsonAsNotSynced(result))
            OmrEvaluatorUtils.showResToast(self,R.string.saved,R.drawable.ic_tick_white, R.drawable.toast_blue);
        incrementSaveCount();
        // This analytics check looks only at the first page's dimension.
        if(((SheetDimension)sheetDimensions.get(0)).getPredictedMarkers() !=null && ((SheetDimension)sheetDimensions.get(0)).getPredictedMarkers().size()>0)
        {
            FirebaseAnalytics.getInstance(self).logEvent("ScanSavePredicted",null);
        }
        MultiPageScanHolder.clear();
        openScanPage(0);
    }

    /**
     * Stores directly when no result exists for this roll number; otherwise it asks first.
     */
    private void saveOrAskOverwrite() {
        if(resultExists(resultData))
        {
            showOverwriteDialog(resultData);
        }else {
            persistResult(resultData);
        }
    }

    /**
     * JPEG copies of the page images (same pixel size) and the dimensions list are passed through the static
     * PendingEditCache. Only roll number, result item and exam id go in the intent. The reply
     * arrives in onActivityResult.
     */
    private void openEditActivity(int rollNo, ResultItem resultItem) {
        // The dimensions list itself, not a copy, goes into the cache, and the reply is matched
        // through editRequestCode.
        PendingEditCache.cachedBitmapBytes = new ArrayList<byte[]>();
        for(Bitmap receivedBitmap: (ArrayList<Bitmap>)bitmaps)
        {
            PendingEditCache.cachedBitmapBytes.add(BitmapScaler.scale(receivedBitmap));
        }
        PendingEditCache.cachedAnswerValues = sheetDimensions;
        Intent intent = new Intent(self, EditResultActivity.class);
        intent.putExtra("ROLL_NUMBER", rollNo);
        intent.putExtra("RESULT_ITEM", resultItem);
        intent.putExtra("EXAM_ID", examId);
        startActivityForResult(intent,editRequestCode);
    }

    /**
     * Explains a marker scanning failure; it cannot be dismissed by tapping outside, only by
     * Close.
     */
    private void showScanErrorDialog()
    {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(self,
                R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) self.getSystemService(LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.dialog_scan_error, null);

        builder.setView(alertLayout);
        builder.setTitle(R.string.msg_not_able_scan_sheet_marker).setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Full-screen help for marker errors; the video button opens Constants.scanVideoUrl through an
     * ACTION_VIEW intent.
     */
    private void showMarkerErrorDialog()
    {
        final Dialog instructionDialog = new FullScreenDialog(self);
        instructionDialog.setContentView(R.layout.dialog_scan_marker_error);
        instructionDialog.findViewById(R.id.button_watch_scan_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.scanVideoUrl));
                startActivity(browserIntent);
            }
        });

        instructionDialog.findViewById(R.id.button_close_scan_instruction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instructionDialog.dismiss();
            }
        });
        instructionDialog.create();
        instructionDialog.show();
    }

    /**
     * Scores the result against the template's answer keys; it is skipped when either argument is
     * null.
     */
    private void applyTemplateToResult(ResultItem resultItem, SheetTemplate2 sheetTemplate) {
        if(resultItem!=null && sheetTemplate !=null)
            ResultCalculator.evaluateResult(resultItem,sheetTemplate);
    }
}
