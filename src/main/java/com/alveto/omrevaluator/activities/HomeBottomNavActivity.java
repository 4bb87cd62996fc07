/*
 * Hosts the main screen, where a bottom navigation bar swaps one of four fragments into the
 * displayFragment container. On creation it selects the exam tab, calls
 * PurchaseNavigator.openPurchaseScreen when hasActivePurchase returns false, starts SyncSerivice
 * and constructs a BillingManager.
 */
package com.alveto.omrevaluator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.Services.SyncSerivice;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import unnamed.AttendanceSessionsFragment;
import unnamed.BaseActivity;
import unnamed.BillingManager;
import unnamed.ClassListFragment;
import unnamed.ExamFragment;
import unnamed.MoreFragment;
import unnamed.OmrEvaluatorUtils;
import unnamed.PurchaseNavigator;

public class HomeBottomNavActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener {
    ExamFragment examFragment;
    AttendanceSessionsFragment attendanceFragment;
    ClassListFragment studentsFragment;
    MoreFragment moreFragment;
    BottomNavigationView bottomNavigationView;

    /**
     * The four fragments are created once per activity instance, so every tab switch reuses the
     * same fragment object instead of building a new one.
     */
    public HomeBottomNavActivity() {
        examFragment = new ExamFragment();
        attendanceFragment = new AttendanceSessionsFragment();
        studentsFragment = new ClassListFragment();
        moreFragment = new MoreFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_bottom_nav);

        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnItemSelectedListener(this);
        // This must come after setOnItemSelectedListener. Selecting nav_exam calls
        // onNavigationItemSelected, which places examFragment in the container as the first
        // visible tab.
        bottomNavigationView.setSelectedItemId(R.id.nav_exam);
        // The purchase check does not stop the flow. The sync service still starts below whether
        // or not the purchase screen opens.
        if (!OmrEvaluatorUtils.hasActivePurchase(this)) {
            PurchaseNavigator.openPurchaseScreen(getApplicationContext());
        }

        //  Start the sync service
        Intent syncService = new Intent(getApplicationContext(), SyncSerivice.class);
        startService(syncService);
        new BillingManager(getApplicationContext());


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each known id replaces the container's fragment and returns true, so the bar marks that
        // item selected. Any other id returns false and leaves the selection unchanged.
        switch (item.getItemId()) {
            case R.id.nav_exam:
                getSupportFragmentManager().beginTransaction().replace(R.id.displayFragment, examFragment).commit();
                return true;
            case R.id.nav_attendance:
                getSupportFragmentManager().beginTransaction().replace(R.id.displayFragment, attendanceFragment).commit();
                return true;
            case R.id.nav_students:
                getSupportFragmentManager().beginTransaction().replace(R.id.displayFragment, studentsFragment).commit();
                return true;
            case R.id.nav_more:
                getSupportFragmentManager().beginTransaction().replace(R.id.displayFragment, moreFragment).commit();
                return true;
        }
        return false;
    }
}
