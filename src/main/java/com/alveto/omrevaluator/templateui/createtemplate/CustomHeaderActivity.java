/*
 * Lets the user build or edit a custom header for a template: an optional title, optional
 * instructions and between 1 and 10 labels, each with a text and a size picked from a spinner. An
 * incoming serialized HeaderProfile, if any, prefills the switches, text fields and label rows.
 * The plus and minus buttons grow or shrink labelRowList and its on-screen container together.
 * Saving checks every field, turns each row into a HeaderLabel and opens a name dialog, whose show
 * and click listeners finish the save through saveProfileToRepository and close this screen.
 */
package com.alveto.omrevaluator.templateui.createtemplate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.TemplateHeaderJsonDataModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.HeaderLabel;
import com.alveto.omrevaluator.templateui.models.HeaderProfile;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.Constants;
import androidx.core.content.ContextCompat;
import unnamed.GridOptions;
import unnamed.OmrEvaluatorUtils;

public class CustomHeaderActivity extends BaseActivity {

    /**
     * Number of label rows wanted. The buttons keep it between 1 and 10, and onCreate seeds it
     * from the incoming profile's label count, never below 1, before the views are bound.
     */
    public int labelCount = 1;
    /**
     * Self reference so the anonymous listeners and the save dialog classes can reach this
     * activity; SaveDialogClickListener uses it for toasts and for finish.
     */
    public CustomHeaderActivity activity = this;
    /**
     * Every size spinner shares this adapter, so its item order must match sizeFromIndex and
     * indexFromSize.
     */
    public ArrayAdapter arrayAdapter;
    public SwitchCompat titleSwitch, instructionsSwitch;
    public EditText titleEdit, instructionsEdit;
    public TextView labelnoText;
    public ImageButton decLabelButton, incLabelButton;
    public LinearLayout labelsContainer;
    /**
     * Profile passed in under the HEADER_PROFILE extra. It stays null when a header is created
     * from scratch, and then nothing is prefilled.
     */
    public HeaderProfile headerProfile = null;
    /**
     * One row per label, in the same order as in labelsContainer. Each row holds the number
     * TextView at child 0, the label EditText at child 1 and the size Spinner at child 2, and the
     * save listener relies on those positions.
     */
    public ArrayList<LinearLayout> labelRowList = new ArrayList<LinearLayout>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_header);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_custom_header);
        setSupportActionBar(toolbar);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is cast only when it is present; otherwise headerProfile stays null.
            if (extras.getSerializable("HEADER_PROFILE") != null)
                headerProfile = (HeaderProfile) extras.getSerializable("HEADER_PROFILE");
        }
        if (headerProfile != null) {
            String headerName = headerProfile.getHeaderProfileName();
            // A profile with no labels still gets one row: a size of 0 gives labelCount 1, and the
            // later updateLabelRows call adds that row empty.
            labelCount = headerProfile.getLabels().size();
            if (labelCount < 1)
                labelCount = 1;
        }
        // Order matters. bindViews must run first because it creates the adapter, the buttons and
        // the prefilled rows that the listeners and updateLabelRows use.
        bindViews();
        setCancelListener();
        setSaveListener();
        setSubtractListener();
        setAddListener();
        // Tops up the rows to labelCount. For a new header this builds the single default row. For
        // a loaded profile the rows from bindViews already match, so only the zero-label case adds
        // a row.
        updateLabelRows(labelCount);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the framework the up navigation was handled after the screen is
        // closed.
        finish();
        return true;
    }

    /**
     * Appends empty rows from the current list size up to labelCount, so existing rows and their
     * typed text are kept. For example, with 3 rows and labelCount 5, rows numbered 4 and 5 are
     * built. Needs arrayAdapter and labelsContainer from bindViews.
     */
    public final void addLabelRows(int labelCount) {
        for (int i = labelRowList.size(); i < labelCount; i++) {
            labelRowList.add(new LinearLayout(this));
            labelRowList.get(i).setOrientation(LinearLayout.HORIZONTAL);
            labelRowList.get(i).setWeightSum(5.0f);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(2, 0, 2, 0);
            layoutParams2.gravity = Gravity.CENTER_VERTICAL;
            labelRowList.get(i).setPadding(toPixels(12, this), toPixels(12, this), toPixels(12, this), toPixels(12, this));
            labelRowList.get(i).setBackgroundColor(getResources().getColor(R.color.colorWhite, null));
            labelRowList.get(i).setLayoutParams(layoutParams2);
            TextView textView = new TextView(this);
            // Shows the one-based row number, so index 0 reads as 1.
            textView.setText(" " + (i + 1));
            textView.setTextAppearance(R.style.TextView_Label_14);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(toPixels(20, this), LinearLayout.LayoutParams.WRAP_CONTENT);
            labelRowList.get(i).addView(textView, 0, layoutParams4);
            EditText editText = new EditText(this);
            editText.setHint(getString(R.string.label) + " " + (i + 1));
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextAppearance(R.style.Edittext_Style_14);
            editText.setBackground(ContextCompat.getDrawable(activity, R.drawable.box_view_background));
            editText.setMinimumHeight(toPixels(40, this));
            editText.setMaxLines(1);
            // Limits each label to 15 characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            editText.setSelection(editText.getText().length());
            editText.setPadding(toPixels(12, this), 0, toPixels(12, this), 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            editText.setMinHeight(toPixels(40, this));
            layoutParams.setMargins(toPixels(12, this), 0, toPixels(12, this), 0);
            // Weight 5 against the row's weight sum of 5 gives the text field the width left over
            // after the 20 dp number and the 135 dp spinner.
            layoutParams.weight = 5.0f;
            labelRowList.get(i).addView(editText, 1, layoutParams);
            Spinner sizeSpinner = new Spinner(this);
            // A new spinner starts at the adapter's first item, which sizeFromIndex reads as
            // SMALL.
            sizeSpinner.setAdapter(arrayAdapter);
            sizeSpinner.setGravity(Gravity.CENTER);
            sizeSpinner.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_box_spinner));
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(toPixels(135, this), LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams3.gravity = Gravity.CENTER;
            sizeSpinner.setMinimumHeight(toPixels(40, this));
            labelRowList.get(i).addView(sizeSpinner, 2, layoutParams3);
            // The row goes at the end of the container, which keeps the container aligned with
            // labelRowList.
            labelsContainer.addView(labelRowList.get(i));
        }

    }


    /**
     * Converts dp to pixels by the screen density and truncates the result. For example, 12 dp at
     * density 2.625 gives 31.5, returned as 31.
     */
    public final int toPixels(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density);
    }

    /**
     * Maps a spinner position to a size: positions 0 to 3 give SMALL, MEDIUM, LARGE and FULLWIDTH.
     * Any other value, such as -1 when nothing is selected, falls back to SMALL.
     */
    public final HeaderLabel.Size sizeFromIndex(int index) {
        HeaderLabel.Size sizeForRow = HeaderLabel.Size.SMALL;
        switch (index) {
            case 0:
                sizeForRow = HeaderLabel.Size.SMALL;
                break;
            case 1:
                sizeForRow = HeaderLabel.Size.MEDIUM;
                break;
            case 2:
                sizeForRow = HeaderLabel.Size.LARGE;
                break;
            case 3:
                sizeForRow = HeaderLabel.Size.FULLWIDTH;
                break;
        }
        return sizeForRow;
    }

    /**
     * Inverse of sizeFromIndex, used to preselect the spinner for a loaded label; the default
     * branch sends any unlisted size to 0.
     */
    public final int indexFromSize(HeaderLabel.Size size) {
        int index;
        switch (size) {
            case SMALL:
            default:
                index = 0;
                break;
            case MEDIUM:
                index = 1;
                break;
            case LARGE:
                index = 2;
                break;
            case FULLWIDTH:
                index = 3;
                break;
        }
        return index;
    }

    /**
     * Grows or shrinks the rows to exactly labelCount; an equal count changes nothing, and at most
     * one branch runs.
     */
    public final void updateLabelRows(int labelCount) {
        if (labelCount > labelRowList.size()) {
            addLabelRows(labelCount);
        }
        if (labelCount < labelRowList.size()) {
            removeLabelRows(labelCount);
        }
    }

    /**
     * Removes rows from the end down to index labelCount, so the first rows and their text
     * survive. Walking backwards keeps the remaining indexes valid: 5 rows and labelCount 3 remove
     * index 4, then index 3.
     */
    public final void removeLabelRows(int labelCount) {
        for (int i = labelRowList.size() - 1; i >= labelCount; i--) {
            labelsContainer.removeView(labelRowList.get(i));
            // Removing the row from the list as well keeps labelRowList in step with the
            // container.
            labelRowList.remove(i);
        }
    }

    /**
     * Deletes any stored profile with the same name before saving, so saving under an existing
     * name replaces it. The result of the save step decides whether the dialog closes.
     */
    public final boolean saveProfileToRepository(HeaderProfile profile) {
        TemplateRepository.getInstance(activity).deleteHeaderProfileJson(profile.getHeaderProfileName());
        TemplateHeaderJsonDataModel model = new TemplateHeaderJsonDataModel(profile.getHeaderProfileName(), profile);
        return TemplateRepository.getInstance(activity).saveOrUpdateHeaderProfileJson(model);
    }

    private void bindViews() {
        titleSwitch = (SwitchCompat) findViewById(R.id.switch_title);
        instructionsSwitch = (SwitchCompat) findViewById(R.id.switch_instructions);

        titleEdit = (EditText) findViewById(R.id.editText_title);
        instructionsEdit = (EditText) findViewById(R.id.editText_instructions);

        labelnoText = (TextView) findViewById(R.id.textView_labelNo);
        // Uses the labelCount that onCreate already set from the profile.
        labelnoText.setText(labelCount + "");

        decLabelButton = (ImageButton) findViewById(R.id.imageButton_subtractLabels);

        incLabelButton = (ImageButton) findViewById(R.id.imageButton_addLabels);

        labelsContainer = (LinearLayout) findViewById(R.id.layoutHeaderLabels);

        // Must exist before any row is built, since every size spinner shares it.
        arrayAdapter = new ArrayAdapter(activity, R.layout.spinner_item, GridOptions.headerLabelSizes);
        // Installed before the prefill below, so checking a switch for a loaded title or
        // instruction also runs the listener and shows that text field.
        setSwitchListeners();

        if (headerProfile != null) {
            // A non-null value turns its switch on; a null one leaves the switch as the layout set
            // it.
            if (headerProfile.getInstruction() != null) {
                instructionsSwitch.setChecked(true);
                instructionsEdit.setText(headerProfile.getInstruction());
            }
            if (headerProfile.getTitle() != null) {
                titleSwitch.setChecked(true);
                titleEdit.setText(headerProfile.getTitle());
            }
            ArrayList<HeaderLabel> labelArrayList = headerProfile.getLabels();
            // Builds one filled row per stored label, with the same layout as addLabelRows plus
            // the saved text and size. Afterwards labelRowList.size() equals the label count.
            for (int i = 0; i < labelArrayList.size(); i++) {
                LinearLayout labelRow = new LinearLayout(this);
                labelRow.setOrientation(LinearLayout.HORIZONTAL);
                labelRow.setWeightSum(5.0f);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.gravity = Gravity.CENTER_VERTICAL;
                layoutParams2.setMargins(2, 0, 2, 0);
                labelRow.setPadding(toPixels(12, this), toPixels(12, this), toPixels(12, this), toPixels(12, this));
                labelRow.setBackgroundColor(getResources().getColor(R.color.colorWhite, null));
                labelRow.setLayoutParams(layoutParams2);
                TextView textView = new TextView(this);
                textView.setText(" " + (i + 1));
                textView.setTextAppearance(R.style.TextView_Label_14);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(toPixels(20, this), LinearLayout.LayoutParams.WRAP_CONTENT);
                labelRow.addView(textView, 0, layoutParams4);
                EditText editText = new EditText(this);
                editText.setHint(getString(R.string.label) + " " + (i + 1));
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setTextAppearance(R.style.Edittext_Style_14);
                editText.setBackground(ContextCompat.getDrawable(activity, R.drawable.box_view_background));
                editText.setMinimumHeight(toPixels(40, this));
                editText.setMaxLines(1);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                editText.setSelection(editText.getText().length());
                editText.setPadding(toPixels(12, this), 0, toPixels(12, this), 0);
                editText.setText(labelArrayList.get(i).label);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                editText.setMinHeight(toPixels(40, this));
                layoutParams.setMargins(toPixels(12, this), 0, toPixels(12, this), 0);
                layoutParams.weight = 5.0f;
                labelRow.addView(editText, 1, layoutParams);
                Spinner sizeSpinner = new Spinner(this);
                sizeSpinner.setAdapter(arrayAdapter);
                sizeSpinner.setGravity(Gravity.CENTER);
                sizeSpinner.setMinimumHeight(toPixels(40, this));
                sizeSpinner.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_box_spinner));
                // Selects the stored size; for example, LARGE selects position 2.
                sizeSpinner.setSelection(indexFromSize(labelArrayList.get(i).size));
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(toPixels(135, this), LinearLayout.LayoutParams.WRAP_CONTENT);
                labelRow.addView(sizeSpinner, 2, layoutParams3);
                layoutParams3.gravity = Gravity.CENTER;
                // The row is added to the list and the container together, as in addLabelRows.
                labelRowList.add(labelRow);
                labelsContainer.addView(labelRow);
            }
        }
    }

    private void setCancelListener() {
        findViewById(R.id.button_cancelCustomHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    private void setSaveListener() {
        findViewById(R.id.button_saveCustomHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An enabled title must have non-blank text, and whitespace alone counts as blank.
                // Returning here leaves the screen unchanged.
                if (titleSwitch.isChecked() && titleEdit.getText().toString().trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(activity, R.string.enter_valid_title, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                if (instructionsSwitch.isChecked() && instructionsEdit.getText().toString().trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(activity, R.string.enter_valid_instruction, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                ArrayList<HeaderLabel> listOfLabels = new ArrayList<HeaderLabel>();
                // Every row must have a non-blank label. The first blank one stops the save with a
                // toast, and nothing is stored.
                for (int i = 0; i < labelRowList.size(); i++) {
                    EditText labelView = (EditText) labelRowList.get(i).getChildAt(1);
                    Spinner sizeSpinner = (Spinner) labelRowList.get(i).getChildAt(2);

                    if (labelView.getText().toString().trim().equals("")) {
                        OmrEvaluatorUtils.showResToast(activity, R.string.enter_valid_label, R.drawable.ic_error, R.drawable.toast_red);
                        return;
                    }
                    HeaderLabel.Size size = sizeFromIndex(sizeSpinner.getSelectedItemPosition());
                    // The label keeps its text untrimmed; only the blank check trims it.
                    HeaderLabel label = new HeaderLabel(size, labelView.getText().toString());
                    listOfLabels.add(label);
                }
                // Only a fully checked label list reaches the name dialog.
                showSaveDialog(listOfLabels);
            }
        });
    }

    public final void setSubtractListener() {
        decLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps at least one label. The counter text and the rows change together, and
                // removing drops the last row along with its typed text.
                if (labelCount > 1) {
                    labelCount--;
                    labelnoText.setText(labelCount + "");
                    updateLabelRows(labelCount);
                }
            }
        });
    }

    public final void setAddListener() {
        incLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the labels at 10; each new row is appended empty.
                if (labelCount < 10) {
                    labelCount++;
                    labelnoText.setText(labelCount + "");
                    updateLabelRows(labelCount);
                }

            }
        });
    }

    public final void setSwitchListeners() {
        titleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // GONE hides the field so it takes no space; while the switch is off, the save
                // step also ignores its text.
                if (b)
                    titleEdit.setVisibility(View.VISIBLE);
                else
                    titleEdit.setVisibility(View.GONE);
            }
        });
        instructionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    instructionsEdit.setVisibility(View.VISIBLE);
                else
                    instructionsEdit.setVisibility(View.GONE);
            }
        });
    }

    public final void showSaveDialog(ArrayList<HeaderLabel> list) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View saveDialogView = inflater.inflate(R.layout.dialog_save, null);
        alertDialog.setView(saveDialogView);
        alertDialog.setTitle(R.string.save_header);
        EditText text = saveDialogView.findViewById(R.id.edittext_saveName);
        // Prefills the name only for a loaded profile whose name is not one of the reserved names
        // that SaveDialogClickListener rejects, so keeping the name overwrites that header.
        if (headerProfile != null) {
            if (!headerProfile.getHeaderProfileName().equals(Constants.CUSTOM_HEADER) && !headerProfile.getHeaderProfileName().equals("Blank") && !headerProfile.getHeaderProfileName().equals("None") && !headerProfile.getHeaderProfileName().equals("Default Medium"))
                text.setText(headerProfile.getHeaderProfileName());
        }

        // No listener here. SaveDialogShowListener puts its own click handler on this button once
        // the dialog is shown, replacing the one that would close it, so an invalid name keeps the
        // dialog open.
        alertDialog.setPositiveButton(R.string.save, null);

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = alertDialog.create();
        // The positive button can be fetched only once the dialog is shown, so it is wired in the
        // show listener; list holds the checked labels.
        dialog.setOnShowListener(new SaveDialogShowListener(this, text, list));
        dialog.show();
    }

}
