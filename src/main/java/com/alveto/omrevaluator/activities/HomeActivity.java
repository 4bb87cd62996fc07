/*
 * Hosts the main screen, where a drawer menu switches among exam, student, teacher and help
 * fragments in one container and also opens settings, products, sharing and sign-out. A drawer
 * selection sets the static selectedNavIndex and currentTitle. updateNavCheckedItem and
 * replaceFragment then read those values to tick the menu item, set the bar title and post a
 * fragment transaction tagged with the title. The drawer header follows the Firebase user through
 * a listener that onStart and onStop hand to firebaseAuth. Back presses return to the Exams
 * section before leaving the activity.
 */
package com.alveto.omrevaluator.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.Services.SyncSerivice;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import unnamed.AnalyticsHelper;
import unnamed.AppInitializer;
import unnamed.AppUtils;
import unnamed.ConfirmCallback;
import unnamed.HelpFragment;
import unnamed.StartupHelper;
import unnamed.StudentsFragment;
import unnamed.TeachersFragment;
import unnamed.UserInfo;
import unnamed.ExamsFragment;

public class HomeActivity extends AppCompatActivity {

    /**
     * Static, so the chosen section outlives activity recreation. It is also the switch key in
     * getCurrentFragment and the menu position in updateNavCheckedItem, so the values 0, 1, 2 and
     * 4 must line up with both.
     */
    public static int selectedNavIndex;
    /**
     * Doubles as the bar title and as the fragment tag that replaceFragment checks, so each
     * section's title must stay distinct.
     */
    public static String currentTitle = "Exams";
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public StartupHelper startupHelper;
    public Handler handler;
    public ExamsFragment examsFragment;
    public StudentsFragment studentsFragment;
    public TeachersFragment teachersFragment;
    public HelpFragment helpFragment;
    public FirebaseAuth firebaseAuth;
    public FirebaseAuth.a firebaseAuthListener;
    public Toolbar toolbar;
    public HomeActivity activity = this;
    /**
     * Read by onBackPressed: when false, back leaves the activity even from a section other than
     * Exams. Each drawer selection sets it to true.
     */
    public boolean homeOnBack = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AnalyticsHelper.init(activity);
        firebaseAuth = FirebaseAuth.getInstance();
        // Whenever this callback runs, the drawer header is rebuilt from the current Firebase
        // user.
        firebaseAuthListener = new FirebaseAuth.a() {
            @Override
            public void a(FirebaseAuth firebaseAuth) {
                updateNavHeader();
            }
        };
        startupHelper = new StartupHelper();

        // All four fragments are created up front, and getCurrentFragment always hands back one of
        // these instances rather than a new one.
        examsFragment = new ExamsFragment();
        studentsFragment = new StudentsFragment();
        teachersFragment = new TeachersFragment();
        helpFragment = new HelpFragment();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        o(toolbar);

        // Must exist before replaceFragment below, which posts its transaction through this
        // handler.
        handler = new Handler();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);


        // Only a fresh launch resets the section. On recreation the static values keep the last
        // choice, so Students stays selected across a rotation.
        if (savedInstanceState == null) {
            selectedNavIndex = 0;
            currentTitle = "Exams";
        }
        setupNavigation();
        replaceFragment();
        // The subscription result is only logged on success, and a failure does not affect the
        // rest of startup.
        FirebaseMessaging.f().w("Release_Notification").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("NotificationTag", "subscribed to topic Release_Notification");
                }
            }
        });
        AppInitializer.init(activity);
        // The sync service is started on every onCreate, including recreations.
        Intent serviceIntent = new Intent(getApplicationContext(), SyncSerivice.class);
        startService(serviceIntent);
    }

    public final Fragment getCurrentFragment() {
        // Index 3 and any other unmapped value fall back to the exams fragment, so
        // selectedNavIndex 3 returns examsFragment.
        switch (selectedNavIndex) {
            case 0:
                return examsFragment;
            case 1:
                return studentsFragment;
            case 2:
                return teachersFragment;
            case 4:
                return helpFragment;
        }
        return examsFragment;
    }

    public final void openLogin() {
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(loginIntent);
        // Finishing here keeps the home screen out of the back stack once login opens.
        activity.finish();
    }


    public final void openProductsAndServices() {
        Intent productAndServicesActivity = new Intent(getApplicationContext(), ProductAndServicesActivity.class);
        startActivity(productAndServicesActivity);

    }

    public final void openScanSettings() {
        Intent scanSettingsIntent = new Intent(getApplicationContext(), ScanSettingsActivity.class);
        startActivity(scanSettingsIntent);
    }

    public final void replaceFragment() {
        updateActionBarTitle();
        // currentTitle is both the key passed here and the tag given to the transaction below.
        // When this returns a fragment, only drawerLayout.h() runs and no new transaction is
        // posted.
        Fragment ft = getSupportFragmentManager().j0(currentTitle);

        if (ft != null) {
            drawerLayout.h();
            return;
        }
        // Posting the swap through the handler runs it after the current callback, such as the
        // drawer item click, has returned.
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getCurrentFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .m();
                fragmentTransaction.q(
                        android.R.anim.fade_in, android.R.anim.fade_out);

                fragmentTransaction.p(R.id.frameLayout_container, fragment, currentTitle);
                fragmentTransaction.h();
            }
        };
        handler.post(pendingRunnable);
        drawerLayout.h();
        // Asks for the options menu to be rebuilt for the newly chosen section.
        invalidateOptionsMenu();
    }

    public final void updateNavCheckedItem() {
        // Every item is cleared first so at most one stays checked. getItem(selectedNavIndex) then
        // depends on the index matching the item's position in the menu.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
        navigationView.getMenu().getItem(selectedNavIndex).setChecked(true);
    }

    public final void updateNavHeader() {
        View headerLayout = navigationView.getHeaderView(0);
        TextView navUsername = (TextView) headerLayout.findViewById(R.id.textview_userName_navHeader);
        TextView navUserEmail = (TextView) headerLayout.findViewById(R.id.textView_user_emailId_navHeader);
        ImageButton imageButtonEditUser = (ImageButton) navigationView.getHeaderView(0).findViewById(R.id.imageButton_editUserProfile);
        UserInfo user = FirebaseAuth.getInstance().f();
        if (user != null) { // Logged in
            imageButtonEditUser.setVisibility(View.VISIBLE);
            navUsername.setText(user.getDisplayName());
            navUserEmail.setText(user.getEmail());
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle(R.string.nav_signout);
        } else { // Not logged in
            imageButtonEditUser.setVisibility(View.GONE);

            navUserEmail.setText("");
            navUsername.setText(R.string.app_name);
            navigationView.getMenu().findItem(R.id.nav_logout).setTitle(R.string.nav_signin);
        }
        // Setting the listener on each call replaces the previous one, so repeated auth changes
        // leave a single handler. The button is GONE while signed out, so it only responds for a
        // signed-in user.
        imageButtonEditUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.h();
                Intent userProfileIntent = new Intent(activity, UserProfileActivity.class);
                userProfileIntent.putExtra("EDIT_PROFILE", true);
                startActivity(userProfileIntent);
            }
        });
    }

    public final void updateActionBarTitle() {
        // When g() returns null, the title is left unchanged.
        if (g() != null) g().x(currentTitle);
    }

    public final void setupNavigation() {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                selectedNavIndex = 0;
                                currentTitle = "Exams";
                                break;
                            case R.id.nav_student:
                                selectedNavIndex = 1;
                                currentTitle = "Students";
                                break;
                            case R.id.nav_teacher:
                                selectedNavIndex = 2;
                                currentTitle = "Teachers";
                                break;
                            // Settings, products, share and logout leave selectedNavIndex and
                            // currentTitle unchanged. The calls after the switch therefore re-tick
                            // and re-check the section already showing.
                            case R.id.nav_settings:
                                openScanSettings();
                                break;
                            case R.id.nav_product_and_services:
                                openProductsAndServices();
                                break;
                            case R.id.nav_share:
                                shareApp();
                                break;
                            case R.id.nav_logout:
                                // Sign-out runs only if the dialog is confirmed, and closing it
                                // leaves the user signed in.
                                AppUtils.showConfirmDialog(activity, new ConfirmCallback() {
                                    @Override
                                    public void onConfirm(Object obj) {
                                        signOut2();
                                    }
                                }, R.string.title_sign_out, "Sign out will delete all non sync exam data from the app", R.string.nav_signout, R.string.btn_close, true);
                                break;
                            case R.id.nav_help:
                                selectedNavIndex = 4;
                                currentTitle = "Help";
                                break;
                            default:
                                selectedNavIndex = 0;
                                break;
                        }
                        homeOnBack = true;
                        updateNavCheckedItem();

                        replaceFragment();
                        return true;
                    }
                });

        final ActionBarDrawerToggle actionBarDrawerToggle =
                new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer,
                        R.string.closeDrawer) {
                    @Override
                    public void a(View drawerView) {
                        super.a(drawerView);
                    }

                    @Override
                    public void b(View drawerView) {
                        super.b(drawerView);
                    }
                };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.i();
        // Ticks the item for the section that onCreate restored or reset.
        updateNavCheckedItem();
    }

    public final void shareApp() {
        try {
            // The shared text joins a store link built from this app's package name with a video
            // link.
            String link = "http://play.google.com/store/apps/details?id="
                    + activity.getPackageName() + "\n\nvideo link : \nhttps://www.youtube.com/watch?v=pW9heQVDksI";
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareSub = "OMR Evaluator";
            sharingIntent
                    .putExtra(Intent.EXTRA_SUBJECT, shareSub);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
            // The share event is logged only if the chooser launched without throwing. Any
            // exception in this block is caught and ignored, so the drawer callback still returns
            // normally.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            firebaseAnalytics.a("ShareApp", null);
        } catch (Exception e) {

        }
    }

    public final void signOut2() {
        // With no Firebase user there is nothing to clear, so control goes straight to login.
        if (FirebaseAuth.getInstance().f() == null) { // Already not signed in
            openLogin();
            return;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // The Google sign-out is not awaited: its listener is empty, and the steps below run at
        // once.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
        firebaseAuth.n();
        // Putting null through putString removes each key. Each commit writes synchronously, so
        // the values are gone before login opens.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "MyPref", 0);
        prefs.edit().putString("user_country", null).commit();
        prefs.edit().putString("user_city", null).commit();
        prefs.edit().putString("user_organization", null).commit();
        prefs.edit().putString("org_profile", null).commit();

        AppUtils.showToast(activity, R.string.msg_signout_success, R.drawable.ic_tick_white, R.drawable.toast_blue);
        openLogin();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same firebaseAuthListener instance goes to d here and to i in onStop.
        firebaseAuth.d(firebaseAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        firebaseAuth.i(firebaseAuthListener);
    }

    @Override
    public void onBackPressed() {
        // Three cases are checked in order. If C for the start edge is true, only h runs. On
        // Exams, or with homeOnBack false, the default back handling runs. Otherwise the screen
        // returns to Exams, so back from Students shows Exams and a second back leaves.
        if (drawerLayout.C(GravityCompat.START)) {
            drawerLayout.h();
        } else if (!homeOnBack || selectedNavIndex == 0) {
            super.onBackPressed();
        } else {
            selectedNavIndex = 0;
            currentTitle = "Exams";
            updateNavCheckedItem();
            replaceFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
       if( grantResults != null && grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
           if(grantResults[0] == PackageManager.PERMISSION_DENIED){

           }
       }
    }

}
