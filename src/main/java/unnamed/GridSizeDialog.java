/*
 * Shows a dialog in which the user picks a grid width and height from two spinners, then hands the
 * pair to the callback. The constructor opens the dialog at once. Each spinner change re-reads
 * both selections into the width and height fields and checks them against the size the template
 * needs, disabling the confirm button and showing the error text when the grid is too small.
 * Confirming sends the last values read and dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.TemplateBuilder;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class GridSizeDialog {
    public Context context;
    public ActionCallback callback;
    /**
     * Last width and height read from the spinners; the confirm handler sends exactly these.
     */
    public int gridWidth;
    public int gridHeight;
    public TemplateParams2 templateParams;
    
    public GridSizeDialog(Context context, ActionCallback callback, TemplateParams2 templateParams) {
        this.context = context;
        this.callback = callback;
        this.templateParams = templateParams;
        showDialog();
    }
    
    public final void showDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.context, R.style.Material_Alert_Dialog_1);
        View inflate = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_select_grid_size, null);
        builder.setView(inflate);
        builder.setTitle(R.string.select_grid_size);
        // Back presses and outside taps cannot close it; the shown code dismisses it only from the
        // confirm button.
        builder.setCancelable(false);
        final AlertDialog create = builder.create();
        // Computed once from the template parameters and reused unchanged by every size check
        // below.
        final int requiredSize = new TemplateBuilder(null, null).requiredSize(this.templateParams);
        final Spinner gridWidthSpinner = (Spinner) inflate.findViewById(R.id.spinner_gridWidth);
        final Spinner gridHeightSpinner = (Spinner) inflate.findViewById(R.id.spinner_height);
        // Spinner items come from GridOptions; each item's toString must parse as an int, or the
        // listeners throw NumberFormatException.
        gridWidthSpinner.setAdapter((new ArrayAdapter<>(this.context, R.layout.spinner_item, GridOptions.WIDTHS)));
        gridHeightSpinner.setAdapter((new ArrayAdapter<>(this.context, R.layout.spinner_item, GridOptions.HEIGHTS)));
        final TextView errorText = (TextView) inflate.findViewById(R.id.textView_errorInResize);
        final Button confirmButton = (Button) inflate.findViewById(R.id.button_setGridSize_dialog);
        // The error text starts hidden.
        errorText.setVisibility(View.GONE);
        gridWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Resets to the enabled state first, so an earlier error clears as soon as a new
                // pick fits.
                errorText.setVisibility(View.GONE);
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                gridWidth = Integer.parseInt(gridWidthSpinner.getSelectedItem().toString());
                gridHeight = Integer.parseInt(gridHeightSpinner.getSelectedItem().toString());
                // Capacity is width × (height × 5 + 1), with 5 of slack on the required size.
                // Example: width 2, height 3 gives 2 × 16 = 32; a required size of 40 gives 35 >
                // 32 and is blocked, while 37 gives 32 > 32, which is false, so it is allowed.
                if (requiredSize - 5 > gridWidth * ((gridHeight * 5) + 1)) {
                    errorText.setVisibility(View.VISIBLE);
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(context.getResources().getColor(R.color.colorLightGrey));
                }
            }

            @Override 
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Same logic as the width listener, so changing either spinner re-checks using both
        // current selections.
        gridHeightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override 
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                errorText.setVisibility(View.GONE);
                confirmButton.setEnabled(true);
                confirmButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                gridWidth = Integer.parseInt(gridWidthSpinner.getSelectedItem().toString());
                gridHeight = Integer.parseInt(gridHeightSpinner.getSelectedItem().toString());
                if (requiredSize - 5 > gridWidth * ((gridHeight * 5) + 1)) {
                    errorText.setVisibility(View.VISIBLE);
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(context.getResources().getColor(R.color.colorLightGrey));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order is width first, then height.
                int[] max_grid_size = {gridWidth, gridHeight};
                callback.onAction(max_grid_size);
                create.dismiss();
            }
        });
        create.show();
    }
}
