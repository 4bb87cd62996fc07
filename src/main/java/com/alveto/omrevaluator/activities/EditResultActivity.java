/*
 * Lets the user correct one scanned student result: it shows the roll number, exam set and marked
 * answers, and returns the edited values to the calling activity. onCreate reads the result, exam
 * id and roll number from the intent extras and loads the exam's sheet template. It decodes the
 * cached page images only when the cache matches the template's page count. onResume rebuilds the
 * answer table, whose listener writes each confirmed answer change back into the same result
 * object. Save puts that object, the new roll number and the exam set into the result intent; both
 * save and cancel clear the scan cache before finishing.
 */
package com.alveto.omrevaluator.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.NewScanner.SheetDimension;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.alveto.omrevaluator.adapters.ResultItem2;

import java.util.ArrayList;

import unnamed.AnswerChange;
import unnamed.AnswerOptionTable;
import unnamed.AnswerOptionView;
import unnamed.AppUtils;
import unnamed.ScanResultCache;

public class EditResultActivity extends AppCompatActivity {
    /**
     * Passed to setResult on save, so the caller receives this value as the result code.
     */
    public static int resultCode = 5;

    public int examSets;
    public int rollDigits;
    public ResultItem2 resultItem;
    public int rollNumber;
    public SheetTemplate2 sheetTemplate;
    public ExamId examId;
    public EditResultActivity activity = this;

    public ArrayList<SheetDimension> sheetDimensions;
    public ArrayList<Bitmap> pageBitmaps;

    public static int getResultCode() {
        return resultCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_result);

        // Retrieve student result
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            rollNumber = extras.getInt("ROLL_NUMBER");
            resultItem = (ResultItem2) extras.getSerializable("RESULT_ITEM");
            examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");

            sheetTemplate =  TemplateRepository.getInstance(activity).getTemplateJson(examId).getSheetTemplate();
            examSets = sheetTemplate.getTemplateParams().getExamSets();
            rollDigits = sheetTemplate.getTemplateParams().getRollDigits();

            // Page images are decoded only when the cached dimensions, the cached images and the
            // template's page layouts all have the same count, so each bitmap lines up with its
            // page; otherwise sheetDimensions and pageBitmaps stay null and the answer table
            // receives null for both.
            if (ScanResultCache.pageImages != null && ScanResultCache.sheetDimensions != null && ScanResultCache.sheetDimensions.size() == ScanResultCache.pageImages.size() && ScanResultCache.pageImages.size() == sheetTemplate.getPageLayouts().length) {
                sheetDimensions = ScanResultCache.sheetDimensions;
                pageBitmaps = new ArrayList<>();
                for (int i = 0; i < ScanResultCache.pageImages.size(); i++) {
                    byte[] byteArray = ScanResultCache.pageImages.get(i);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    pageBitmaps.add(bitmap);
                }
            }
        }

        final LinearLayout layout_examSet = (LinearLayout) findViewById(R.id.layout_examSet_edit);
        final Spinner spinner_examSet = (Spinner) findViewById(R.id.spinner_examSet_edit);
        // With a single exam set the picker is hidden and never gets an adapter.
        if (examSets == 1) {
            layout_examSet.setVisibility(View.GONE);
        } else {
            String[] examLables = sheetTemplate.getLabelProfile().getExamSetLabels();
            String[] values = new String[examSets];
            // Only the first examSets labels are copied, so the label array must hold at least
            // that many entries.
            for (int i = 0; i < examSets; i++) {
                values[i] = examLables[i];
            }
            ArrayAdapter<String> adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, values);
            spinner_examSet.setAdapter(adapter);
            // Exam sets are stored 1-based while spinner positions are 0-based: set 2 selects
            // position 1.
            spinner_examSet.setSelection(resultItem.getExamSet() - 1);
        }

        final EditText rollNoEdit = (EditText) findViewById(R.id.editText_rollNo_edit);
        // Caps the input length at the template's roll digit count; with 4 roll digits at most 4
        // characters can be typed.
        rollNoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(rollDigits)});
        rollNoEdit.setText(""+ rollNumber);

        Button btn_save = (Button) findViewById(R.id.button_edit_answeroption);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank roll number is rejected with a toast and the screen stays open.
                if (rollNoEdit.getText().toString().trim().equals("")) {
                    AppUtils.showToast(activity, R.string.toast_enter_rollno, R.drawable.ic_error, R.drawable.toast_red);
                } else {
                    int rollNo = Integer.parseInt(rollNoEdit.getText().toString());

                    Intent returnIntent = new Intent();
                    // The result item already carries any answer edits, since answerListener
                    // writes them into it in place.
                    returnIntent.putExtra("RESULT_ITEM", resultItem);
                    returnIntent.putExtra("ROLL_NUMBER", rollNo);
                    // Converts back to 1-based: position 1 is sent as set 2. When the spinner has
                    // no adapter it reports AdapterView.INVALID_POSITION (-1), so 0 is sent.
                    returnIntent.putExtra("EXAM_SET", spinner_examSet.getSelectedItemPosition() + 1);
                    setResult(resultCode, returnIntent);
                    finishActivity(activity);
                }
            }
        });

        findViewById(R.id.button_cancel_editResult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sets no result, so no edited values are sent back to the caller.
                finishActivity(activity);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The table is rebuilt on every resume from resultItem's current answers, so confirmed
        // edits stay visible.
        populateAnswerTable();
    }

    public final void releaseAndFinish() {
        // Clears the shared scan cache so the page images are not held once this screen closes;
        // save and cancel both finish through here.
        ScanResultCache.sheetDimensions = null;
        ScanResultCache.pageImages = null;
        finish();
    }

    public static void finishActivity(EditResultActivity editResultActivity) {
        editResultActivity.releaseAndFinish();
    }


    public final void populateAnswerTable() {
        TableLayout table_answource = (TableLayout) findViewById(R.id.tb_answerOption_edit);
        // The table is built for its effect on table_answource; the reference is not kept.
        AnswerOptionTable answerOptionTableView = new AnswerOptionTable(activity, table_answource, resultItem.getAnswerValue2s(), answerListener,sheetTemplate,sheetDimensions, pageBitmaps);
    }

    public AnswerOptionView.OnAnswerChangedListener answerListener = new AnswerOptionView.OnAnswerChangedListener() {
        @Override
        public void onAnswerChanged(AnswerChange answer) {
            // Cancelled edits are ignored. Question numbers are 1-based, so question 1 updates
            // index 0 of the answer list.
            if (!answer.cancelled) {
                resultItem.getAnswerValue2s().get(answer.questionNumber - 1).setMarkedValues(answer.markedValues);
            }
        }
    };


}
