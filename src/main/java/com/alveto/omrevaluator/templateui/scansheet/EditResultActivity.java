package com.alveto.omrevaluator.templateui.scansheet;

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

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;

import java.util.ArrayList;

import unnamed.AnswerOptionGrid;
import unnamed.AnswerTableBuilder;
import unnamed.BaseActivity;
import unnamed.MarkingResult;
import unnamed.OmrEvaluatorUtils;
import unnamed.PendingEditCache;

/**
 * Screen for correcting one scanned result: roll number, exam set and marked answers, all sent
 * back to the caller as an activity result on save.
 */
public class EditResultActivity extends BaseActivity {
    public int rollNumber;
    public ResultItem resultItem;
    public EditResultActivity context = this;
    public ExamId examId;
    public int examSets;
    public int rollDigits;
    public SheetTemplate2 sheetTemplate;

    /**
     * Writes each change straight into resultItem, so the edited answers go back with it when the
     * user saves.
     */
    public AnswerOptionGrid.SelectionListener answerChangeListener = new AnswerOptionGrid.SelectionListener() {
        @Override
        public void onSelectionChanged(MarkingResult markingResult, boolean userTapped) {
            // Partial-key changes (from the partial-marks dialog) never change resultItem.
            if (markingResult.isPartial) return;
            // Question numbers start at 1, so question 1 is list index 0.
            AnswerValue av = (AnswerValue) resultItem.getAnswerValue2s().get(markingResult.questionNumber - 1);
            av.setMarkedValues(markingResult.markedValues);
        }
    };

    private void setupAnswerTable(){
        TableLayout table = findViewById(R.id.tb_answerOption_edit);
        new AnswerTableBuilder(context, table,
                resultItem.getAnswerValue2s(),
                answerChangeListener, sheetTemplate, cachedAnswerValues, cachedBitmaps);
    }

    /**
     * Both shared cache fields are null after this, so the next open of this screen skips the
     * cached page images.
     */
    public final void clearCacheAndFinish() {
        PendingEditCache.cachedAnswerValues = null;
        PendingEditCache.cachedBitmapBytes  = null;
        finish();
    }

    public ArrayList cachedAnswerValues;
    public ArrayList<Bitmap> cachedBitmaps;

    /**
     * The caller receives this code only on save; cancel finishes without setting a result.
     */
    public static int resultCode = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_result);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            rollNumber = data.getInt("ROLL_NUMBER");
            resultItem = (ResultItem) data.getSerializable("RESULT_ITEM");
            examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");

            TemplateRepository templateRepository = TemplateRepository.getInstance(context);
            // The template supplies the exam-set count, roll-digit length and page count used
            // below.
            sheetTemplate = templateRepository.getTemplateJson(examId).getSheetTemplate();
            examSets = sheetTemplate.getTemplateParams().getExamSets();
            rollDigits = sheetTemplate.getTemplateParams().getRollDigits();

            // Cached page images are used only when they cover every page of the template
            if (PendingEditCache.cachedBitmapBytes != null
                    && PendingEditCache.cachedAnswerValues != null
                    && PendingEditCache.cachedAnswerValues.size() == PendingEditCache.cachedBitmapBytes.size()
                    && PendingEditCache.cachedBitmapBytes.size() == sheetTemplate.getPageLayouts().length) {
                cachedAnswerValues = PendingEditCache.cachedAnswerValues;
                cachedBitmaps = new ArrayList<>();
                // Decodes each page's stored bytes in list order, so bitmap i lines up with
                // cachedAnswerValues entry i.
                for (int i = 0; i < PendingEditCache.cachedBitmapBytes.size(); i++) {
                    cachedBitmaps.add(BitmapFactory.decodeByteArray((byte[]) PendingEditCache.cachedBitmapBytes.get(i), 0, ((byte[]) PendingEditCache.cachedBitmapBytes.get(i)).length));
                }
            }
        }

        LinearLayout layout_examSet = findViewById(R.id.layout_examSet_edit);
        final Spinner spinner_examSet = findViewById(R.id.spinner_examSet_edit);
        if (examSets == 1) {
            layout_examSet.setVisibility(View.GONE);
        } else {
            String[] allExamSetLablels = sheetTemplate.getLabelProfile().getExamSetLabels();
            String[] examSetLabels = new String[examSets];
            // Only the first examSets labels are offered, so spinner position i means exam set i +
            // 1.
            for (int i = 0; i < examSets; i++) {
                examSetLabels[i] = allExamSetLablels[i];
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, examSetLabels);
            spinner_examSet.setAdapter(arrayAdapter);
            // Stored exam sets start at 1 and spinner positions start at 0, so set 2 selects
            // position 1.
            spinner_examSet.setSelection(resultItem.getExamSet()-1);
        }

        final EditText editTextRollNo = findViewById(R.id.editText_rollNo_edit);
        // Entry is capped at rollDigits characters; for example, 4 digits allows up to 9999.
        editTextRollNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(rollDigits)});
        editTextRollNo.setText("" + rollNumber);

        Button button_save = findViewById(R.id.button_save);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank roll number shows a toast and keeps the screen open without setting a
                // result.
                if (editTextRollNo.getText().toString().trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_rollno, R.drawable.ic_error, R.drawable.toast_red);
                } else {
                    int rollNo = Integer.parseInt(editTextRollNo.getText().toString());
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("RESULT_ITEM", resultItem);
                    returnIntent.putExtra("ROLL_NUMBER", rollNo);
                    // Converts the zero-based spinner position back to a one-based exam set.
                    returnIntent.putExtra("EXAM_SET", spinner_examSet.getSelectedItemPosition() + 1);
                    setResult(EditResultActivity.getResultCode(), returnIntent);
                    EditResultActivity.finishActivity(context);
                }
            }
        });

        Button button_cancel = findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditResultActivity.finishActivity(context);
            }
        });
    }

    public static int getResultCode() {
        return resultCode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The answer table is rebuilt on every resume, so it always shows the answers currently
        // held in resultItem.
        setupAnswerTable();
    }

    public static void finishActivity(EditResultActivity editResultActivity) {
        editResultActivity.clearCacheAndFinish();
    }
}
