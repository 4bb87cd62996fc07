/*
 * Builds and previews an OMR answer-sheet template from the TemplateParams2 passed in the
 * launching intent. The user picks a label profile, a header profile and a layout from three
 * spinners. Each pick updates the shared fields labelProfile, headerProfile, buildType and
 * layoutConfig, then rebuilds sheetTemplate through generateTemplate. The current page of that
 * template is rendered into the zoomable preview, and next and previous buttons step through the
 * pages. Custom layouts are kept as a JSON string list in shared preferences and edited through a
 * dialog. Saving opens an ExamSaveDialog; when it closes, the save is logged and the home screen
 * opens.
 */
package com.alveto.omrevaluator.templateui.createtemplate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.HomeBottomNavActivity;
import com.alveto.omrevaluator.database.LabelProfileJsonModel;
import com.alveto.omrevaluator.database.TemplateHeaderJsonDataModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.components.ZoomableImageView;
import com.alveto.omrevaluator.templateui.models.AnswerSheetRenderer;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.HeaderProfile;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.TemplateBuilder;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.alveto.omrevaluator.templateui.models.TemplateSizeTooSmallException;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.AnalyticsLogger;
import unnamed.BaseActivity;
import unnamed.Constants;
import unnamed.ExamSaveDialog;
import unnamed.GridOptions;
import com.google.gson.Gson;
import unnamed.LabelSpinnerAdapter;
import unnamed.LayoutConfig;
import unnamed.OmrEvaluatorUtils;

public class GenerateTemplateActivity extends BaseActivity {

    /**
     * Lets the anonymous listeners below reach the activity, because inside them "this" is the
     * listener object.
     */
    public GenerateTemplateActivity self = this;

    // renderer
    public AnswerSheetRenderer pageRenderer = new AnswerSheetRenderer();

    public Button backButton;
    public Button createCustomButton;

    public ZoomableImageView templateImageView;

    public ImageButton nextPageButton;
    public ImageButton prevPageButton;
    public TextView pageNoText;


    public Button saveButton;
    public TextView errorMsgText;

    /**
     * Replaced by a new builder on every generateTemplate call; it is never reused between builds.
     */
    public TemplateBuilder templateBuilder;
    /**
     * The last template that built without error, or null before the first success; the preview,
     * page controls and save all read it.
     */
    public SheetTemplate2 sheetTemplate;

    public TemplateParams2 templateParams;
    public SharedPreferences preferences;

    // spinners
    public Spinner labelsSpinner;
    public Spinner headerSpinner;
    public Spinner layoutSpinner;

    // layout
    public LinearLayout multiPageLayout;

    // profiles
    public LabelProfile labelProfile;
    public HeaderProfile headerProfile;

    // layout controls
    public ImageButton editLayoutButton;
    public ImageButton editLabelButton;
    public ImageButton editHeaderButton;
    public String selectedLayout;
    /**
     * One shared object passed to every regeneration and changed in place both by the layout
     * spinner and by generateTemplate, so its values carry over between selections.
     */
    public LayoutConfig layoutConfig = new LayoutConfig(6, 61, 1, 5, true);

    /**
     * DEFAULT for the continuous layout, SUBJECT_IN_COLUMN for the subject-in-column layout; set
     * from the layout spinner, including when a saved layout entry is parsed.
     */
    public TemplateBuilder.BuildType buildType = TemplateBuilder.BuildType.DEFAULT;

    /**
     * Zero-based index of the page shown; the page buttons keep it between 0 and pageCount - 1,
     * and each successful build resets it to 0.
     */
    public int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generate_template);

        // Must run before the bind calls, since each of them attaches a listener to a view field
        // that findViews assigns.
        findViews();

        bindSaveButton();
        bindBackButton();
        bindCreateCustomButton();
        bindEditLabelButton();
        bindEditHeaderButton();
        bindEditLayoutButton();
        bindNextPageButton();
        bindPrevPageButton();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds all three spinners on every resume so that profiles and layouts saved in the
        // child editor screens appear on return; each spinner is also reset to its first entry.
        reloadSpinners();
    }

    // ---------------- Binding + UI ----------------

    private void bindNextPageButton() {
        nextPageButton.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        if (sheetTemplate != null) {
                            int totalPages = sheetTemplate.getPageLayouts().length;
                            // Stops at the last page. The preview is still redrawn, and
                            // updatePageControls disables this button there anyway.
                            if (currentPage < totalPages - 1) {
                                currentPage++;
                            }
                            refreshPreviewStatic(self);
                        }
                    }
                }
        );
    }

    /**
     * Static forwarders like this one only call the matching instance method on the given
     * activity.
     */
    public static void refreshPreviewStatic(GenerateTemplateActivity activity) {
        activity.updatePreview();
    }


    private void bindPrevPageButton() {
        prevPageButton.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        if (sheetTemplate != null) {
                            // Mirrors the next button: the index never drops below 0, and the
                            // preview is redrawn either way.
                            if (currentPage > 0) {
                                currentPage--;
                            }
                            refreshPreviewStatic(self);
                        }
                    }
                }
        );
    }

    private void findViews() {
        preferences = self.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        // The template parameters come from the caller as a serializable extra; every regeneration
        // uses them.
        TemplateParams2 intentParams = (TemplateParams2) getIntent().getSerializableExtra("TEMPLATE_DETAIL");
        templateParams = intentParams;
        errorMsgText = (TextView) findViewById(R.id.textView_errorMsg);
        // The error text is hidden until a build fails in generateTemplate.
        errorMsgText.setVisibility(View.INVISIBLE);

        nextPageButton = (ImageButton) findViewById(R.id.image_nextPage);
        prevPageButton = (ImageButton) findViewById(R.id.image_previousPage);
        pageNoText = (TextView) findViewById(R.id.textView_scanPageNo);

        backButton = (Button) findViewById(R.id.button_previous);
        saveButton = (Button) findViewById(R.id.button_save);

        multiPageLayout = (LinearLayout) findViewById(R.id.layout_multiPage);
        createCustomButton = (Button) findViewById(R.id.button_createCustomTemp);
        templateImageView = (ZoomableImageView) findViewById(R.id.zoomable_imageView);

        labelsSpinner = (Spinner) findViewById(R.id.spinner_labels);
        headerSpinner = (Spinner) findViewById(R.id.spinner_header);
        layoutSpinner = (Spinner) findViewById(R.id.spinner_layouts);
        editLayoutButton = (ImageButton) findViewById(R.id.imageButton_editLayout);
        editLabelButton = (ImageButton) findViewById(R.id.imageButton_editLabelProfile);
        editHeaderButton = (ImageButton) findViewById(R.id.imageButton_editHeader);
    }

    private void updatePageControls() {
        // The page bar is shown only when the template has two or more pages; with no template or
        // a single page it is hidden with GONE, so it takes no space.
        if (sheetTemplate != null && sheetTemplate.getPageLayouts().length > 1) {
            int totalPages = sheetTemplate.getPageLayouts().length;
            multiPageLayout.setVisibility(View.VISIBLE);

            // Example with 3 pages: page 0 turns off previous, page 2 turns off next, page 1
            // leaves both on, and the label reads the one-based "2/3" for page 1.
            if (currentPage == 0) {
                prevPageButton.setEnabled(false);
                nextPageButton.setEnabled(true);
            } else if (currentPage == totalPages - 1) {
                prevPageButton.setEnabled(true);
                nextPageButton.setEnabled(false);
            } else {
                prevPageButton.setEnabled(true);
                nextPageButton.setEnabled(true);
            }

            pageNoText.setText((currentPage + 1) + "/" + totalPages);
        } else {
            multiPageLayout.setVisibility(View.GONE);
        }
    }

    private void updatePreview() {
        if (sheetTemplate == null) {
            // With no built template, a plain white background drawable fills the preview instead.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.white_background);
            templateImageView.setImageBitmap(bitmap);
        } else {

            // The renderer draws only the page at currentPage, so changing the page always calls
            // this method again.
            Bitmap bitmap = pageRenderer.renderPage(self, sheetTemplate, currentPage);
            templateImageView.setImageBitmap(bitmap);
        }
        // Runs after either branch so that the page bar visibility and enabled buttons follow the
        // template that is now shown.
        updatePageControls();
    }

    // ---------------- Generation ----------------

    public static void regenerateTemplate(
            GenerateTemplateActivity activity,
            TemplateParams2 params,
            TemplateBuilder.BuildType type,
            LabelProfile label,
            HeaderProfile header,
            LayoutConfig config ) {
        // All spinner callbacks route through here with the current field values, so each rebuild
        // uses the latest label, header and layout choice together.
        activity.generateTemplate(params, type, label, header, config);
    }

    public final void generateTemplate(
            TemplateParams2 selectedTemplate,
            TemplateBuilder.BuildType layoutType,
            LabelProfile labels,
            HeaderProfile header,
            LayoutConfig layoutConfig ) {

        // Note that the layoutConfig parameter hides the field; every call shown passes the field,
        // so the changes below persist on it.
        templateBuilder = new TemplateBuilder(layoutType, selectedTemplate);
        try {
            // A custom layout copies its chosen size into the current* fields. For example, a 4X10
            // entry gives columnCount 4 and rowLimit 51, and both are copied over.
            if (!layoutConfig.isDefaultLayout) {
                layoutConfig.currentRowLimit = layoutConfig.rowLimit;
                layoutConfig.currentColumnCount = layoutConfig.columnCount;
            } else {
                // The default layout ignores whatever size the spinner wrote and uses fixed
                // values. currentColumnCount is 3 when the header has an instruction and 2
                // otherwise, including when there is no header.
                layoutConfig.rowLimit = 61;
                layoutConfig.currentRowLimit = 6;
                layoutConfig.columnCount = 5;
                layoutConfig.currentColumnCount = (header != null && header.getInstruction() != null) ? 3 : 2;
            }
            sheetTemplate = templateBuilder.buildTemplate(layoutConfig);
            // Profiles are attached after the layout is built, so changing only the label or
            // header still builds a fresh template.
            sheetTemplate.setLabelProfile(labels);
            sheetTemplate.setHeaderProfile(header);
            // Resets to the first page because the new template may have fewer pages than the old
            // one.
            currentPage = 0;
            updatePreview();
            showTemplateReady();

        } catch (Exception e) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.white_background);
            templateImageView.setImageBitmap(bitmap);
            showLayoutTooSmallError();
            e.printStackTrace();
        }
    }

    public final void showTemplateReady() {
        errorMsgText.setVisibility(View.INVISIBLE);
        // Restores the save button that a failed build disables.
        saveButton.setEnabled(true);
    }

    public final void showLayoutTooSmallError() {
        errorMsgText.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        errorMsgText.setText("Selected layout size is too small to fit all answer options, please select suitable size");
    }

    // ---------------- Buttons ----------------

    public final void bindCreateCustomButton() {
        createCustomButton.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        Intent intent = new Intent(self, CustomTemplateActivity.class);
                        // The custom template screen gets the same parameters plus the current
                        // label profile, which is null until a label spinner selection assigns it.
                        intent.putExtra("TEMPLATE_PARAMS", templateParams);
                        intent.putExtra("LABEL_PROFILE", labelProfile);
                        startActivity(intent);
                    }
                }
        );
    }

    public final void bindEditHeaderButton() {
        editHeaderButton.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        // Opens the header editor with the current profile, or with null if the
                        // None entry is selected.
                        openCustomHeader(headerProfile);
                    }
                }
        );
    }

    public static void openHeaderEditor(GenerateTemplateActivity activity, HeaderProfile profile) {
        activity.openCustomHeader(profile);
    }

    public final void openCustomHeader(HeaderProfile headerProfile) {
        Intent intent = new Intent(self, CustomHeaderActivity.class);
        intent.putExtra("HEADER_PROFILE", headerProfile);
        startActivity(intent);
    }

    public final void bindEditLayoutButton() {
        editLayoutButton.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        // Passing the selected layout name opens the dialog in edit mode for that
                        // entry; the create path passes null instead.
                        openLayoutDialog(self, selectedLayout);
                    }
                }
        );
    }

    public static void openLayoutDialog(GenerateTemplateActivity activity, String layout) {
        activity.showLayoutDialog(layout);
    }

    public final void bindEditLabelButton() {
        editLabelButton.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        openLabelProfile(self, labelProfile);
                    }
                }
        );
    }

    public static void openLabelProfile(GenerateTemplateActivity activity, LabelProfile profile) {
        activity.openLabels(profile);
    }

    public final void openLabels(LabelProfile labelProfile) {
        Intent intent = new Intent(self, LabelsActivity.class);
        intent.putExtra("LABEL_PROFILE", labelProfile);
        startActivity(intent);
    }

    public final void bindBackButton() {
        backButton.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        // Just finishes this screen and returns to the caller; nothing is saved.
                        self.finish();
                    }
                }
        );
    }

    public final void bindSaveButton() {
        // Save starts enabled; later builds enable or disable it depending on whether they
        // succeed.
        saveButton.setEnabled(true);
        saveButton.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        saveExam();
                    }
                }
        );
    }

    // ---------------- Spinners ----------------

    public final void setupHeaderSpinner() {

        TemplateRepository repository = TemplateRepository.getInstance(self);
        // Five fixed entries come first, followed by saved header profiles. The selection listener
        // relies on these exact positions, so inserting a fixed entry means changing its index
        // checks.
        ArrayList<TemplateHeaderJsonDataModel> allHeaderProfileJson = repository.getAllHeaderProfileJson();
        ArrayList<String> headers = new ArrayList<>();
        headers.add(Constants.DEFAULT);
        headers.add("Default Medium");
        headers.add(Constants.CUSTOM);
        headers.add("Blank");
        headers.add("None");
        for (TemplateHeaderJsonDataModel headerJsonModel : allHeaderProfileJson) {
            headers.add(headerJsonModel.getHeaderName());
        }
        LabelSpinnerAdapter adapter = new LabelSpinnerAdapter(self, headers);
        headerSpinner.setAdapter(adapter);
        headerSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Custom opens the header editor and returns without rebuilding; the
                        // spinner stays on Custom, and the returning onResume rebuilds the list
                        // and resets it.
                        if (position == 2) { // Custom header
                            openCustomHeader(null);
                            return;
                        } else if (position > 4) { // saved header profile

                            String name = headers.get(position);
                            TemplateHeaderJsonDataModel headerProfileJsonModel = repository.getHeaderProfileJsonModel(name);
                            headerProfile = headerProfileJsonModel.getHeaderProfile();
                        } else {
                            if (position == 0) {
                                headerProfile = HeaderProfile.getDefaultHeaderprofile();
                            } else if (position == 1) {
                                headerProfile = HeaderProfile.getDefaultMediumHeaderprofile();
                            } else if (position == 3) {
                                headerProfile = HeaderProfile.getBlankHeaderprofile();
                            } else {
                                // Position 4, None, leaves no header. generateTemplate then uses 2
                                // header columns for the default layout.
                                headerProfile = null;
                            }
                        }
                        regenerateTemplate(self, templateParams, buildType, labelProfile, headerProfile, layoutConfig);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );

        // Starting on the first entry makes the listener assign the default header profile and
        // build once the spinner reports the selection.
        headerSpinner.setSelection(0); // DEFAULT selected
    }

    public final void setupLabelSpinner() {

        TemplateRepository repository = TemplateRepository.getInstance(self);
        ArrayList<LabelProfileJsonModel> allLabelProfileJson = repository.getAllLabelProfileJson();
        ArrayList<String> labels = new ArrayList<>();
        // Two fixed entries, Default and Custom, come first; saved label profiles follow from
        // position 2 on.
        labels.add(Constants.DEFAULT);
        labels.add(Constants.CUSTOM);
        for (LabelProfileJsonModel labelProfileJsonModel : allLabelProfileJson) {
            labels.add(labelProfileJsonModel.getProfileName());
        }
        LabelSpinnerAdapter adapter = new LabelSpinnerAdapter(self, labels);
        labelsSpinner.setAdapter(adapter);
        labelsSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (position == 0) {
                            // The default label profile is created fresh from the activity context
                            // on each selection.
                            labelProfile = new LabelProfile(self);
                            regenerateTemplate(self, templateParams, buildType, labelProfile, headerProfile, layoutConfig);
                        } else if (position == 1) {
                            // Custom opens the label editor with no profile and does not rebuild;
                            // the new profile shows up as a saved entry after onResume reloads the
                            // list.
                            openLabelProfile(self, null);
                        } else {
                            String label = labels.get(position);
                            LabelProfileJsonModel labelProfileJsonModel = repository.getLabelProfileJsonModel(label);
                            labelProfile = labelProfileJsonModel.getLabelProfile();
                            regenerateTemplate(self, templateParams, buildType, labelProfile, headerProfile, layoutConfig);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );
        labelsSpinner.setSelection(0); // DEFAULT selected
    }

    /**
     * Returns the index of the first exact match, or 0 when there is none, so an unknown stored
     * value falls back to the first option.
     */
    public final int indexOfOption(String[] options, String value) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    public final void setupLayoutSpinner() {

        ArrayList<String> layouts = new ArrayList<>();
        // Three fixed entries, Continuous, Subject in column and Custom, come first; saved layout
        // strings of the form widthXheight-type follow from position 3 on.
        layouts.add(Constants.CONTINUOUS);
        layouts.add(Constants.SUBJECT_IN_COLUMN);
        layouts.add(Constants.CUSTOM);

        // An empty string is the fallback when no layouts were ever saved, and the parser turns
        // the stored JSON into the list appended below.
        String jsonListString = preferences.getString("LAYOUT_LIST", "");
        ArrayList<String> layoutList = OmrEvaluatorUtils.parseStringList(jsonListString);
        for (String layout : layoutList) {
            layouts.add(layout);
        }
        LabelSpinnerAdapter adapter = new LabelSpinnerAdapter(self, layouts);
        layoutSpinner.setAdapter(adapter);
        layoutSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        selectedLayout = (String) layoutSpinner.getSelectedItem();
                        // The two built-in layouts only set the build type and default mode. col
                        // and row stay 0, so columnCount becomes 0 and rowLimit becomes 1, but
                        // generateTemplate overwrites both because default mode is on.
                        if (position == 0) {
                            buildType = TemplateBuilder.BuildType.DEFAULT;
                            layoutConfig.isDefaultLayout = true;

                        }
                        if (position == 1) {
                            buildType = TemplateBuilder.BuildType.SUBJECT_IN_COLUMN;
                            layoutConfig.isDefaultLayout = true;

                        }
                        int col = 0;
                        int row = 0;
                        // Custom opens an empty layout dialog and moves the spinner back to
                        // Continuous, so the spinner never rests on the Custom entry.
                        if (position == 2) {
                            openLayoutDialog(self, null); // new layout
                            layoutSpinner.setSelection(0);
                            return;
                        } else if (position > 2) {
                            String layoutData = selectedLayout;
                            // Example entry "4X10-" followed by a type: split[0] is "4X10", which
                            // gives col 4 and row 10. The type part is compared ignoring case to
                            // choose SUBJECT_IN_COLUMN or DEFAULT.
                            String[] split = layoutData.split("-");
                            if (split.length == 2) {
                                if (split[1].toUpperCase().equals(Constants.SUBJECT_IN_COLUMN.toUpperCase())) {
                                    buildType = TemplateBuilder.BuildType.SUBJECT_IN_COLUMN;
                                } else {
                                    buildType = TemplateBuilder.BuildType.DEFAULT;
                                }
                                String[] dimension = split[0].split("X");
                                if (dimension.length == 2) {
                                    col = Integer.parseInt(dimension[0]);
                                    row = Integer.parseInt(dimension[1]);
                                }
                                // Custom mode is set only when the entry splits into exactly two
                                // parts. Otherwise buildType and the mode flag stay as the
                                // previous selection left them, and col and row stay 0.
                                layoutConfig.isDefaultLayout = false;
                            }
                        }
                        layoutConfig.columnCount = col;
                        // Converts the chosen height into a row limit as row * 5 + 1; for example,
                        // a height of 10 gives 51.
                        layoutConfig.rowLimit = row * 5 + 1;
                        regenerateTemplate(self, templateParams, buildType, labelProfile, headerProfile, layoutConfig);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                }
        );

        // Selecting the first entry triggers a build with the continuous default layout.
        layoutSpinner.setSelection(0); // CONTINUOUS selected
    }

    public static void reloadLayoutSpinnerStatic(GenerateTemplateActivity activity) {
        activity.setupLayoutSpinner();
    }

    public final void reloadSpinners() {
        setupLabelSpinner();
        setupHeaderSpinner();
        setupLayoutSpinner();
        // Redraws at once with the current template, or with the white background if none is built
        // yet, before the spinner callbacks rebuild it.
        updatePreview();
    }

    // ---------------- Save Exam ----------------

    public final void saveExam() {

        ActionCallback onDialogCloseAction = new ActionCallback() {

            // Runs when the save dialog closes; the object passed in is cast to ExamId but only
            // used for that cast here.
            public void onAction(Object object) {
                ExamId examId = (ExamId) object;
                String uuid = Settings.Secure.getString(self.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // The question count is the number of answer options minus one; for example, 41
                // options are logged as "Q 40".
                String subjectWithQueCount = "Q " + (sheetTemplate.getAnswerOptions().size() - 1);
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                // The device ANDROID_ID and the question count are logged under the EXAM_SAVE
                // event before leaving the screen.
                AnalyticsLogger.logEvent(firebaseAnalytics, "EXAM_SAVE", uuid, subjectWithQueCount);
                openHomeStatic(self);
            }
        };
        // The dialog receives the current sheetTemplate as built; the null last argument is passed
        // as is.
        ExamSaveDialog examSaveDialog = new ExamSaveDialog(self, onDialogCloseAction, sheetTemplate, null);
        examSaveDialog.show();
    }

    public static void openHomeStatic(GenerateTemplateActivity activity) {
        activity.openHome();
    }

    public final void openHome() {
        Intent intent = new Intent(self, HomeBottomNavActivity.class);
        // CLEAR_TOP removes the screens above an existing home instance, so back does not return
        // to this generator after saving.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // ---------------- Layout Dialog ----------------

    public final void showLayoutDialog(String layout) {

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(self, R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) self.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The inflated view has no parent, so the dialog alone owns its layout.
        View dialogLayout = inflater.inflate(R.layout.dialog_create_layout, null);
        dialogBuilder.setView(dialogLayout);
        dialogBuilder.setTitle(R.string.create_layout);
        dialogBuilder.setCancelable(true);

        Spinner spinnerWidth = dialogLayout.findViewById(R.id.spinner_gridWidth);
        Spinner spinnerHeight = dialogLayout.findViewById(R.id.spinner_gridHeight);
        // Both spinners list the fixed GridOptions strings; the chosen strings form the width and
        // height parts of the saved layout name.
        String[] widthList = GridOptions.WIDTHS;
        spinnerWidth.setAdapter(new ArrayAdapter(self, R.layout.spinner_item, widthList));

        // --- Height ---
        String[] heightList = GridOptions.HEIGHTS;
        spinnerHeight.setAdapter(new ArrayAdapter(self, R.layout.spinner_item, heightList));


        final RadioButton radioContinuous = dialogLayout.findViewById(R.id.radioButton_continuous);
        final RadioButton radiosubjectInColumn = dialogLayout.findViewById(R.id.radioButton_subjectInColumn);
        final Button button_deleteLayout = dialogLayout.findViewById(R.id.bt_deleteLayout);
        final Button button_create_layout = dialogLayout.findViewById(R.id.button_create_layout);
        final AlertDialog alertDialog = dialogBuilder.create();

        // A non-null layout means edit mode: the delete button is shown, and the radio buttons and
        // spinners are filled in by parsing the same widthXheight-type format.
        if (layout != null) {
            button_deleteLayout.setVisibility(View.VISIBLE);
            String[] split = layout.split("-");
            if (split.length == 2) {
                // The type part is matched case-sensitively here, and anything other than the
                // continuous constant checks the subject-in-column radio button.
                if (split[1].equals(Constants.CONTINUOUS)) {
                    radioContinuous.setChecked(true);
                } else {
                    radiosubjectInColumn.setChecked(true);
                }
                String[] dimension = split[0].split("X");
                if (dimension.length == 2) {
                    String selectedWidth = dimension[0];
                    // A width or height that is no longer in the option lists falls back to index
                    // 0 through indexOfOption.
                    spinnerWidth.setSelection(indexOfOption(widthList , selectedWidth));
                    String selectedHeight = dimension[1];
                    spinnerHeight.setSelection(indexOfOption(heightList , selectedHeight));
                }
            }
        }

        button_deleteLayout.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        String jsonListString = preferences.getString("LAYOUT_LIST", "");
                        ArrayList<String> layoutList = OmrEvaluatorUtils.parseStringList(jsonListString);
                        // The stored list is reread at click time. The entry is removed and
                        // written back with commit, a synchronous write, only if it is still
                        // present; the toast appears only then.
                        if (layoutList.contains(layout)) {
                            layoutList.remove(layout);
                            preferences.edit().putString("LAYOUT_LIST", new Gson().toJson(layoutList)).commit();
                            OmrEvaluatorUtils.showResToast(self, R.string.layout_deleted, R.drawable.ic_tick_white, R.drawable.toast_blue);
                        }
                        // The layout spinner is rebuilt even when nothing was removed, which also
                        // resets it to Continuous and triggers a rebuild.
                        reloadLayoutSpinnerStatic(self);
                        alertDialog.dismiss();
                    }
                }
        );

        button_create_layout.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        String subjectALayout = radioContinuous.isChecked() ? Constants.CONTINUOUS : Constants.SUBJECT_IN_COLUMN;
                        String selectedWidth = (String) spinnerWidth.getSelectedItem();
                        String selectedHeight = (String) spinnerHeight.getSelectedItem();
                        // Builds the layout name in the exact widthXheight-type format that the
                        // layout spinner and edit mode parse, for example "4X10-" plus the chosen
                        // type constant.
                        String layoutData = selectedWidth + "X" + selectedHeight + "-" + subjectALayout;
                        String jsonListString = preferences.getString("LAYOUT_LIST", "");
                        ArrayList<String> layoutList = OmrEvaluatorUtils.parseStringList(jsonListString);
                        // Duplicate names are not added a second time and show no toast, so each
                        // layout string appears at most once in the stored list.
                        if (!layoutList.contains(layoutData)) {
                            layoutList.add(layoutData);
                            preferences.edit().putString("LAYOUT_LIST", new Gson().toJson(layoutList)).commit();
                            OmrEvaluatorUtils.showResToast(self, R.string.layout_created, R.drawable.ic_tick_white, R.drawable.toast_blue);
                        }
                        // Reloading puts the new entry into the spinner, but the selection returns
                        // to Continuous; the user must pick the new layout to use it.
                        reloadLayoutSpinnerStatic(self);
                        alertDialog.dismiss();
                    }
                }
        );
        alertDialog.show();
    }
}
