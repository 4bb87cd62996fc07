/*
 * Edits a printed header profile: an optional title, optional instructions, and between one and
 * ten labelled rows, each with a size. onCreate reads any HeaderProfile passed in the intent.
 * bindViews then fills the form and builds one row per stored label. setLabelRowCount grows or
 * shrinks the rows to match labelCount. The save button checks the form, gathers the rows into
 * HeaderLabel objects and asks for a name in a dialog. Saving deletes any stored JSON under that
 * name and then writes the new profile through TemplateRepository, so the same name overwrites.
 * The delete button removes the stored profile after a confirmation.
 */
package com.alveto.omrevaluator.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.TemplateHeaderJsonDataModel;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.HeaderLabel;
import com.alveto.omrevaluator.Template.HeaderProfile;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ConfirmCallback;
import unnamed.MarkTypeTokens;

public class CustomHeaderActivity extends AppCompatActivity {

    /**
     * Shows labelCount. The add and subtract handlers keep it in sync on every change.
     */
    public TextView labelCountView;
    public ImageButton subtractLabelsButton, addLabelsButton;
    public LinearLayout labelsContainer;
    /**
     * Kept between 1 and 10 by the subtract and add handlers. It is the target row count passed to
     * setLabelRowCount.
     */
    public int labelCount = 1;
    /**
     * Null when creating a new header. Otherwise it is the profile being edited, and its name also
     * drives delete and the name prefilled on save.
     */
    public HeaderProfile headerProfile = null;
    public CustomHeaderActivity activity = this;
    public Switch titleSwitch, instructionsSwitch;
    public EditText titleEditText, instructionsEditText;
    /**
     * Mirrors the rows inside labelsContainer in display order. Each row's children must stay at
     * index 0 number, 1 EditText, 2 Spinner, because the save handler reads them by position.
     */
    public ArrayList<LinearLayout> labelLayouts = new ArrayList<>();
    /**
     * One adapter is shared by every row's size spinner. It is created in bindViews, which must
     * run before any row is built.
     */
    public ArrayAdapter<String> labelSizeAdapter;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_header);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Bundle b = getIntent().getExtras();
        // Without a HEADER_PROFILE extra the screen starts a new header, and there is nothing to
        // delete, so the delete button is hidden.
        if (b != null && b.getSerializable("HEADER_PROFILE") != null)
            headerProfile = (HeaderProfile) b.getSerializable("HEADER_PROFILE");
        if (headerProfile == null) {
            findViewById(R.id.button_deleteCustomHeader).setVisibility(View.GONE);

        } else {
            String headerProfileName = headerProfile.getHeaderProfileName();
            myToolbar.setSubtitle(headerProfileName);
            // These built-in profile names keep the delete button hidden, so they can be edited
            // but not removed from here.
            if (headerProfileName.equals(MarkTypeTokens.DEFAULT) || headerProfileName.equals("Default Medium") || headerProfileName.equals("Blank"))
                findViewById(R.id.button_deleteCustomHeader).setVisibility(View.GONE);
            // A stored profile with no labels still gets one blank row, because labelCount is
            // raised to 1.
            labelCount = headerProfile.getLabels().size();
            if (labelCount < 1)
                labelCount = 1;
        }
        // bindViews must come first: it assigns the views and the adapter that the setup methods
        // and setLabelRowCount use. It also builds rows for the stored labels, so the final call
        // only adds rows when there were none.
        bindViews();
        setupDeleteButton();
        setupSaveButton();
        setupSubtractButton();
        setupAddButton();
        setLabelRowCount(labelCount);
    }

    /**
     * Brings the number of rows to exactly the threshold. With 3 rows, a threshold of 5 adds rows
     * 4 and 5; a threshold of 2 removes the third row; an equal count does nothing.
     */
    public final void setLabelRowCount(int threashold) {
        if (threashold > labelLayouts.size()) {
            addLabelRows(threashold);
        }
        if (threashold < labelLayouts.size()) {
            removeLabelRowsFrom(threashold);
        }

    }

    public final void removeLabelRowsFrom(int threashold) {
        // Walks from the last row down to the threshold, so each remove(i) hits the current tail
        // and earlier indices stay valid. With 4 rows and a threshold of 2, rows at indices 3 and
        // then 2 go.
        for (int i = labelLayouts.size() - 1; i >= threashold; i--) {
            labelsContainer.removeView(labelLayouts.get(i));
            labelLayouts.remove(i);
        }
    }

    public final boolean saveHeaderProfile(HeaderProfile headerProfile) {
        // The old entry for this name is deleted first, so saving under an existing name replaces
        // it. The return value reflects only the save, not the delete.
        TemplateRepository.getInstance(activity).deleteHeaderProfileJson(headerProfile.getHeaderProfileName());
        TemplateHeaderJsonDataModel model = new TemplateHeaderJsonDataModel(headerProfile.getHeaderProfileName(), headerProfile);
        if (TemplateRepository.getInstance(activity).saveOrUpdateHeaderProfileJson(model)) {
            return true;
        }
        return false;
    }

    public final void setupSubtractButton() {
        subtractLabelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (labelCount > 1) {
                    labelCount--;
                    // The count label is refreshed before the rows change, so the number shown
                    // always equals labelCount.
                    labelCountView.setText("" + labelCount);
                    setLabelRowCount(labelCount);
                }
            }
        });
    }

    public final void setupAddButton() {
        addLabelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ten is the upper limit on labels; taps beyond it are ignored.
                if (labelCount < 10) {
                    labelCount++;
                    labelCountView.setText("" + labelCount);
                    setLabelRowCount(labelCount);
                }
            }
        });
    }

    public final void setupDeleteButton() {
        findViewById(R.id.button_deleteCustomHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmCallback confirmCallback = new ConfirmCallback() {
                    @Override
                    public void onConfirm(Object object) {
                        // When creating a new header there is nothing stored to remove, so
                        // confirming only closes the screen.
                        if (headerProfile != null) {
                            TemplateRepository.getInstance(activity).deleteHeaderProfileJson(headerProfile.getHeaderProfileName());
                            AppUtils.showToast(activity, R.string.toast_header_deleted, R.drawable.ic_tick_white, R.drawable.toast_blue);
                        }
                        activity.finish();
                    }
                };
                AppUtils.showConfirmDialog(activity, confirmCallback, R.string.title_alert, R.string.msg_delete_header, R.string.btn_yes, R.string.btn_no, true);
            }
        });
    }

    public final void setupSaveButton() {
        findViewById(R.id.button_saveCustomHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A title or instructions switch that is on requires non-blank text. Each failure
                // shows a toast and stops before the save dialog opens.
                if (titleSwitch.isChecked() && titleEditText.getText().toString().trim().equals("")) {
                    AppUtils.showToast(activity, R.string.toast_enter_valid_title, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                if (instructionsSwitch.isChecked() && instructionsEditText.getText().toString().trim().equals("")) {
                    AppUtils.showToast(activity, R.string.toast_enter_valid_instruction, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                ArrayList<HeaderLabel> labels = new ArrayList<>();
                for (int i = 0; i < labelLayouts.size(); i++) {
                    // The children are taken at positions 1 and 2, matching the order addLabelRows
                    // and bindViews use when building rows.
                    EditText labelEditText = (EditText) labelLayouts.get(i).getChildAt(1);
                    Spinner spinner = (Spinner) labelLayouts.get(i).getChildAt(2);
                    // One blank label aborts the whole save, even if the other rows are filled.
                    if (labelEditText.getText().toString().trim().equals("")) {
                        AppUtils.showToast(activity, R.string.toast_enter_valid_label, R.drawable.ic_error, R.drawable.toast_red);
                        return;
                    }
                    // The spinner position becomes a Size through sizeOfPosition, the inverse of
                    // sizeToIndex used when loading.
                    HeaderLabel.Size size = sizeOfPosition(spinner.getSelectedItemPosition());
                    labels.add(new HeaderLabel(size, labelEditText.getText().toString()));
                }

                showSaveDialog(labels);

            }
        });
    }

    /**
     * Each switch shows or hides its text field. These listeners are registered in bindViews
     * before the stored profile sets the switches, so setChecked(true) there, when it changes the
     * state, also shows the field.
     */
    public final void setupSwitchListeners() {
        titleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                titleEditText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        instructionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                instructionsEditText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    public final void showSaveDialog(ArrayList<HeaderLabel> labels) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setTitle(R.string.title_save_header);
        dialog.setContentView(R.layout.dialog_save);
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.edittext_saveName);
        // The current name is prefilled, so a plain save overwrites the same profile, except when
        // the name uppercases to "DEFAULT". In that case the user must type a name.
        if (headerProfile != null && !headerProfile.getHeaderProfileName().toUpperCase().equals("DEFAULT")) {
            nameEditText.setText(headerProfile.getHeaderProfileName());
        }
        Button saveButton = (Button) dialog.findViewById(R.id.bt_saveName);
        Button cancelButton = (Button) dialog.findViewById(R.id.bt_cancelSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEditText.getText().toString();
                // A switched-off title or instructions field is saved as null. bindViews later
                // reads null as "switch off" when the profile is reopened.
                String title = null, instruction = null;
                if (titleSwitch.isChecked())
                    title = titleEditText.getText().toString();
                if (instructionsSwitch.isChecked())
                    instruction = instructionsEditText.getText().toString();
                if (!name.trim().equals("")) {
                    // On success the activity closes. If the repository reports failure, only the
                    // dialog closes and the editor stays open with no message.
                    if (saveHeaderProfile(new HeaderProfile(name, labels, title, instruction, 0))) {
                        AppUtils.showToast(activity, R.string.toast_header_saved, R.drawable.ic_tick_white, R.drawable.toast_blue);
                        activity.finish();
                    }
                    dialog.dismiss();
                } else {
                    // A blank name leaves the dialog open so the user can enter one.
                    AppUtils.showToast(activity, R.string.toast_enter_valid_name, R.drawable.ic_error, R.drawable.toast_red);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public final void addLabelRows(int threashold) {
        // Starts at the current row count, so only the missing rows are built. Each is numbered i
        // + 1 and appended to both labelLayouts and labelsContainer.
        for (int i = labelLayouts.size(); i < threashold; i++) {

            labelLayouts.add(new LinearLayout(this));
            labelLayouts.get(i).setOrientation(LinearLayout.HORIZONTAL);
            // The weight sum of 5 with the EditText weight of 5 gives the label field all the
            // width left over after the fixed 80 dp number and 130 dp spinner.
            labelLayouts.get(i).setWeightSum(5f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            labelLayouts.get(i).setBackgroundColor(getResources().getColor(R.color.colorWhite));
            labelLayouts.get(i).setLayoutParams(params);

            TextView textView = new TextView(this);
            textView.setText(" " + (i + 1));
            textView.setPadding(5, 5, 5, 5);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.colorBlack));
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    dpToPx(80, this),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            labelLayouts.get(i).addView(textView, 0, params2);


            EditText editText = new EditText(this);
            editText.setHint(getString(R.string.lbl_label) + " " + (i + 1));
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setMaxLines(1);
            // Label text is capped at 15 characters by the input filter.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            editText.setSelection(editText.getText().length());
            editText.setPadding(5, 5, 5, 5);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.weight = 5;
            labelLayouts.get(i).addView(editText, 1, params1);

            Spinner sizeSpinner = new Spinner(this);
            sizeSpinner.setAdapter(labelSizeAdapter);
            sizeSpinner.setPadding(5, 5, 5, 5);
            sizeSpinner.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    dpToPx(130, this),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            labelLayouts.get(i).addView(sizeSpinner, 2, params3);

            // Rows built here start with an empty label and spinner position 0, which
            // sizeOfPosition maps to SMALL.
            labelsContainer.addView(labelLayouts.get(i));
        }

    }

    /**
     * Converts dp to pixels with the display density and truncates. At density 1.5, 130 dp gives
     * 195 px; at 2.0, 80 dp gives 160 px.
     */
    public final int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public final HeaderLabel.Size sizeOfPosition(int i) {
        // The positions must match the order of R.array.array_size. Any position outside 0 to 3
        // falls back to SMALL.
        switch (i) {
            case 0:
                return HeaderLabel.Size.SMALL;
            case 1:
                return HeaderLabel.Size.MEDIUM;
            case 2:
                return HeaderLabel.Size.LARGE;
            case 3:
                return HeaderLabel.Size.FULLWIDTH;
            default:
                return HeaderLabel.Size.SMALL;
        }
    }

    public final int sizeToIndex(HeaderLabel.Size size) {
        // The inverse of sizeOfPosition, used to restore a stored label's spinner selection.
        switch (size) {
            case SMALL:
                return 0;
            case MEDIUM:
                return 1;
            case LARGE:
                return 2;
            case FULLWIDTH:
                return 3;
            default:
                return 0;
        }
    }

    public final void bindViews() {
        titleSwitch = (Switch) findViewById(R.id.switch_title);
        instructionsSwitch = (Switch) findViewById(R.id.switch_instructions);
        titleEditText = (EditText) findViewById(R.id.editText_title);
        instructionsEditText = (EditText) findViewById(R.id.editText_instructions);
        labelCountView = (TextView) findViewById(R.id.textView_labelNo);
        // Shows the initial labelCount, which onCreate has already taken from the profile before
        // this runs.
        labelCountView.setText("" + labelCount);
        subtractLabelsButton = (ImageButton) findViewById(R.id.imageButton_subtractLabels);
        addLabelsButton = (ImageButton) findViewById(R.id.imageButton_addLabels);
        labelsContainer = (LinearLayout) findViewById(R.id.layoutHeaderLabels);
        labelSizeAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.array_size));
        // Registered before the stored values are applied below, so the visibility changes they
        // cause take effect.
        setupSwitchListeners();
        if (headerProfile != null) {
            if (headerProfile.getInstruction() != null) {
                instructionsSwitch.setChecked(true);
                instructionsEditText.setText(headerProfile.getInstruction());
            }
            if (headerProfile.getTitle() != null) {
                titleSwitch.setChecked(true);
                titleEditText.setText(headerProfile.getTitle());
            }
            ArrayList<HeaderLabel> labels = headerProfile.getLabels();

            // Builds rows the same way as addLabelRows, but fills each with the stored label text
            // and size. Since labelCount equals the number of labels here, the later
            // setLabelRowCount call adds nothing unless the list was empty.
            for (int i = 0; i < labels.size(); i++) {
                LinearLayout labelColumn = new LinearLayout(this);
                labelColumn.setOrientation(LinearLayout.HORIZONTAL);
                labelColumn.setWeightSum(5f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                labelColumn.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                labelColumn.setLayoutParams(params);

                TextView textView = new TextView(this);
                textView.setText(" " + (i + 1));
                textView.setPadding(5, 5, 5, 5);
                textView.setTextSize(16);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(R.color.colorBlack));
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        dpToPx(80, this),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                labelColumn.addView(textView, 0, params2);

                EditText editText = new EditText(this);
                editText.setHint(getString(R.string.lbl_label) + " " + (i + 1));
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setMaxLines(1);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                editText.setSelection(editText.getText().length());
                editText.setPadding(5, 5, 5, 5);
                editText.setText(labels.get(i).label);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.weight = 5;
                labelColumn.addView(editText, 1, params1);

                Spinner sizeSpinner = new Spinner(this);
                sizeSpinner.setAdapter(labelSizeAdapter);
                sizeSpinner.setPadding(5, 5, 5, 5);
                sizeSpinner.setGravity(Gravity.CENTER);
                // Selects the spinner position for the stored size, so saving again without
                // changes keeps the same Size.
                sizeSpinner.setSelection(sizeToIndex(labels.get(i).size));
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                        dpToPx(130, this),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                labelColumn.addView(sizeSpinner, 2, params3);

                labelLayouts.add(labelColumn);
                labelsContainer.addView(labelColumn);
            }
        }
    }
}
