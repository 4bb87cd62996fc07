/*
 * Collects the user's name, organization, city and country. It stores the last three in the
 * "MyPref" shared preferences and the name as the signed-in Firebase user's display name, then
 * starts the sync service. onCreate reads the EDIT_PROFILE flag, binds the views, fills the
 * country spinner, wires the save button and calls syncUser. syncUser disables saving and shows a
 * progress bar until its callback re-enables saving and refreshes the fields through initViews.
 * initViews must run before populateCountrySpinner and setupSaveButton because both use the views
 * it binds. On first setup, when editMode is false, saving also opens the home screen.
 */
package com.alveto.omrevaluator.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.Services.SyncSerivice;
import com.google.firebase.auth.FirebaseAuth;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ConfirmCallback;
import unnamed.RequestBuilder;
import unnamed.ServerRequest;
import unnamed.UserInfo;
import unnamed.UserProfileChangeRequest;
import unnamed.UserSyncTask;

public class UserProfileActivity extends AppCompatActivity {

    public EditText nameInput;
    public TextView emailView;
    public SearchableSpinner countrySpinner;
    public EditText cityInput;
    public EditText organizationInput;
    public SharedPreferences prefs;
    public UserProfileActivity self = this;
    public Button saveButton;
    /**
     * Comes from the EDIT_PROFILE extra and defaults to false, meaning first-time setup.
     */
    public boolean editMode = false;

    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);
        prefs = getApplicationContext().getSharedPreferences(
                "MyPref", Context.MODE_PRIVATE);

        // Read before the views are set up so the save handler can decide where to go after
        // saving.
        editMode = getIntent().getBooleanExtra("EDIT_PROFILE",false);

        initViews();
        populateCountrySpinner();
        setupSaveButton();

        syncUser();

    }

    public final void syncUser() {
        // The device's ANDROID_ID is passed to the sync task together with the server request.
        String android_id = Settings.Secure.getString(self.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        ServerRequest serverRequest = new RequestBuilder(this.getApplicationContext(), AppUtils.getServerUrl()).build();
        // The progress bar is hidden again in the sync callback.
        findViewById(R.id.progressBar_syncUser).setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        // Saving stays disabled until the server sync has finished
        new UserSyncTask(this, serverRequest, new ConfirmCallback() {
            @Override
            public void onConfirm(Object result) {
                findViewById(R.id.progressBar_syncUser).setVisibility(View.GONE);
                saveButton.setEnabled(true);
                // Re-reads the Firebase user and the preferences once the sync reports back, so
                // the fields show the current stored values.
                initViews();
            }
        },android_id);
    }

    /**
     * Compares upper-cased strings, so matching ignores case: "india" finds "India". It returns
     * the first match, or 0, the first entry, when no country matches.
     */
    public final int findCountryIndex(ArrayList<String> countryList, String findCountry) {
        String findCaptital = findCountry.toUpperCase();
        for(int i=0;i<countryList.size();i++)
        {
            if(countryList.get(i).toUpperCase().equals(findCaptital))
            {
                return i;
            }
        }
        return 0;
    }

    public final void initViews() {
        emailView =  findViewById(R.id.textView_user_emailId);
        countrySpinner =  findViewById(R.id.spinner_searchable);
        nameInput =  findViewById(R.id.editText_firstName);
        saveButton =  findViewById(R.id.button_saveUserProfile);

        // With no signed-in user, the email and name fields are left as they are.
        UserInfo userInfo = FirebaseAuth.getInstance().getCurrentUser();
        if(userInfo!=null)
        {
            emailView.setText(userInfo.getEmail());
            String name = userInfo.getDisplayName();
            nameInput.setText(name);
            // Puts the cursor after the prefilled name so typing continues at the end.
            nameInput.setSelection(nameInput.length());
        }

        cityInput = (EditText) findViewById(R.id.editText_city);
        organizationInput = (EditText) findViewById(R.id.editText_org);
        // The "" default leaves city and organization blank before anything has been saved.
        cityInput.setText(prefs.getString("user_city",""));
        organizationInput.setText(prefs.getString("user_organization",""));
    }

    public final void updateDisplayName(String updatedName)
    {
        // Does nothing when nobody is signed in. Only the display name is set on the change
        // request.
        UserInfo user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .setDisplayName(updatedName).build();
            user.updateProfile(profileUpdates);
        }
    }

    public final void setupSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // The checks run in this order and stop at the first failure, so only one error
                // toast shows. Input made only of spaces counts as empty because of trim().
                if(nameInput.getText().toString().trim().equals("")){
                    AppUtils.showToast(self,R.string.toast_enter_valid_name,R.drawable.ic_error,R.drawable.toast_red);
                    return;
                }
                if(organizationInput.getText().toString().trim().equals("")){
                    AppUtils.showToast(self,R.string.toast_enter_org,R.drawable.ic_error,R.drawable.toast_red);
                    return;
                }
                if(cityInput.getText().toString().trim().equals("")){
                    AppUtils.showToast(self,R.string.toast_enter_city,R.drawable.ic_error,R.drawable.toast_red);
                    return;
                }
                if(countrySpinner.getSelectedItem()==null){
                    AppUtils.showToast(self,R.string.toast_select_country,R.drawable.ic_error,R.drawable.toast_red);
                    return;
                }

                // Each commit writes to storage before returning. The stored city and organization
                // keep the untrimmed text as typed.
                prefs.edit().putString("user_country", (String)countrySpinner.getSelectedItem()).commit();
                prefs.edit().putString("user_city", cityInput.getText().toString()).commit();
                prefs.edit().putString("user_organization", organizationInput.getText().toString()).commit();
                updateDisplayName(nameInput.getText().toString());
                // The sync service is started after the preferences are committed, so it starts
                // with the new values already stored.
                Intent intent = new Intent(getApplicationContext(), SyncSerivice.class);
                startService(intent);
                // First-time setup continues to the home screen; in edit mode the screen simply
                // closes and returns to where it was opened.
                if(!editMode){
                    intent = new Intent(self, HomeActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    public final void populateCountrySpinner() {
        // Many locales share a country, and language-only locales have an empty display country.
        // Both the duplicates and the empty names are skipped, so "en" and "en_US" add only one
        // entry. Names come in the device's current language.
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<>();
        for(Locale l : locales){
            String country = l.getDisplayCountry();
            if(country.length()>0 && !countries.contains(country))
                countries.add(country  );
        }
        // Case-insensitive sorting keeps names that start with lowercase letters in alphabetical
        // position.
        Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter adapter = new ArrayAdapter<String>(self, R.layout.spinner_item, countries);
        countrySpinner.setAdapter(adapter);

        // When nothing is saved, "India" is used. The name must match a display name in the
        // current language; otherwise findCountryIndex gives 0.
        int countryIndex = findCountryIndex(countries,prefs.getString("user_country","India"));

        countrySpinner.setSelection(countryIndex);
        countrySpinner.setTitle(getString(R.string.select_country));
    }


}
