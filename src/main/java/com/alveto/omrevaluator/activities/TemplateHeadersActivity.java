/*
 * Lists the saved template header profiles by name, opens the custom header screen to create a new
 * header or edit a tapped one, and asks for confirmation before deleting one. onCreate attaches
 * the button and list listeners once. onResume reloads the list from the repository every time the
 * screen comes back, so changes made in the header screen appear on return. The headers field and
 * the adapter's name list are rebuilt together, so a row position always points at the same
 * profile in both.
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

import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.TemplateHeaderJsonDataModel;
import com.alveto.omrevaluator.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ConfirmCallback;
import unnamed.StringListAdapter;

public class TemplateHeadersActivity extends AppCompatActivity {

    public Button addHeaderButton;
    public ListView headersList;
    public ArrayList<TemplateHeaderJsonDataModel> headers;
    public StringListAdapter headersAdapter;
    /**
     * Holds this activity so the anonymous listeners below can pass it as a Context directly.
     */
    public TemplateHeadersActivity self = this;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_headers);
        Toolbar toolbar = findViewById(R.id.toolbar_header);
        this.setSupportActionBar(toolbar);

        addHeaderButton = findViewById(R.id.button_customHeader);
        headersList = findViewById(R.id.listView_headers);

        // Only listeners are attached here; the list contents are filled later in onResume, which
        // runs after onCreate.
        setupListClick();
        setupAddButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up headers that were added, edited or deleted while
        // another screen was open.
        loadHeaders();
    }

    public final void setupAddButton() {
        addHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No HEADER_PROFILE extra is passed here, unlike the edit path in setupListClick.
                Intent intent = new Intent(self, CustomHeaderActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void setupListClick() {
        headersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete icon of a row reports its own id; any other click opens the header for editing
                if(view.getId()==R.id.iconButton_deletePerspective){
                    confirmDelete(headers.get(position));
                }
                else{
                    // Marks the tapped row before the editor opens.
                    view.setBackgroundResource(R.drawable.button_background_2);
                    Intent intent = new Intent(self, CustomHeaderActivity.class);
                    // Hands the stored profile of the tapped row to the header screen for editing.
                    intent.putExtra("HEADER_PROFILE", headers.get(position).getHeaderProfile());
                    startActivity(intent);
                }
            }
        });
    }

    public final void loadHeaders() {
        // headers is replaced before the adapter is built, so both lists share indices; with no
        // saved headers the loop adds nothing and the list shows empty.
        headers = TemplateRepository.getInstance(self).getAllHeaderProfileJson();
        ArrayList<String> headerNames = new ArrayList<String> ();
        for(TemplateHeaderJsonDataModel header : headers)
        {
            headerNames.add(header.getHeaderName());
        }
        headersAdapter = new StringListAdapter(self,headerNames);
        headersList.setAdapter(headersAdapter);
    }

    public final void confirmDelete(final TemplateHeaderJsonDataModel headerObj){
        // The delete, toast and reload run only inside onConfirm. The header is removed by its
        // name, and loadHeaders then rebuilds the list so the deleted row disappears.
        unnamed.ConfirmCallback deleteClicked = new ConfirmCallback() {
            @Override
            public void onConfirm(Object result) {
                TemplateRepository.getInstance(self).deleteHeaderProfileJson(headerObj.getHeaderName());
                AppUtils.showToast(self,R.string.toast_header_deleted,R.drawable.ic_tick_white,R.drawable.toast_blue);
                loadHeaders();
            }
        };
        AppUtils.showConfirmDialog(self,deleteClicked, R.string.title_alert,R.string.msg_delete_header,R.string.btn_yes,R.string.btn_no,true);    }
}
