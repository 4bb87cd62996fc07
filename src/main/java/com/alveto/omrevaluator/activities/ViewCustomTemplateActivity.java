/*
 * Previews a SheetTemplate2 received as the SHEET_TEMPLATE extra. Two spinners choose its label
 * profile and header profile, and the sheet bitmap is re-rendered into a zoomable view after each
 * choice. Both spinners are rebuilt on every resume so profiles created in the label or header
 * editors show up on return; each rebuild selects position 0 again. renderPreview writes the
 * chosen profiles into the shared sheet object, and that same sheet is handed to the save dialog.
 * Confirming the save logs an analytics event and returns to the home screen.
 */
package com.alveto.omrevaluator.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.DataBaseUtil.LabelProfileJsonModel;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.TemplateHeaderJsonDataModel;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.HeaderProfile;
import com.alveto.omrevaluator.Template.LabelProfile;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.Template.TemplateBitmapRenderer;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.alveto.omrevaluator.customViews.ZoomableImageView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import unnamed.ConfirmCallback;
import unnamed.MarkTypeTokens;
import unnamed.SaveExamDialog;
import unnamed.SpinnerAdapter;

public class ViewCustomTemplateActivity  extends AppCompatActivity {

    /**
     * Current choices shared by the spinner listeners, the edit buttons and renderPreview; each
     * listener renders with its own new choice and the other field's current value.
     */
    public LabelProfile labelProfile;
    public HeaderProfile headerProfile;

    public ViewCustomTemplateActivity self = this;
    public Spinner labelSpinner;
    public Spinner headerSpinner;

    public ImageButton headerEditButton;
    public ImageButton labelEditButton;

    public Button saveButton;
    public Button backButton;
    public ZoomableImageView sheetView;

    /**
     * The template being previewed and saved. renderPreview changes its profiles in place.
     */
    public SheetTemplate2 sheet ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_custom_template);

        if(getIntent().getExtras()!=null)
        {
            // The sheet and its starting label profile come from the launching intent.
            sheet = (SheetTemplate2) getIntent().getSerializableExtra("SHEET_TEMPLATE");
            labelProfile = sheet.getLabelProfile();
        }

        labelSpinner = (Spinner)findViewById(R.id.spinner_labels_customSheet);
        headerSpinner = (Spinner)findViewById(R.id.spinner_header_customSheet);
        headerEditButton = (ImageButton) findViewById(R.id.imageButton_editHeader_customSheet);
        labelEditButton = (ImageButton) findViewById(R.id.imageButton_editLabelProfile_customSheet);
        sheetView = (ZoomableImageView) findViewById(R.id.zoomable_customSheet);
        backButton = (Button) findViewById(R.id.button_back_customSheet);
        saveButton = (Button) findViewById(R.id.button_save_customSheet);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupSaveButton();

        setupLabelEditButton();
        setupHeaderEditButton();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here, after onCreate and after every return from an editor, lists profiles
        // saved in the editors.
        refreshSpinners();
    }

    public final void setupSaveButton(){
        saveButton.setEnabled(true);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();

            }
        });
    }

    public final void setupHeaderEditButton(){
        headerEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor on the header currently chosen; this is null when "None" is
                // selected.
                openHeaderEditor(headerProfile);
            }
        });
    }
    public final void setupLabelEditButton(){
        labelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLabelEditor(labelProfile);
            }
        });
    }
    /**
     * Builds the header list in a fixed order: 0 default, 1 "Default Medium", 2 create new, 3
     * "Blank", 4 "None", then saved headers. The index checks in the listener depend on this
     * order.
     */
    public final void setupHeaderSpinner(){


        final ArrayList<String> headerNames = new ArrayList<String>();
        headerNames.add(MarkTypeTokens.DEFAULT_ITEM);
        headerNames.add("Default Medium");
        headerNames.add(MarkTypeTokens.CREATE_NEW_ITEM);
        headerNames.add("Blank");
        headerNames.add("None");


        // Saved header names are appended after the five fixed entries, so saved header k is at
        // position 5 + k.
        ArrayList<TemplateHeaderJsonDataModel> arrayList = TemplateRepository.getInstance(self).getAllHeaderProfileJson();


        for (TemplateHeaderJsonDataModel obj: arrayList) {
            headerNames.add(obj.getHeaderName());
        }


        SpinnerAdapter headerAdapter = new SpinnerAdapter(self, headerNames);
        headerSpinner.setAdapter(headerAdapter);

        headerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0-4 are the fixed entries; saved header profiles follow them
                if(position==2){
                    // Returns before rendering because the editor opens. Coming back runs
                    // onResume, which rebuilds the spinners.
                    openHeaderEditor(null);
                    return;
                }
                else if(position>4){
                    // With one saved header, position 5 reads headerNames.get(5) and loads that
                    // profile by name from the repository.
                    headerProfile = TemplateRepository.getInstance(self).getHeaderProfileJsonModel(headerNames.get(position)).getHeaderProfile();
                }
                else if(position==0)
                {
                    headerProfile = HeaderProfile.getDefaultHeaderprofile();
                }
                else if(position==1)
                {
                    headerProfile = HeaderProfile.getDefaultMediumHeaderprofile();
                }
                else if(position==3)
                {
                    headerProfile = HeaderProfile.getBlankHeaderprofile();
                }
                else{
                    // Only position 4, "None", reaches here; it leaves the sheet with no header
                    // profile.
                    headerProfile = null;
                }
                renderPreview(labelProfile, headerProfile);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts each rebuild on the default header.
        headerSpinner.setSelection(0);
    }

    /**
     * Builds the label list: 0 default, 1 create new, then saved profile names from position 2.
     */
    public final void setupLabelSpinner(){
        ArrayList<LabelProfileJsonModel> arrayList = TemplateRepository.getInstance(self).getAllLabelProfileJson();

        final ArrayList<String> labelNames = new ArrayList<String>();
        labelNames.add(MarkTypeTokens.DEFAULT_ITEM);
        labelNames.add(MarkTypeTokens.CREATE_NEW_ITEM);


        for (LabelProfileJsonModel obj: arrayList) {
            labelNames.add(obj.getProfileName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, labelNames);
        labelSpinner.setAdapter(adapter);

        labelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position==0){
                    // The default choice clears any label profile on the sheet.
                    labelProfile=null;
                    renderPreview(null,headerProfile);
                }
                else if(position==1){
                    // Opens the editor without rendering; the spinners are rebuilt when this
                    // screen resumes.
                    openLabelEditor(null);
                }
                else{
                    // The name at this position is looked up again in the repository to get the
                    // full profile.
                    LabelProfileJsonModel jsonObj = TemplateRepository.getInstance(self).getLabelProfileJsonModel(labelNames.get(position));
                    labelProfile = jsonObj.getLabelProfile();
                    renderPreview(labelProfile,headerProfile);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        labelSpinner.setSelection(0);

    }

    public final void refreshSpinners(){
        setupLabelSpinner();
        setupHeaderSpinner();
    }

    /**
     * The callback's result is cast to ExamId, so the dialog must report an ExamId when it
     * confirms.
     */
    public final void showSaveDialog() {
        unnamed.ConfirmCallback dialogCallback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object result) {
                ExamId examId = (ExamId) result;
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(self);
                firebaseAnalytics.logEvent("ExamSaveCustom", null);
                openHome(examId);
            }
        };
        // Passes the sheet, which already holds the profiles from the last renderPreview call.
        SaveExamDialog examDialog = new SaveExamDialog(self, dialogCallback,sheet,null);
        examDialog.show();
    }


    public final void renderPreview(LabelProfile labelProfile, HeaderProfile headerProfile) {
        TemplateBitmapRenderer renderer = new TemplateBitmapRenderer();
        // Changes the shared sheet rather than a copy; passing null clears that profile on it.
        sheet.setLabelProfile(labelProfile);
        sheet.setHeaderProfile(headerProfile);
        Bitmap bitmap = renderer.render(self, sheet,0);
        sheetView.setImageBitmap(bitmap);
    }

    public final void openLabelEditor(LabelProfile labelProfile) {
        Intent intent = new Intent(self, LabelsActivity.class);
        // A null profile is put as the extra when "create new" is chosen from the label spinner.
        intent.putExtra("LABEL_PROFILE", labelProfile);
        startActivity(intent);
    }

    public final void openHeaderEditor(HeaderProfile headerProfile) {
        Intent intent = new Intent(self, CustomHeaderActivity.class);
        // Receives null from the header spinner's create-new entry, or the current choice from the
        // edit button.
        intent.putExtra("HEADER_PROFILE", headerProfile);
        startActivity(intent);
    }

    public final void openHome(ExamId examId) {
        Intent intent = new Intent(self, HomeActivity.class);
        // CLEAR_TOP finishes the activities above an existing home screen in the task, so Back
        // does not return to this preview.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


}
