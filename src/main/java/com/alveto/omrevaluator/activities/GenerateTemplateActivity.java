/*
 * Previews an OMR answer sheet built from the TemplateParams2 passed in the launching intent, and
 * lets the user pick a label profile, a header profile and a grid layout before saving. Each
 * spinner's selection listener writes one of the shared fields (labelProfile, headerProfile,
 * buildType, layoutParams) and then calls buildTemplate, which rebuilds sheetTemplate from all of
 * them and renders the current page. onResume calls refreshAll, so the spinners are rebuilt each
 * time the activity returns to the foreground, and profiles or layouts made in the label, header
 * or layout editors then appear. Custom layouts are kept in shared preferences under LAYOUT_LIST
 * as a JSON list of strings shaped "WIDTHXHEIGHT-type". The page buttons step currentPage within
 * the pages of the built template.
 */
package com.alveto.omrevaluator.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.DataBaseUtil.LabelProfileJsonModel;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.TemplateHeaderJsonDataModel;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.HeaderProfile;
import com.alveto.omrevaluator.Template.LabelProfile;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.Template.TemplateBitmapRenderer;
import com.alveto.omrevaluator.Template.TemplateBuilder;
import com.alveto.omrevaluator.Template.TemplateParams2;
import com.alveto.omrevaluator.Template.TemplateSizeTooSmallException;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.alveto.omrevaluator.customViews.ZoomableImageView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsHelper;
import unnamed.AppUtils;
import unnamed.ConfirmCallback;
import unnamed.ExamSaveDialog;
import com.google.gson.Gson;
import unnamed.LayoutParams;
import unnamed.SpinnerAdapter;

import static unnamed.MarkTypeTokens.CONTINUOUS;
import static unnamed.MarkTypeTokens.CUSTOM;
import static unnamed.MarkTypeTokens.DEFAULT;
import static unnamed.MarkTypeTokens.SUBJECT_IN_COLUMN;

public class GenerateTemplateActivity extends AppCompatActivity {
    /**
     * Reference to this instance for use inside the anonymous listeners, where "this" would mean
     * the listener.
     */
    public GenerateTemplateActivity activity = this;
    /**
     * Read from the "TEMPLATE_DETAIL" intent extra in bindViews and passed unchanged into every
     * build.
     */
    public TemplateParams2 templateParams;
    public TemplateBitmapRenderer renderer = new TemplateBitmapRenderer();
    /**
     * Null before the first successful build and after a TemplateSizeTooSmallException; the page
     * buttons, preview and page controls all check for this.
     */
    public SheetTemplate2 sheetTemplate;
    public Button backButton;
    public Button saveButton;
    public LinearLayout multiPageLayout;
    public ImageButton previousPageButton;
    public ImageButton nextPageButton;
    public TextView pageNumberText;
    public Button createCustomButton;
    public ImageButton editLabelButton;
    public ImageButton editHeaderButton;
    public ImageButton editLayoutButton;
    public TextView errorText;
    public Spinner labelSpinner;
    public Spinner headerSpinner;
    public Spinner layoutSpinner;
    public ZoomableImageView templateImageView;
    /**
     * Zero-based index of the page shown; reset to 0 on every build so it never points past the
     * new template's page count.
     */
    public int currentPage = 0;
    public LabelProfile labelProfile;
    public HeaderProfile headerProfile;
    public String selectedLayout;
    /**
     * Shared, mutable layout settings: the layout spinner sets columns, rows and useDefaultSize,
     * and buildTemplate then derives the first-page values from them.
     */
    public LayoutParams layoutParams = new LayoutParams(6, 61, 1, 5, true);
    /**
     * Stays DEFAULT until the layout spinner chooses otherwise; the label and header spinners
     * reuse whatever was chosen last.
     */
    public TemplateBuilder.BuildType buildType = TemplateBuilder.BuildType.DEFAULT;
    public TemplateBuilder templateBuilder;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before the setup methods attach listeners to them.
        setContentView(R.layout.activity_generate_template);
        bindViews();
        setupSaveButton();
        setupBackButton();
        setupCustomTemplateButton();
        setupLabelEditButton();
        setupHeaderEditButton();
        setupLayoutEditButton();
        // The spinners are not set up here but in onResume through refreshAll, which runs after
        // onCreate.
        setupNextPageButton();
        setupPreviousPageButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAll();
    }

    public final void setupNextPageButton() {
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sheetTemplate != null) {
                    int pageCount = sheetTemplate.getPageLayouts().length;
                    // Caps the index at the last page. With 3 pages, presses move 0 → 1 → 2 and
                    // then stay at 2.
                    if (currentPage < pageCount - 1) {
                        currentPage++;
                    }
                    // Re-renders even when the index did not change, which also refreshes the page
                    // controls.
                    updatePreview();
                }
            }
        });
    }

    public final void setupPreviousPageButton() {
        previousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sheetTemplate != null) {
                    // Stops at page 0 so the index never goes negative.
                    if (currentPage > 0) {
                        // previous page available
                        currentPage--;
                    }
                    updatePreview();
                }
            }
        });
    }

    public final void setupHeaderEditButton() {
        editHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current profile so the header editor opens on it; null when "None" is
                // selected.
                openCustomHeader(headerProfile);
            }
        });
    }

    public final void setupLayoutEditButton() {
        editLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the selected layout string so the dialog prefills its fields and shows
                // the delete button; the built-in entries do not follow the "WxH-type" form, so
                // the prefill is skipped for them.
                showCreateLayoutDialog(selectedLayout);
            }
        });
    }

    public final void setupLabelEditButton() {
        editLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLabelsActivity(labelProfile);
            }
        });
    }

    public final void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    public final void setupSaveButton() {
        saveButton.setEnabled(true);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveDialog();
            }
        });
    }

    public final void bindViews() {
        // Same preference file that the layout dialog reads and writes under LAYOUT_LIST.
        prefs = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode

        // Null if the extra is absent; the value is then handed as is to TemplateBuilder and
        // CustomTemplateActivity.
        templateParams = (TemplateParams2) getIntent().getSerializableExtra("TEMPLATE_DETAIL");

        errorText = findViewById(R.id.textView_errorMsg);
        // INVISIBLE rather than GONE keeps the space reserved, so showing the error later does not
        // shift the layout.
        errorText.setVisibility(View.INVISIBLE);
        nextPageButton = findViewById(R.id.image_nextPage);
        previousPageButton = findViewById(R.id.image_previousPage);
        pageNumberText = findViewById(R.id.textView_scanPageNo);
        backButton = findViewById(R.id.button_back);
        saveButton = findViewById(R.id.button_saveAnswerSheet);
        multiPageLayout = findViewById(R.id.layout_multiPage);
        createCustomButton = findViewById(R.id.button_createCustomTemp);
        templateImageView = findViewById(R.id.zoomable_imageView);
        labelSpinner = findViewById(R.id.spinner_labels);
        headerSpinner = findViewById(R.id.spinner_header);
        layoutSpinner = findViewById(R.id.spinner_layouts);
        editLayoutButton = findViewById(R.id.imageButton_editLayout);
        editLabelButton = findViewById(R.id.imageButton_editLabelProfile);
        editHeaderButton = findViewById(R.id.imageButton_editHeader);
    }

    public final void setupHeaderSpinner() {
        // The first five entries are fixed, and the selection listener relies on their positions:
        // 0 default, 1 default medium, 2 custom, 3 blank, 4 none; stored profiles start at index
        // 5.
        final ArrayList<String> headerNames = new ArrayList<>();
        headerNames.add(DEFAULT);
        headerNames.add("Default Medium");
        headerNames.add(CUSTOM);
        headerNames.add("Blank");
        headerNames.add("None");

        // Stored profiles are listed by name, and a selection is resolved back to its profile by
        // looking up that name.
        List<TemplateHeaderJsonDataModel> headerProfileList = TemplateRepository.getInstance(activity).getAllHeaderProfileJson();
        for (TemplateHeaderJsonDataModel headerProfileJson : headerProfileList) {
            headerNames.add(headerProfileJson.getHeaderName());
        }

        SpinnerAdapter adapter = new SpinnerAdapter(activity, headerNames);

        headerSpinner.setAdapter(adapter);
        headerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // "Custom" opens the header editor and does not rebuild, so the preview keeps the
                // previous header until the user returns and onResume refreshes the spinners.
                if (i == 2) {
                    openCustomHeader(null);
                } else {
                    if (i > 4) {
                        // The lookup uses the display name, so two stored profiles with the same
                        // name resolve to the same stored entry.
                        TemplateHeaderJsonDataModel templateJson = TemplateRepository.getInstance(activity).getHeaderProfileJsonModel(headerNames.get(i));
                        headerProfile = templateJson.getHeaderProfile();
                    } else {
                        if (i == 0) {
                            headerProfile = HeaderProfile.getDefaultHeaderprofile();
                        } else if (i == 1) {
                            headerProfile = HeaderProfile.getDefaultMediumHeaderprofile();
                        } else if (i == 3) {
                            headerProfile = HeaderProfile.getBlankHeaderprofile();
                        } else {
                            // Index 4 ("None"): with a null header, buildTemplate uses 2
                            // first-page columns instead of 3.
                            headerProfile = null;
                        }
                    }

                    // Rebuilds with the label profile and layout currently held in the fields, so
                    // a header change keeps the other choices.
                    buildTemplate(templateParams, buildType, labelProfile, headerProfile, layoutParams);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Resets to the default header each time the spinners are refreshed.
        headerSpinner.setSelection(0);
    }

    public final void setupLabelSpinner() {
        List<LabelProfileJsonModel> labelProfileList = TemplateRepository.getInstance(activity).getAllLabelProfileJson();

        final ArrayList<String> labelNames = new ArrayList<>();
        // Index 0 means no label profile, index 1 opens the label editor, and stored profiles
        // follow from index 2.
        labelNames.add(DEFAULT);
        labelNames.add(CUSTOM);

        for (LabelProfileJsonModel labelProfileJson : labelProfileList) {
            labelNames.add(labelProfileJson.getProfileName());
        }

        SpinnerAdapter adapter = new SpinnerAdapter(activity, labelNames);

        labelSpinner.setAdapter(adapter);
        labelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    labelProfile = null;
                    // Passes null directly rather than the field, which was cleared on the line
                    // before.
                    buildTemplate(templateParams, buildType, null, headerProfile, layoutParams);
                } else if (i == 1) {
                    // Opens the editor with no profile and leaves labelProfile and the preview as
                    // they were.
                    openLabelsActivity(null);
                } else {
                    LabelProfileJsonModel labelProfileJson = TemplateRepository.getInstance(activity).getLabelProfileJsonModel(labelNames.get(i));
                    // Stored profiles are found by display name, in the same way as the header
                    // profiles.
                    labelProfile = labelProfileJson.getLabelProfile();
                    buildTemplate(templateParams, buildType, labelProfile, headerProfile, layoutParams);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        labelSpinner.setSelection(0);
    }

    public final void populateLayouts() {
        ArrayList<String> layoutList = new ArrayList<>();
        // Indices 0 and 1 are the two built-in layouts and index 2 opens the create dialog; saved
        // layouts follow from index 3 in their stored order.
        layoutList.add(CONTINUOUS);
        layoutList.add(SUBJECT_IN_COLUMN);
        layoutList.add(CUSTOM);
        // An empty default stands for "no saved layouts"; AppUtils.parseList turns the stored JSON
        // back into strings.
        String prefLayouts = prefs.getString("LAYOUT_LIST", "");
        ArrayList<String> prefLayoutList = AppUtils.parseList(prefLayouts);
        for (String s : prefLayoutList) {
            layoutList.add(s);
        }

        SpinnerAdapter adapter = new SpinnerAdapter(activity, layoutList);

        layoutSpinner.setAdapter(adapter);
        layoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // These stay 0 for the built-in layouts, where buildTemplate replaces the
                // resulting values because useDefaultSize is true.
                int gridWidth = 0;
                int gridHeight = 0;
                selectedLayout = (String) layoutSpinner.getSelectedItem();
                if (i == 0) {
                    buildType = TemplateBuilder.BuildType.DEFAULT;
                    layoutParams.useDefaultSize = true;
                }
                if (i == 1) {
                    buildType = TemplateBuilder.BuildType.SUBJECT_IN_COLUMN;
                    layoutParams.useDefaultSize = true;
                }

                // Opens the create dialog and moves the spinner back to the continuous entry
                // without building, so "Custom" is never left as the active layout.
                if (i == 2) {
                    showCreateLayoutDialog(null);
                    layoutSpinner.setSelection(0);
                    return;
                } else if (i > 2) {
                    String layout = selectedLayout;
                    // A saved layout such as "4X12-" + SUBJECT_IN_COLUMN splits into the grid part
                    // "4X12" and the type; the type is compared without regard to case.
                    String[] layouts = layout.split("-");
                    if (layouts.length == 2) {
                        String gridSize = layouts[0];
                        if (layouts[1].toUpperCase().equals(SUBJECT_IN_COLUMN.toUpperCase())) {
                            buildType = TemplateBuilder.BuildType.SUBJECT_IN_COLUMN;
                        } else {
                            buildType = TemplateBuilder.BuildType.DEFAULT;
                        }
                        // Splits on an uppercase X, matching how the create dialog joins width and
                        // height.
                        String[] grid = gridSize.split("X");
                        if (grid.length == 2) {
                            gridWidth = Integer.parseInt(grid[0]);
                            gridHeight = Integer.parseInt(grid[1]);
                        }
                        layoutParams.useDefaultSize = false;
                    }
                }
                layoutParams.columns = gridWidth;
                // Each grid row adds 5 rows, plus 1. For "4X12" this gives columns 4 and rows
                // 12*5+1 = 61; for the built-in entries it gives columns 0 and rows 1, which
                // buildTemplate then replaces.
                layoutParams.rows = gridHeight * 5 + 1;
                buildTemplate(templateParams, buildType, labelProfile, headerProfile, layoutParams);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Each time the list is repopulated (on resume, or after a layout is created or deleted),
        // the first entry is selected.
        layoutSpinner.setSelection(0);
    }

    /**
     * Linear search that returns 0 when the string is absent, so the dialog's grid spinners fall
     * back to their first entry instead of failing.
     */
    public final int indexOfString(String[] strings, String s) {
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(s)) {
                return i;
            }
        }
        return 0;
    }

    public final void updatePageControls() {
        // The page bar is shown only for templates with two or more pages; with no template or a
        // single page it is hidden completely.
        if (sheetTemplate != null && sheetTemplate.getPageLayouts().length > 1) {
            int pageCount = sheetTemplate.getPageLayouts().length;
            multiPageLayout.setVisibility(View.VISIBLE);

            // Page 0 is checked before the last page, so with 2 pages, page 0 gets previous
            // disabled and next enabled, and page 1 the reverse.
            if (currentPage == 0) {
                previousPageButton.setEnabled(false);
                nextPageButton.setEnabled(true);
            } else if (currentPage == pageCount - 1) {
                previousPageButton.setEnabled(true);
                nextPageButton.setEnabled(false);
            } else {
                previousPageButton.setEnabled(true);
                nextPageButton.setEnabled(true);
            }
            // Shows a one-based position; index 1 of 3 pages reads "2/3".
            String pageNumText = (currentPage + 1) + "/" + pageCount;
            pageNumberText.setText(pageNumText);
        } else {
            multiPageLayout.setVisibility(View.GONE);
        }
    }

    public final void refreshAll() {
        // Rebuilds the spinners so profiles and layouts saved in other screens are listed; the
        // selection listeners then rebuild the template.
        setupLabelSpinner();
        setupHeaderSpinner();
        populateLayouts();

        // Draws whatever template is held now, or the blank background if there is none yet.
        updatePreview();
    }

    public final void updatePreview() {
        Bitmap bitmap;
        if (sheetTemplate == null) {
            Resources resources = getResources();
            // A blank page keeps the viewer filled when there is no template to render.
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.white_background);
        } else {
            // Renders only the page at currentPage, so the page buttons change the preview by
            // moving that index and calling here.
            bitmap = renderer.renderBitmap(activity, sheetTemplate, currentPage);
        }

        templateImageView.setImageBitmap(bitmap);

        // Runs after every preview change so the page bar always matches currentPage and the page
        // count.
        updatePageControls();
    }

    public final void showSaveDialog() {
        ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object object) {
                ExamId examId = (ExamId) object;
                String android_id = Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // Logs the save with the device's Android ID and a count built from the template's
                // answer options minus one; this dereferences sheetTemplate without a null check.
                AnalyticsHelper.logEvent(FirebaseAnalytics.getInstance(getApplicationContext()), "EXAM_SAVE", android_id, "Q " + (sheetTemplate.getAnswerOptions().size() - 1));
                // Returns to the home screen after the exam is confirmed.
                openHome();
            }
        };

        // The dialog gets the current sheetTemplate; the callback runs only when the dialog
        // confirms.
        ExamSaveDialog dialog = new ExamSaveDialog(activity, callback, sheetTemplate, null);

        dialog.show();
    }

    public final void showCreateLayoutDialog(String mLayout) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setTitle(R.string.title_create_layout);
        dialog.setContentView(R.layout.dialog_create_layout);
        dialog.setCancelable(true);

        final Spinner gridWidthSpinner = dialog.findViewById(R.id.spinner_gridWidth);
        final Spinner gridHeightSpinner = dialog.findViewById(R.id.spinner_gridHeight);
        final RadioButton continuousButton = dialog.findViewById(R.id.radioButton_continuous);
        final RadioButton subjectInColumnButton = dialog.findViewById(R.id.radioButton_subjectInColumn);
        final Button deleteLayoutButton = dialog.findViewById(R.id.bt_deleteLayout);
        final Button createButton = dialog.findViewById(R.id.button_create_layout);
        final String layout = mLayout;

        if (layout != null) {
            deleteLayoutButton.setVisibility(View.VISIBLE);
            // Expects the "WIDTHXHEIGHT-type" form written by the create button; other strings
            // leave the dialog at its defaults.
            String[] layoutLayouts = layout.split("-");
            if (layoutLayouts.length == 2) {
                String gridSize = layoutLayouts[0];
                String template = layoutLayouts[1];
                // This match is case-sensitive, and any type other than CONTINUOUS checks the
                // subject-in-column button.
                if (template.equals(CONTINUOUS)) {
                    continuousButton.setChecked(true);
                } else {
                    subjectInColumnButton.setChecked(true);
                }
                String[] grid = gridSize.split("X");
                if (grid.length == 2) {
                    // Width and height are matched against the same string arrays the dialog
                    // spinners show, so a saved value that is not in the array selects index 0.
                    String[] gridWidth = getResources().getStringArray(R.array.array_gridWidth);
                    String[] gridHeight = getResources().getStringArray(R.array.array_gridHeight);

                    gridWidthSpinner.setSelection(indexOfString(gridWidth, grid[0]));
                    gridHeightSpinner.setSelection(indexOfString(gridHeight, grid[1]));
                }
            }
        }

        deleteLayoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String prefLayouts = prefs.getString("LAYOUT_LIST", "");
                ArrayList<String> prefLayoutList = AppUtils.parseList(prefLayouts);
                // Removes the string the dialog was opened with; if it is null or not in the saved
                // list, nothing is written.
                if (prefLayoutList.contains(layout)) {
                    prefLayoutList.remove(layout);
                    String json = new Gson().toJson(prefLayoutList);
                    // commit writes synchronously, so the populateLayouts call below reads the
                    // updated list.
                    prefs.edit().putString("LAYOUT_LIST", json).commit();
                    AppUtils.showToast(activity, R.string.toast_layout_deleted, R.drawable.ic_tick_white, R.drawable.toast_blue);
                }
                // Rebuilds the layout spinner, which also selects the first entry again, so a
                // deleted layout can't stay selected.
                populateLayouts();
                dialog.dismiss();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String template = continuousButton.isChecked() ? CONTINUOUS : SUBJECT_IN_COLUMN;
                // Builds the same "WIDTHXHEIGHT-type" form that populateLayouts and the edit
                // prefill split on "-" and "X".
                String gridLayout = gridWidthSpinner.getSelectedItem() + "X" + gridHeightSpinner.getSelectedItem() + "-" + template;
                String prefLayouts = prefs.getString("LAYOUT_LIST", "");
                ArrayList<String> prefLayoutList = AppUtils.parseList(prefLayouts);
                // Duplicates are not stored; creating an existing layout only refreshes the
                // spinner and closes the dialog.
                if (!prefLayoutList.contains(gridLayout)) {
                    prefLayoutList.add(gridLayout);
                    String json = new Gson().toJson(prefLayoutList);
                    prefs.edit().putString("LAYOUT_LIST", json).commit();
                    AppUtils.showToast(activity, R.string.toast_layout_created, R.drawable.ic_tick_white, R.drawable.toast_blue);
                }
                populateLayouts();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public final void buildTemplate(TemplateParams2 templateParams, TemplateBuilder.BuildType buildType, LabelProfile labelProfile, HeaderProfile headerProfile, LayoutParams layoutParams) {
        // A new builder is created on every call, so nothing from an earlier build is carried
        // over.
        templateBuilder = new TemplateBuilder(buildType, templateParams);
        try {
            if (layoutParams.useDefaultSize) {
                // Default-size builds use 61 rows and 5 columns, with 6 rows on the first page,
                // leaving room there for the header.
                layoutParams.rows = 61;
                layoutParams.firstPageRows = 6;
                layoutParams.columns = 5;
                // A header with an instruction gets 3 first-page columns, otherwise 2, so
                // headerProfile must be chosen before building.
                if (headerProfile == null || headerProfile.getInstruction() == null)
                    layoutParams.firstPageColumns = 2;
                else
                    layoutParams.firstPageColumns = 3;
            } else {
                // Custom grids use the same size on the first page as on the rest, e.g. "4X12"
                // gives 61 rows and 4 columns on every page.
                layoutParams.firstPageRows = layoutParams.rows;
                layoutParams.firstPageColumns = layoutParams.columns;
            }

            sheetTemplate = templateBuilder.build(layoutParams);
            // Profiles are attached after building, so they affect rendering and saving but not
            // the grid size check.
            sheetTemplate.setLabelProfile(labelProfile);
            sheetTemplate.setHeaderProfile(headerProfile);
            // Returns to the first page because the new template may have fewer pages than before.
            currentPage = 0;
            updatePreview();
            // Clears any earlier size error and enables saving again.
            hideErrorMessage();
        } catch (TemplateSizeTooSmallException e) {
            // Clearing the template makes the page buttons do nothing and hides the page bar.
            sheetTemplate = null;
            currentPage = 0;
            updatePageControls();
            Resources resources = getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.white_background);
            templateImageView.setImageBitmap(bitmap);
            // Disables saving until a later build succeeds.
            showLayoutTooSmallError();
            e.printStackTrace();
        }
    }

    public final void showLayoutTooSmallError() {
        errorText.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        errorText.setText("Selected layout size is too small to fit all answer options, please select suitable size");
    }

    public final void hideErrorMessage() {
        errorText.setVisibility(View.INVISIBLE);
        saveButton.setEnabled(true);
    }

    public final void setupCustomTemplateButton() {
        createCustomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CustomTemplateActivity.class);
                // Passes the current template parameters and label profile, which may be null, so
                // the custom editor starts from the same choices.
                intent.putExtra("TEMPLATE_PARAMS", templateParams);
                intent.putExtra("LABEL_PROFILE", labelProfile);
                startActivity(intent);
            }
        });
    }

    public final void openHome() {
        Intent intent = new Intent(activity, HomeActivity.class);
        // CLEAR_TOP brings an existing home screen to the top and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void openLabelsActivity(LabelProfile labelProfile) {
        Intent intent = new Intent(activity, LabelsActivity.class);
        // A null profile opens the editor for a new profile; otherwise it opens on the profile in
        // use.
        intent.putExtra("LABEL_PROFILE", labelProfile);
        startActivity(intent);
    }

    public final void openCustomHeader(HeaderProfile headerProfile) {
        Intent intent = new Intent(activity, CustomHeaderActivity.class);
        // Null is passed from the "Custom" spinner entry; the edit button passes the current
        // header, which is also null when "None" is selected.
        intent.putExtra("HEADER_PROFILE", headerProfile);
        startActivity(intent);
    }
}
