/*
 * Full-screen dialog where the signed-in user edits name, organisation, country and language.
 * onCreate binds the views and prefills them from the Firebase user. It then builds the country
 * list before filling the fields from the cached OrgProfile, because populateFields looks up
 * countryCodes. syncProfile starts a profile fetch and fills the fields again when it finishes.
 * Saving validates the input, writes the country and locale codes to the "MyPref" preferences,
 * updates the Firebase display name and uploads a UserProfileDto. On success it fetches the
 * profile again, notifies the callback, dismisses and recreates the hosting activity.
 */
package unnamed;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserProfileDto;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.components.searchableSpinner.SearchableSpinner;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Locale;

public class ProfileDialog extends FullScreenDialog {

    /**
     * Self-reference used by the nested callbacks in uploadProfile to dismiss this dialog.
     */
    public ProfileDialog dialog = this;
    public Button saveButton;
    public SearchableSpinner countrySpinner;
    public EditText orgField, nameField, emailField;
    public TextInputLayout orgLayout, nameLayout, languageLayout, emailLayout;
    public AutoCompleteTextView languageField;
    public SwipeRefreshLayout refreshLayout;
    public SharedPreferences prefs;
    /**
     * Parallel lists: the spinner position i shows countryNames[i] and stands for countryCodes[i].
     */
    public ArrayList<String> countryCodes, countryNames;
    /**
     * Parallel to languageNames; a displayed name is mapped back to its code by shared index.
     */
    public String[] languageCodes = Constants.LANGUAGE_CODES;
    public String[] languageNames = Constants.LANGUAGE_NAMES;
    public boolean initialSetup;
    public Context context;
    /**
     * Receives onAction(null) when the dialog is closed from the toolbar or after a successful
     * save; it may be null.
     */
    public ActionCallback callback;

    public ProfileDialog(Context context, boolean setup, ActionCallback actionCallback) {
        super(context);
        this.context = context;
        this.initialSetup = setup;
        this.callback = actionCallback;

    }


    public final void syncProfile() {
        // The fetch outcome is ignored: whatever happens, the spinner stops, save is enabled and
        // the fields are refilled from OrgProfile.
        refreshLayout.setRefreshing(true);
        new OrgProfileFetchTask(context, new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                refreshLayout.setRefreshing(false);
                saveButton.setEnabled(true);
                populateFields();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_user_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null){
                    callback.onAction(null);
                }

                dismiss();
            }
        });
        prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // commit writes synchronously, so the opened flag is stored before any view setup runs.
        prefs.edit().putBoolean(Constants.KEY_PROFILE_DIALOG_OPENED, true).commit();

        // Get references to the views

        countrySpinner = (SearchableSpinner) findViewById(R.id.spinner_searchable_country);
        emailLayout = (TextInputLayout) findViewById(R.id.textField_user_email_id);
        orgLayout = (TextInputLayout) findViewById(R.id.textField_org_name);
        nameLayout = (TextInputLayout) findViewById(R.id.textField_user_name);
        languageLayout = (TextInputLayout) findViewById(R.id.textField_language);

        // The language field is a dropdown of the language names
        languageField = (AutoCompleteTextView) languageLayout.getEditText();
        // The dropdown shows names only; setupSaveButton turns the chosen text back into a code
        // through languageCodes.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, languageNames);
        languageField.setAdapter(adapter);


        nameField = nameLayout.getEditText();
        orgField = orgLayout.getEditText();
        emailField = emailLayout.getEditText();
        saveButton = (Button) findViewById(R.id.button_saveUserProfile);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);


        // Populate fields with existing values
        FirebaseUser account = FirebaseAuth.getInstance().getCurrentUser();
        // Gives immediate values from Firebase until populateFields replaces them with the
        // organisation profile.
        if (account != null) {
            String name = account.getDisplayName();
            nameField.setText(name);
            nameField.setSelection(nameField.length());
            emailField.setText(account.getEmail());
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncProfile();
            }
        });
        // Set up the country dropdown
        setupCountries();
        // Set up the save button
        setupSaveButton();

        // Starts the fetch, and the following populateFields shows the cached profile in the
        // meantime.
        syncProfile();
        populateFields();


    }

    // Helper method to find the index of a value in an array
    public final int indexOfValue(String[] array, String value) {

        // Falls back to index 0 for a null or missing value, so an unknown code selects the first
        // language, for example indexOfValue(languageCodes, null) returns 0.
        if (value == null) {
            return 0; // Return default selection if value is null
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return 0; // Return default selection if not found
    }

    // Helper method to find the index of a value in a list, ignoring case
    public final int indexOfValueIgnoreCase(ArrayList<String> array, String value) {

        if (value == null) {
            // A null country defaults to "IN", and the comparison ignores case, so "in" matches
            // "IN".
            value = "IN";
        }
        value = value.toUpperCase();
        for (int i = 0; i < array.size(); i++) {
            String val = array.get(i).toUpperCase();
            if (val.equals(value)) {
                return i;
            }
        }
        return 0; // Return default selection if not found
    }


    public final void populateFields() {
        OrgProfile profile = OrgProfile.getInstance(context);
        if (profile != null) {
            nameField.setText(profile.getDisplayName());
            orgField.setText(profile.getOrganization());
            countrySpinner.setSelection(indexOfValueIgnoreCase(countryCodes, profile.getCountry()));
            // A locale saved earlier in this dialog takes priority over the language stored in the
            // profile.
            String locale = prefs.getString("user_locale_code", null);
            if(locale == null) {
                languageField.setText(languageNames[indexOfValue(languageCodes, profile.getLanguage())], false);
            }else {
                languageField.setText(languageNames[indexOfValue(languageCodes, locale)], false);
            }
            // A blank profile name falls back to the Firebase user's display name.
            if(profile.getDisplayName() == null || profile.getDisplayName().length() < 1) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                nameField.setText(user.getDisplayName());
            }
            // Only owners may edit the organisation; the field is never re-enabled here.
            if (profile.getRole() != UserRole.OWNER) {
                orgField.setEnabled(false);
            }
        }
    }

    public final void updateDisplayName(String name){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {

            UserProfileChangeRequest userProfileChangeRequest = new UserProfileChangeRequest.Builder().setDisplayName(name).build();

            // The update request is sent without waiting for or checking its result.
            user.updateProfile(userProfileChangeRequest);
        }
    }

    // Helper method to set up the save button
    public final void setupSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name, then organisation (only for a known OWNER profile),
                // then country, then language, and the first failure shows a toast and stops the
                // save.
                String name = nameField.getText().toString().trim();

                OrgProfile orgProfile = OrgProfile.getInstance(context);
                if (name.equals("")) {
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_valid_name, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }

                String org = orgField.getText().toString().trim();
                if (orgProfile != null && orgProfile.getRole() == UserRole.OWNER && org.equals("")) {
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_valid_org, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                if (countrySpinner.getSelectedItem() == null) {
                    OmrEvaluatorUtils.showResToast(context, R.string.select_country, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                String language = languageField.getText().toString();
                if (language.trim().length() == 0) {
                    OmrEvaluatorUtils.showResToast(context, R.string.select_language, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                // An exact match of the displayed name is required; unmatched text maps to index
                // 0.
                int languageId = indexOfValue(languageNames, language);
                // The preferences are written before the upload, so they persist even when the
                // upload fails.
                prefs.edit().putString("user_country_code", countryCodes.get(countrySpinner.getSelectedItemPosition())).commit();
                prefs.edit().putString("user_locale_code", languageCodes[languageId]).commit();
                // Firebase gets the untrimmed text, while the DTO below uses the trimmed name.
                updateDisplayName(nameField.getText().toString());

                uploadProfile(new UserProfileDto(name, org, countryCodes.get(countrySpinner.getSelectedItemPosition()), languageCodes[languageId]));
            }
        });
    }

    // Helper method to set up the countries dropdown
    public final void setupCountries() {
        Locale[] locale = Locale.getAvailableLocales();
        countryCodes = new ArrayList<String>();
        countryNames = new ArrayList<String>();
        String country;
        for (Locale loc : locale) {
            country = loc.getCountry();
            // Skips locales without a country and keeps only the first locale per country code, so
            // the first display name found wins.
            if (country.length() > 0 && !countryCodes.contains(country)) {
                countryCodes.add(country);
                countryNames.add(loc.getDisplayCountry());
            }
        }
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, countryNames);

        countrySpinner.setAdapter(countryAdapter);
        // Preselects the saved country, or "IN" when none has been stored.
        countrySpinner.setSelection(indexOfValueIgnoreCase(countryCodes, prefs.getString("user_country_code", "IN")));
        countrySpinner.setTitle(context.getString(R.string.select_country));

    }


    public final void uploadProfile(UserProfileDto profile) {

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.msg_updating_profile));
        progressDialog.show();
        new UserProfileUpdateTask(profile, context, new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                // The progress dialog closes on success and on failure alike; on failure a toast
                // is shown and this dialog stays open.
                progressDialog.dismiss();
                if (success) {
                    // The profile is fetched again before closing, so the cached profile reflects
                    // the upload; the fetch outcome itself is not checked.
                    new OrgProfileFetchTask(context, new ResultCallback() {
                        @Override
                        public void onResult(boolean success, int code, Object result) {
                            if(callback!=null){
                                callback.onAction(null);
                            }
                            dialog.dismiss();
                            // BaseActivity applies the saved language when the screen is created again.
                            if (context instanceof Activity) ((Activity) context).recreate();
                        }
                    });



                } else {
                    OmrEvaluatorUtils.showResToast(context, R.string.msg_save_failed, R.drawable.ic_error, R.drawable.toast_red);
                }


            }
        });
    }


}
