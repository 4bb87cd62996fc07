/*
 * Lists saved label profiles by name and lets the user open one for editing, delete one after a
 * confirmation dialog, or start a new one. The list is reloaded from TemplateRepository on every
 * resume and after each delete, so changes made in LabelsActivity show up on return. Click
 * handlers use the row position as an index into labelProfiles, so that field and the adapter must
 * always be rebuilt together.
 */
package com.alveto.omrevaluator.templateui.createtemplate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.LabelProfileJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.HeaderListAdapter;
import unnamed.OmrEvaluatorUtils;

public class TemplateLabelsActivity extends BaseActivity {
  public TemplateLabelsActivity activity = this;
  public HeaderListAdapter adapter;
  /**
   * Holds the profiles in the same order as the names handed to the adapter, so a row position is
   * also an index here; it is replaced on each reload.
   */
  public ArrayList<LabelProfileJsonModel> labelProfiles;

  public Button createLabelButton;
  public ListView labelsList;

  private void setupItemClick() {
    labelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A clicked view carrying the delete button's id asks to delete that profile. Any other
        // row view opens the profile for editing.
        if (view.getId() == R.id.imageButton_delete) {
          // Reads the field at click time, so it sees the list from the latest reload rather than
          // the one present when the listener was attached.
          LabelProfileJsonModel labelProfileJsonModel = labelProfiles.get(position);
          confirmDeleteLabel(labelProfileJsonModel);
        } else {
          view.setBackgroundResource(R.drawable.btn_bg_transparent_neutral_100);
          Intent intent = new Intent(activity, LabelsActivity.class);
          // Passes the stored profile so LabelsActivity opens it for editing; the create button
          // starts the same activity with no extra.
          intent.putExtra("LABEL_PROFILE", labelProfiles.get(position).getLabelProfile());
          startActivity(intent);
        }
      }
    });
  }

  public final void confirmDeleteLabel(final LabelProfileJsonModel labelProfileJsonModel) {
    // Deletes by profile name, then reloads so the removed row disappears and row positions stay
    // aligned with labelProfiles.
    ActionCallback deleteActionCallback = new ActionCallback() {
      @Override public void onAction(Object data) {
        TemplateRepository.getInstance(activity)
                .deleteLabelProfileJson(labelProfileJsonModel.getProfileName());
        OmrEvaluatorUtils.showResToast(activity, R.string.label_deleted, R.drawable.ic_tick_white,
                R.drawable.toast_blue);
        populateLabelList();
      }
    };

    DialogHelper.showDialog(activity, deleteActionCallback, R.string.alert,
            R.string.msg_delete_label, R.string.yes, R.string.no, 0, R.drawable.icon_alerttriangle);
  }

  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar_label);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        activity.finish();
      }
    });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_template_labels);
    setupToolbar();

    createLabelButton = findViewById(R.id.button_createLabel);
    labelsList = findViewById(R.id.listView_labels);
    // Listeners are attached here, but the list is first filled in onResume, which runs after
    // onCreate.
    setupItemClick();
    setupCreateButton();
  }

  public final void setupCreateButton() {
    createLabelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(activity, LabelsActivity.class);
        startActivity(intent);
      }
    });
  }

  @Override public void onResume() {
    super.onResume();
    // Reloading on every resume picks up profiles created, edited or deleted in LabelsActivity.
    populateLabelList();
  }

  private void populateLabelList() {
    labelProfiles = TemplateRepository.getInstance(activity).getAllLabelProfileJson();
    ArrayList<String> labelProfileNames = new ArrayList<>();
    for (LabelProfileJsonModel labelProfileJsonModel : labelProfiles) {
      labelProfileNames.add(labelProfileJsonModel.getProfileName());
    }

    // A new adapter replaces the old one instead of updating it, so the list view shows exactly
    // the names just read.
    adapter = new HeaderListAdapter(activity, labelProfileNames);
    labelsList.setAdapter(adapter);
  }
}
