/*
 * Lists the saved header profiles and lets the user open one for editing, delete one after
 * confirmation, or start a new one; CustomHeaderActivity handles both editing and creating. The
 * list is rebuilt from TemplateRepository in onResume, so changes made on that screen appear on
 * return, and again after each delete. headers and the adapter's name list are built in the same
 * order, so a list position indexes both.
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
import com.alveto.omrevaluator.database.TemplateHeaderJsonDataModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.HeaderListAdapter;
import unnamed.OmrEvaluatorUtils;

public class TemplateHeadersActivity extends BaseActivity {

    public TemplateHeadersActivity self = this;
    public Button customHeaderButton;
    public ListView listView;
    /**
     * Matches the adapter's names position for position; replaced on every reload.
     */
    public ArrayList<TemplateHeaderJsonDataModel> headers;
    public HeaderListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_headers);
        setupToolbar();
        customHeaderButton = findViewById(R.id.button_customHeader);
        listView = findViewById(R.id.listView_headers);
        setItemClickListener();
        setCustomHeaderListener();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the list reflects the
        // repository's current contents.
        loadHeaders();
    }

    private void loadHeaders(){
        headers = TemplateRepository.getInstance(self).getAllHeaderProfileJson();
        ArrayList<String> headerList = new ArrayList<>();
        for (TemplateHeaderJsonDataModel header: headers) {
            headerList.add(header.getHeaderName());
        }
        adapter = new HeaderListAdapter(self, headerList);
        listView.setAdapter(adapter);
    }


    public final void setCustomHeaderListener() {
        customHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, CustomHeaderActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click whose view carries the delete button's id goes to confirmation instead
                // of opening the profile.
                if(view.getId() == R.id.imageButton_delete) {
                    confirmDelete(headers.get(position));
                    return;
                }
                view.setBackgroundResource(R.drawable.btn_bg_transparent_neutral_100);
                Intent intent = new Intent(self, CustomHeaderActivity.class);
                // An existing header is opened by passing its stored profile under
                // "HEADER_PROFILE"; the custom header button sends no extra.
                intent.putExtra("HEADER_PROFILE", headers.get(position).getHeaderProfile());
                startActivity(intent);
            }
        });
    }

    public final void confirmDelete(final TemplateHeaderJsonDataModel model) {
        final ActionCallback callback = new ActionCallback() {
            @Override
            public void onAction(Object context) {
                // Run by the dialog through this callback. It deletes by header name, then reloads
                // so the list positions match headers again.
                TemplateRepository.getInstance(self).deleteHeaderProfileJson(model.getHeaderName());
                OmrEvaluatorUtils.showResToast(
                        self,
                        R.string.header_deleted,
                        R.drawable.ic_tick_white,
                        R.drawable.toast_blue);
                loadHeaders();
            }
        };
        DialogHelper.showDialog(
                self,
                callback,
                R.string.delete_header,
                R.string.msg_delete_header,
                R.string.yes,
                R.string.no,
                0,
                R.drawable.icon_delete);

    }
}
