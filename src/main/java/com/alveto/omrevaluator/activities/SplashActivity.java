package com.alveto.omrevaluator.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.ActionCallback;
import unnamed.AnalyticsLogger;
import unnamed.BaseActivity;
import unnamed.ConnectionChecker;
import unnamed.Constants;
import unnamed.CryptoUtil;
import unnamed.ScanCounter;

/**
 * @Description This activity shows the splash screen of the application
 */
public class SplashActivity extends BaseActivity {

    FirebaseAnalytics analytics;
    /**
     * Created with the activity on the main thread, so navigation posted to it runs on the main
     * thread.
     */
    Handler handler = new Handler();
    Runnable goToNextScreen;
    SplashActivity activity = this;

    // Set from the BLOCK_NO_SYNC intent extra
    private boolean blockNoSync = false;
    // Version code of the application
    private int versionCode = 999;
    SharedPreferences sharedPreferences;

    // Device identifier used as key to decrypt the stored date
    private String omrUniqueId = "";

    /**
     * Suffix added to the analytics event names. This class never changes it.
     */
    String eventExtra = "";

    private SimpleDateFormat dateFormat;
    ActionCallback actionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        ScanCounter.loadCounts(this);
        // Get intent for this activity
        Intent intent = getIntent();
        // Read the BLOCK_NO_SYNC flag from the intent
        blockNoSync = intent.getBooleanExtra("BLOCK_NO_SYNC", false);

        // Instantiate the Firebase Analytics
        analytics = FirebaseAnalytics.getInstance(this);

        // If user opens the app for the first time, open onboarding activity
        if (sharedPreferences.getBoolean("first_time_user", true)) {
            // A missing flag counts as a first run, because the default passed is true.
            Intent onboard = new Intent(activity, OnBoardActivity.class);
            startActivity(onboard);
            finish();
        }

        // Runnable to go to the next activity
        goToNextScreen = new Runnable() {
            @Override
            public void run() {

                //If the user is already singed in, go to HomeBottomNavActivity
                //If the user is not singed in, open Login Screen
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                Intent nextIntent;
                if (firebaseAuth.getCurrentUser() != null) {
                    nextIntent = new Intent(getApplicationContext(), HomeBottomNavActivity.class);
                } else {
                    nextIntent = new Intent(getApplicationContext(), LoginActivity.class);
                }
                startActivity(nextIntent);
                finish();
            }
        };

        // Create the date format and read the device identifier
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The same identifier must be used here as when the stored date was encrypted.
        omrUniqueId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The stored date is kept under a key that includes the version code, so a date saved
            // under a different version code is not read.
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Set up ActionCallback object
        actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object object) {

                //If the app doesn't have minimum required version, show update dialog
                if (!hasMinimumVersion()) {
                    showUpdateDialog(true);
                } else {

                    //If the stored date is older than 20 days,
                    if (!isWithinDays(20, sharedPreferences, versionCode, omrUniqueId)) {
                        //If blocking is requested, show a connection error dialogue
                        if (blockNoSync) {
                            FirebaseAnalytics.getInstance(activity).logEvent("CONNECTION_ERROR" + eventExtra, null);
                            showConnectionErrorDialog();
                            // Stops navigation. Retry runs the check again, and this callback
                            // fires again with its result.
                            return;
                        }
                    }
                    FirebaseAnalytics.getInstance(activity).logEvent("CONNECTION_SUCCESS" + eventExtra, null);
                    //Go to the next activity
                    handler.post(goToNextScreen);
                }
            }
        };

        // For android 9 and above, increase the cursor window size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
                field.setAccessible(true);
                field.set(null, 20 * 1024 * 1024); //the 20MB is the new size
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is called every time the activity is resumed
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the checks repeat after returning from the Play Store or from
        // another screen.
        checkVersionThenContinue();
    }

    /**
     * Check version of the app and continue accordingly
     */
    private void checkVersionThenContinue() {
        if (!hasMinimumVersion()) {
            showUpdateDialog(true);
        } else {
            checkAccessThenNavigate();
        }
    }

    /**
     * Check the access of the app and navigate to the next screen accordingly
     */
    private void checkAccessThenNavigate() {

        //If the stored date is within 10 days, go to next screen
        //Otherwise, run the connection check
        if (isWithinDays(10, sharedPreferences, versionCode, omrUniqueId)) {
            // Posted rather than run directly, so navigation happens after the current call
            // returns.
            handler.post(goToNextScreen);
        } else {
            runConnectionCheck();
        }
    }

    /**
     * Run a check of the current connection state
     */
    private void runConnectionCheck() {
        // The instance is not kept. Its result arrives through actionCallback.
        new ConnectionChecker(this, actionCallback, omrUniqueId);
    }

    /**
     * Checks whether the stored date plus the given days has not yet passed
     *
     * @param days              Number of days added to the stored date
     * @param sharedPreferences Preferences holding the encrypted date
     * @param versionCode       version of the scanning App
     * @param omrUniqueId       ID unique to the device
     * @return Whether the current date is not after the stored date plus the given days
     */
    private boolean isWithinDays(int days, SharedPreferences sharedPreferences, int versionCode, String omrUniqueId) {
        // Any failure returns false, whether the value is missing, decryption fails or the date
        // cannot be parsed. The date is then treated as expired and a connection check follows.
        try {
            // Get the encrypted date string stored for this version
            String dateStr = sharedPreferences.getString(Constants.DATE_KEY_PREFIX + versionCode, "");
            // Decrypt date string using ID of the device
            String decryptDate = CryptoUtil.decryptString(dateStr, omrUniqueId);
            // Convert date string to java object
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date previousDate = sdf.parse(decryptDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(previousDate);
            // Adding to DAY_OF_MONTH rolls over into the next month or year as needed.
            cal.add(Calendar.DAY_OF_MONTH, days);
            Date postDate = cal.getTime();
            Date currentDate = new Date(); // Current Date
            // If current date is after expiry date, App cannot be used
            // Otherwise, App can be used
            return !currentDate.after(postDate);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Checks whether the scanning App has minimum required version
     *
     * @return Whether the scanning App has minimum required version
     */
    private boolean hasMinimumVersion() {
        try {
            // A missing minimum defaults to 0, so any version passes until a minimum is stored. If
            // reading the value throws, false is returned and the update dialog is shown.
            int minVersion = sharedPreferences.getInt(Constants.MIN_VERSION_KEY, 0);
            return (versionCode >= minVersion);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Show a connection error dialog with a Retry button for user to check the connection
     */
    private void showConnectionErrorDialog() {
        // Setup the alert builder
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        builder.setTitle(R.string.msg_invalid_session)
                .setMessage(R.string.msg_internet_connection_error)
                .setCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        runConnectionCheck();
                        dialog.dismiss();
                    }
                });
        builder.create();
        // Show the alert dialog
        builder.show();
    }

    /**
     * Show a dialog prompting the user to update the App when a new version of the App is available
     *
     * @param mandatoryUpdate Whether the update is mandatory (dialog cannot be cancelled)
     */
    private void showUpdateDialog(boolean mandatoryUpdate) {
        int latestVersion = sharedPreferences.getInt(Constants.LATEST_VERSION_KEY, 0);
        // Setup the alert builder
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        // Add a custom view
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_version_update, null);
        builder.setView(customView);
        builder.setTitle(R.string.new_version_available);
        // With mandatoryUpdate true, Back and outside taps cannot close the dialog, only its
        // buttons.
        builder.setCancelable(!mandatoryUpdate);
        final AlertDialog dialog = builder.create();
        Button button = customView.findViewById(R.id.button_updateVersion);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
                dialog.dismiss();
            }
        });
        button = customView.findViewById(R.id.button_updateLater);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnalytics.getInstance(activity).logEvent("UpdateLater", null);
                handler.post(goToNextScreen);
                dialog.dismiss();
            }
        });
        // "Later" is hidden whenever the stored latest version is above the installed one.
        // INVISIBLE keeps its space in the layout.
        if (latestVersion > versionCode) {
            button.setVisibility(View.INVISIBLE);
        }

        // Show the alert dialog
        dialog.show();
    }

    /**
     * Open Play Store and go to the page of the scanning App
     */
    private void openPlayStore() {
        final String appPackageName = getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of this app's back stack. NEW_DOCUMENT with MULTIPLE_TASK
        // opens the store in a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
            AnalyticsLogger.logEvent(analytics, "APP_UPDATE_NOW", omrUniqueId, "update_now");
        } catch (ActivityNotFoundException e) {
            // Falls back to the web page when no app handles the market: scheme. The update
            // analytics event is logged only when the first intent starts.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
