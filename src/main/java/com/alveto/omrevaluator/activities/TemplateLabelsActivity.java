/*
 * Lists the saved label profiles by name, opens the label screen to create a new profile or edit a
 * tapped one, and confirms before deleting one. Listeners are wired once in onCreate, while
 * onResume refreshes the list from the repository each time the screen regains focus. The labels
 * field and the displayed names are rebuilt together in loadLabels, so a list position indexes the
 * same profile in both.
 */
package com.alveto.omrevaluator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.DataBaseUtil.LabelProfileJsonModel;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ConfirmCallback;
import unnamed.StringListAdapter;

public class TemplateLabelsActivity extends AppCompatActivity {

    public Button addLabelButton;
    public ListView labelsList;
    public ArrayList<LabelProfileJsonModel> labels;
    public StringListAdapter labelsAdapter;
    /**
     * Lets the anonymous listeners pass this activity as a Context without a qualified this.
     */
    public TemplateLabelsActivity self = this;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_labels);
        Toolbar toolbar = findViewById(R.id.toolbar_label);
        this.setSupportActionBar(toolbar);

        addLabelButton = findViewById(R.id.button_createLabel);
        labelsList = findViewById(R.id.listView_labels);

        // Listener setup does not depend on the data; the rows themselves are loaded in onResume.
        setupListClick();
        setupAddButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return, so a label profile saved in the label screen is listed right
        // away.
        loadLabels();
    }

    public final void setupAddButton() {
        addLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the label screen without a LABEL_PROFILE extra, which is how a new profile
                // is started here.
                Intent intent = new Intent(self, LabelsActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void setupListClick() {
        labelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete icon of a row reports its own id; any other click opens the label profile for editing
                if(view.getId()==R.id.iconButton_deletePerspective){
                    confirmDelete(labels.get(position));
                }
                else{
                    // Highlights the tapped row before leaving for the editor.
                    view.setBackgroundResource(R.drawable.button_background_2);
                    Intent intent = new Intent(self, LabelsActivity.class);
                    intent.putExtra("LABEL_PROFILE", labels.get(position).getLabelProfile());
                    startActivity(intent);
                }
            }
        });
    }

    public final void loadLabels() {
        // Replacing labels before rebuilding the adapter keeps the row positions and list indices
        // in step.
        labels = TemplateRepository.getInstance(self).getAllLabelProfileJson();
        ArrayList<String> labelNames = new ArrayList<String> ();
        for(LabelProfileJsonModel label : labels)
        {
            labelNames.add(label.getProfileName());
        }
        labelsAdapter = new StringListAdapter(self,labelNames);
        labelsList.setAdapter(labelsAdapter);
    }
    public final void confirmDelete(final LabelProfileJsonModel labelObj){
        // Deletion happens only when onConfirm runs. The profile is removed by its name, a toast
        // reports it, and loadLabels refreshes the list.
        unnamed.ConfirmCallback deleteClicked = new ConfirmCallback() {
            @Override
            public void onConfirm(Object result) {
                TemplateRepository.getInstance(self).deleteLabelProfileJson(labelObj.getProfileName());
                AppUtils.showToast(self,R.string.toast_label_delete,R.drawable.ic_tick_white,R.drawable.toast_blue);
                loadLabels();
            }
        };
        AppUtils.showConfirmDialog(self,deleteClicked, R.string.title_alert,R.string.msg_delete_label,R.string.btn_yes,R.string.btn_no,true);    }
}
