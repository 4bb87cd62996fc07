/*
 * Checks the edit screen for a scanned result from start to save. The test saves the exam
 * template, builds the scanned answers and the page image with its marker grid, and places them in
 * PendingEditCache's static fields. It then launches EditResultActivity with the roll number,
 * result and exam id as extras, edits one answer, the roll and the set through the views, and
 * presses save. Finally it checks the reply intent, the result code, that the activity finishes
 * and that the cached bitmap list is null. Template, mark arrays and the filled page come from
 * SheetScannerTest's static helpers.
 */
package com.alveto.omrevaluator.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerSheetRenderer;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.Point2Double;
import com.alveto.omrevaluator.templateui.models.Point2Integer;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.templateui.scanner.SheetDimension;
import com.alveto.omrevaluator.templateui.scansheet.EditResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import unnamed.BitmapScaler;
import unnamed.OptionCellView;
import unnamed.PendingEditCache;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditResultActivityTest {
    /**
     * The Robolectric application context, used both for the repository and for rendering the
     * page.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void answersSetAndRollChangedAndHandedBack() {
        // Five four-option questions with two answer sets: set 1 keyed A B C D A, set 2 keyed D C
        // B A D.
        SheetTemplate2 template = SheetScannerTest.buildExam();
        ExamId examId = new ExamId("Scan test", "Class 7", "2026-12-03");
        // The template is stored under the same name, class and date that the intent later carries
        // as EXAM_ID.
        TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(new TemplateDataJsonModel(examId.getExamName(), examId.getClassName(), examId.getExamDate(), template, null, null));
        // the scanned reading: Q1 D, Q2 C, Q3 A, Q4 blank, Q5 D, set 2
        int[] read = {3, 2, 0, -1, 3};
        // One AnswerValue per question, numbered 1 to 5 to match the template's question numbers.
        ArrayList<AnswerValue> answers = new ArrayList<>();
        for (int q = 1; q <= 5; q++) {
            // A negative reading becomes an all-false four-element array, which is how Q4 is left
            // blank. Otherwise exactly one bubble is set; for example Q1's reading 3 gives {false,
            // false, false, true}. The trailing 0, 0 and null are passed through unchanged.
            answers.add(new AnswerValue(AnswerOption.AnswerOptionType.FOUROPTION, q, read[q - 1] < 0 ? SheetScannerTest.marks(4) : SheetScannerTest.marks(4, read[q - 1]), 0, 0, null));
        }
        // the checked-sheet screen hands over the page image and its marker grid
        AnswerSheetRenderer renderer = new AnswerSheetRenderer();
        Bitmap page = SheetScannerTest.filledPage(context, template, renderer);
        SheetDimension dimension = new SheetDimension();
        // Marker indices run from 0 to getRows(0)/5 and from 0 to getColumns(0) inclusive, hence
        // the +1 on each. SheetScannerTest.guide treats getMarkerPosition(rows/5, columns) as the
        // last marker.
        int rows = template.getRows(0) / 5 + 1, columns = template.getColumns(0) + 1;
        dimension.sheetMarkers = new Point2Double[rows][columns];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < columns; c++) {
                Point2Integer p = renderer.getMarkerPosition(r, c, template);
                // The renderer gives integer pixel positions, and the sheet dimension stores them
                // as doubles.
                dimension.sheetMarkers[r][c] = new Point2Double(p.getX(), p.getY());
            }
        // Both cache fields get fresh lists, so nothing left by an earlier run is handed to the
        // screen.
        PendingEditCache.cachedBitmapBytes = new ArrayList<>();
        PendingEditCache.cachedBitmapBytes.add(BitmapScaler.scale(page));
        PendingEditCache.cachedAnswerValues = new ArrayList<>();
        // The second cache list holds the SheetDimension with the marker grid, not answer values.
        PendingEditCache.cachedAnswerValues.add(dimension);

        Intent intent = new Intent(context, EditResultActivity.class);
        intent.putExtra("ROLL_NUMBER", 407);
        // The result carries the scanned exam set 2; the reply is later expected to say set 1.
        intent.putExtra("RESULT_ITEM", new ResultItem(answers, template.getSectionsInSubject(), 2));
        intent.putExtra("EXAM_ID", examId);
        // setup() takes the activity through create, start and resume so that its views are laid
        // out before they are searched.
        EditResultActivity activity = Robolectric.buildActivity(EditResultActivity.class, intent).setup().get();

        TableLayout table = activity.findViewById(R.id.tb_answerOption_edit);
        ArrayList<View> cells = new ArrayList<>();
        // The table's whole subtree is flattened, so cells nested at any depth are found.
        collect(table, cells);
        // The screen must show exactly five ImageViews under the answer table.
        assertEquals(5, cells.stream().filter(v -> v instanceof ImageView).count());
        // Q4 marked A by hand, roll corrected to 408, set 1 chosen
        cells.stream().filter(v -> v instanceof OptionCellView && v.hasOnClickListeners()
                && ((OptionCellView) v).getQuestionNo() == 4 && ((OptionCellView) v).getSubIndex() == 0).findFirst().get().performClick();
        ((EditText) activity.findViewById(R.id.editText_rollNo_edit)).setText("408");
        ((Spinner) activity.findViewById(R.id.spinner_examSet_edit)).setSelection(0);
        // Save is pressed only after all three edits so that the reply reflects each of them.
        activity.findViewById(R.id.button_save).performClick();

        // The screen replies with its own static result code, not RESULT_OK.
        assertEquals(EditResultActivity.resultCode, shadowOf(activity).getResultCode());
        Intent reply = shadowOf(activity).getResultIntent();
        assertEquals(408, reply.getIntExtra("ROLL_NUMBER", 0));
        // Spinner position 0 maps to set 1 in the reply, so set numbers are one more than the
        // position.
        assertEquals(1, reply.getIntExtra("EXAM_SET", 0));
        ResultItem edited = (ResultItem) reply.getSerializableExtra("RESULT_ITEM");
        // Index 3 is Q4, which was blank and now holds A from the clicked sub-index 0.
        assertArrayEquals(SheetScannerTest.marks(4, 0), edited.getAnswerValue2s().get(3).getMarkedValues());
        // Q3 was read as A and was not touched, so it must come back unchanged.
        assertArrayEquals(SheetScannerTest.marks(4, 0), edited.getAnswerValue2s().get(2).getMarkedValues());
        assertTrue(activity.isFinishing());
        // Saving must clear the cached page bytes.
        assertNull(PendingEditCache.cachedBitmapBytes);
    }

    /**
     * Collects the view and then its children depth-first, so the root itself is the first entry.
     * A plain view adds only itself.
     */
    static void collect(View view, ArrayList<View> out) {
        out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
