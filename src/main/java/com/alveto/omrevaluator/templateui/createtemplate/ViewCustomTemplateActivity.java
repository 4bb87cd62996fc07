/*
 * Previews a sheet template received through the SHEET_TEMPLATE extra while the user picks a label
 * profile and a header profile from two spinners, then saves it as an exam. Each selection writes
 * the chosen profiles into the shared sheetTemplate and re-renders its first page into the
 * zoomable view. Some spinner entries open the header or label editor instead, and both spinners
 * are rebuilt on each resume so that profiles saved there appear on return. Saving goes through
 * ExamSaveDialog, whose callback logs an analytics event and returns to the home screen.
 */
package com.alveto.omrevaluator.templateui.createtemplate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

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
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.Constants;
import unnamed.ExamSaveDialog;
import unnamed.LabelSpinnerAdapter;

public class ViewCustomTemplateActivity extends BaseActivity {
  public ViewCustomTemplateActivity activity = this;

  /**
   * Shared by updatePreview and the save dialog; it is set only when the intent has extras, and
   * updatePreview dereferences it, so the activity expects to be started with this extra.
   */
  public SheetTemplate2 sheetTemplate;
  public Spinner labelsSpinner, headerSpinner;
  public Button previousButton, saveButton;
  public ImageButton editHeaderButton;
  public ImageButton editLabelButton;
  /**
   * Current selections; updatePreview copies them into sheetTemplate and the edit buttons pass
   * them to the editors, where null means opening without a profile.
   */
  public LabelProfile labelProfile;
  public HeaderProfile headerProfile;
  public ZoomableImageView sheetImageView;

  private void setupSaveButton() {
    saveButton.setEnabled(true);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showSaveDialog();
      }
    });
  }

  private void setupEditLabelButton() {
    editLabelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startLabelsActivity(labelProfile);
      }
    });
  }

  private void startHeaderActivity(HeaderProfile headerProfile) {
    Intent intent = new Intent(activity, CustomHeaderActivity.class);
    intent.putExtra("HEADER_PROFILE", headerProfile);

    startActivity(intent);
  }

  private void startLabelsActivity(LabelProfile labelProfile) {
    Intent intent = new Intent(activity, LabelsActivity.class);
    intent.putExtra("LABEL_PROFILE", labelProfile);

    startActivity(intent);
  }

  private void setupHeaderSpinner() {
    final ArrayList<String> headerSpinnerList = new ArrayList<>();
    // The first five entries are fixed and the listener below maps them by position, so inserting
    // or reordering one would shift every saved header by one.
    headerSpinnerList.add(Constants.OPTION_FIRST);
    headerSpinnerList.add("Default Medium");
    headerSpinnerList.add(Constants.OPTION_SECOND);
    headerSpinnerList.add("Blank");
    headerSpinnerList.add("None");
    ArrayList<TemplateHeaderJsonDataModel> headerJsonModels =
            TemplateRepository.getInstance(activity).getAllHeaderProfileJson();
    for (TemplateHeaderJsonDataModel headerJsonModel : headerJsonModels) {
      headerSpinnerList.add(headerJsonModel.getHeaderName());
    }

    LabelSpinnerAdapter labelSpinnerAdapter =
            new LabelSpinnerAdapter(activity, headerSpinnerList);
    headerSpinner.setAdapter(labelSpinnerAdapter);
    // Positions: 0 default, 1 default medium, 2 opens the editor, 3 blank, 4 no header, 5 and up
    // saved headers. With two saved headers the list has seven entries, and position 6 looks up
    // the second one by its name.
    headerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 2) {
          // open the header editor without a profile
          startHeaderActivity(null);
        } else {
          if (position > 4) {
            headerProfile = TemplateRepository.getInstance(activity).getHeaderProfileJsonModel(headerSpinnerList.get(position)).getHeaderProfile();
          } else {
            if (position == 0) {
              headerProfile = HeaderProfile.getDefaultHeaderprofile();
            } else if (position == 1) {
              headerProfile = HeaderProfile.getDefaultMediumHeaderprofile();
            } else if (position ==3) {
              headerProfile = HeaderProfile.getBlankHeaderprofile();
            } else {
              headerProfile = null;
            }
          }
          // Re-renders with the current label choice so both spinners combine in one preview.
          updatePreview(labelProfile, headerProfile);
        }
      }

      @Override public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // Resets the header choice to the first entry each time the spinner is rebuilt.
    headerSpinner.setSelection(0);
  }

  public final void setupEditHeaderButton() {
    editHeaderButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startHeaderActivity(headerProfile);
      }
    });
  }

  private void setupLabelsSpinner() {
    ArrayList<LabelProfileJsonModel> labelProfileJsonModels =
            TemplateRepository.getInstance(activity).getAllLabelProfileJson();
    final ArrayList<String> labelSpinnerList = new ArrayList<>();
    labelSpinnerList.add(Constants.OPTION_FIRST);
    labelSpinnerList.add(Constants.OPTION_SECOND);
    for (LabelProfileJsonModel labelProfileJsonModel : labelProfileJsonModels) {
      labelSpinnerList.add(labelProfileJsonModel.getProfileName());
    }

    ArrayAdapter labelSpinneradapter =
            new ArrayAdapter(this, R.layout.spinner_item, labelSpinnerList);
    labelsSpinner.setAdapter(labelSpinneradapter);
    labelsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions: 0 clears the label profile, 1 opens the label editor, 2 and up are saved
        // profiles looked up by name, so position 2 is the first saved profile.
        if (position == 0) {
          labelProfile = null;
          updatePreview(labelProfile, headerProfile);
        } else if (position == 1) {
          // open the labels editor without a profile
          startLabelsActivity(null);
        } else {
          LabelProfileJsonModel labelProfileJsonModel =
                  TemplateRepository.getInstance(activity).getLabelProfileJsonModel(labelSpinnerList.get(position));
          labelProfile = labelProfileJsonModel.getLabelProfile();
          updatePreview(labelProfile, headerProfile);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    labelsSpinner.setSelection(0);
  }

  private void setupSpinners() {
    setupLabelsSpinner();
    setupHeaderSpinner();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_view_custom_template);

    if (getIntent().getExtras() != null) {
      sheetTemplate = (SheetTemplate2) getIntent().getSerializableExtra("SHEET_TEMPLATE");
      // Starts from the template's own label profile until a spinner choice replaces it.
      labelProfile = sheetTemplate.getLabelProfile();
    }
    labelsSpinner = findViewById(R.id.spinner_labels);
    headerSpinner = findViewById(R.id.spinner_header);
    editHeaderButton = findViewById(R.id.imageButton_editHeader);
    editLabelButton = findViewById(R.id.imageButton_editLabelProfile);
    sheetImageView = findViewById(R.id.zoomable_customSheet);
    previousButton = findViewById(R.id.button_previous);
    saveButton = findViewById(R.id.button_save);

    previousButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.finish();
      }
    });

    setupSaveButton();
    setupEditLabelButton();
    setupEditHeaderButton();
  }

  private void showSaveDialog() {
    ActionCallback saveCallback = new ActionCallback() {
      // The dialog hands the saved exam's id back as data, which is cast here to ExamId.
      @Override public void onAction(Object data) {
        ExamId examId = (ExamId) data;
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        analytics.logEvent("ExamSaveCustom", null);
        openHomeScreen(examId);
      }
    };

    ExamSaveDialog examSaveDialog =
            new ExamSaveDialog(activity, saveCallback, sheetTemplate, null);
    examSaveDialog.show();
  }

  @Override public void onResume() {
    super.onResume();
    // Rebuilding here rather than in onCreate refreshes both lists after an editor returns, and
    // resets both selections to their first entry.
    setupSpinners();
  }

  public final void updatePreview(LabelProfile labelProfile, HeaderProfile headerProfile) {
    AnswerSheetRenderer renderer = new AnswerSheetRenderer();
    // Setting both profiles on the template, not only drawing them, is what makes the choice part
    // of what gets saved; renderPage is given page index 0, so only the first page is previewed.
    sheetTemplate.setLabelProfile(labelProfile);
    sheetTemplate.setHeaderProfile(headerProfile);
    Bitmap previewBitmap = renderer.renderPage(activity, sheetTemplate, 0);
    sheetImageView.setImageBitmap(previewBitmap);
  }

  public final void openHomeScreen(ExamId examId) {
    Intent intent = new Intent(activity, HomeBottomNavActivity.class);
    // CLEAR_TOP removes activities stacked above an existing home instance, so going back does not
    // return to the template screens.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }
}
