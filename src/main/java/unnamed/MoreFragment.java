/*
 * Builds the account and options screen. onAttach stores the context, onCreateView inflates the
 * layout, looks up every row and gives each one a click listener, and onResume fills in the name,
 * email, organization, role and initials from OrgProfile and FirebaseAuth. The listeners start
 * activities, share a text message, open an app store page or a web page, or sign out. Sign-out
 * runs from a confirmation dialog into signOut2, which signs out of Google, then Firebase, clears
 * stored profile preferences, shows a toast and opens the login screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.LoginActivity;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.more.ContactUsActivity;
import com.alveto.omrevaluator.more.InstructionsActivity;
import com.alveto.omrevaluator.more.ProductAndServicesActivity;
import com.alveto.omrevaluator.more.SettingsActivity;
import com.alveto.omrevaluator.more.TeachersActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

public class MoreFragment extends Fragment {
    /**
     * Set in onAttach. Every listener and onResume read it, so they depend on the fragment having
     * been attached first.
     */
    public Context context;
    public LinearLayout helpLayout;
    public TextView initialText;
    public ImageButton editProfileButton;
    public LinearLayout layout_settings;
    public LinearLayout partnerLayout;
    public TextView userNameText;
    public TextView emailText;
    public TextView orgNameText;
    public TextView roleText;
    public LinearLayout teacherLayout;
    public LinearLayout shareLayout;
    public LinearLayout productLayout;
    public LinearLayout contactLayout;
    public LinearLayout signOutLayout;
    /**
     * Set in onCreateView. setupPartnerDashboard and setupStudentApp find their rows through it,
     * so they must run after inflation.
     */
    public View rootView;

    /**
     * Static forwarders to the instance actions; the sign-out completion callback reaches
     * openLogin through invokeOpenLogin.
     */
    public static void invokeSignOut(MoreFragment fragment) {
        fragment.signOut2();
    }

    public static void invokeOpenLogin(MoreFragment fragment) {
        fragment.openLogin();
    }

    public static void invokeShareApp(MoreFragment fragment) {
        fragment.shareApp();
    }

    /**
     * Only starts LoginActivity from the attached context; it does nothing to this fragment or its
     * activity.
     */
    public final void openLogin() {
        Intent intent = new Intent(this.context, LoginActivity.class);
        this.startActivity(intent);
    }

    /**
     * Each click builds a new ProfileDialog with the attached context and the flag true.
     */
    public final void setupEditProfile() {
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new ProfileDialog(context, true, new ActionCallback() {
                    @Override
                    public void onAction(Object object) {

                    }
                }).show();
            }
        });
    }

    public final void setupContactUs() {
        this.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent contactIntent = new Intent(context, ContactUsActivity.class);
                startActivity(contactIntent);
            }
        });
    }

    public final void setupHelp() {
        this.helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent helpIntent = new Intent(context, InstructionsActivity.class);
                startActivity(helpIntent);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_more, container, false);
        userNameText = rootView.findViewById(R.id.text_view_user_name);
        emailText = rootView.findViewById(R.id.text_view_user_emailId);
        orgNameText = rootView.findViewById(R.id.text_view_org_name);
        roleText = rootView.findViewById(R.id.text_view_user_role);
        initialText = rootView.findViewById(R.id.text_view_user_initial);
        editProfileButton = rootView.findViewById(R.id.imageButton_edit_profile);
        helpLayout = (LinearLayout) rootView.findViewById(R.id.layout_help);
        contactLayout = (LinearLayout) rootView.findViewById(R.id.layout_contact_us);
        layout_settings = (LinearLayout) rootView.findViewById(R.id.layout_settings);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.layout_share);
        teacherLayout = (LinearLayout) rootView.findViewById(R.id.layout_teacher);
        productLayout = (LinearLayout) rootView.findViewById(R.id.layout_product_and_services);
        this.signOutLayout = (LinearLayout) rootView.findViewById(R.id.layout_signout);
        this.partnerLayout = (LinearLayout) rootView.findViewById(R.id.layout_partner_dashboard);
        // The partner row is hidden and takes no space, though
        // setupPartnerDashboard still gives it a listener.
        this.partnerLayout.setVisibility(View.GONE);
        // The setup calls dereference the fields found above, so they must stay after the lookups.
        setupEditProfile();
        setupProductAndServices();
        setupSettings();
        setupHelp();
        setupContactUs();
        setupShare();
        setupSignOut();
        setupTeachers();
        setupStudentApp();
        setupPartnerDashboard();
        return rootView;
    }

    /**
     * Takes the first letter of each space-separated word, uppercases the result and keeps at most
     * two letters. Splitting on a single space leaves empty pieces for repeated spaces, and those
     * pieces are skipped. Example: "ada  king lovelace" gives "AKL", which is cut to "AK"; "ada"
     * gives "A"; null or "" gives "".
     */
    public String initials(String full) {
        if (full == null || full.isEmpty()) return "";

        // Split by space
        String[] parts = full.split(" ");

        StringBuilder initials = new StringBuilder();

        for (String p : parts) {
            if (!p.isEmpty()) {
                initials.append(p.charAt(0));
            }
        }

        String result = initials.toString().toUpperCase();
        return result.substring(0, Math.min(result.length(), 2));
    }


    @Override
    public void onResume() {
        super.onResume();
        // This refresh runs on every resume, so values changed in an activity started from here
        // are shown on return. When the profile is null, each view keeps its existing text.
        OrgProfile profile = OrgProfile.getInstance(this.context);
        if (profile != null) {
            String name = profile.getDisplayName();
            userNameText.setText(name);
            // The email is set only while a Firebase user is signed in.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                emailText.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
            }
            orgNameText.setText(profile.getOrganization());
            // OWNER shows "Admin", and every other role, including null, shows "Teacher".
            String userRole = "Teacher";
            if (profile.getRole() == UserRole.OWNER) {
                userRole = "Admin";
            }
            roleText.setText(userRole);
            // For a null or empty name, initialText is left unchanged rather than cleared.
            if (name != null && name.length() > 0) {
                initialText.setText(initials(name));
            }
        }
    }

    /**
     * Looks the row up again through rootView; it is the same view held in partnerLayout. A click
     * opens the page with an ACTION_VIEW intent.
     */
    public final void setupPartnerDashboard() {
        rootView.findViewById(R.id.layout_partner_dashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://partner.sheetscan.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });
    }

    public final void setupProductAndServices() {
        productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductAndServicesActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void setupSettings() {
        this.layout_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingsIntent = new Intent(context, SettingsActivity.class);
                startActivity(settingsIntent);
            }
        });
    }

    public final void setupShare() {
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
    }


    /**
     * The confirmation dialog gets the title, message, confirm-label and cancel-label string
     * resources, the value 0 and the logout icon. signOut2 runs only from the callback's onAction.
     */
    public final void setupSignOut() {
        this.signOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showDialog(context, new ActionCallback() {


                    public void onAction(Object obj) {
                        signOut2();
                    }
                }, R.string.sign_out, R.string.msg_sign_out, R.string.signout, R.string.cancel, 0, R.drawable.icon_logout);
            }
        });
    }

    public final void setupStudentApp() {
        this.rootView.findViewById(R.id.layout_student_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Store lookup and launch are left entirely to
                // OmrEvaluatorUtils.openStudentAppStore.
                OmrEvaluatorUtils.openStudentAppStore(context);
            }
        });
    }

    public final void setupTeachers() {
        teacherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TeachersActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a plain-text ACTION_SEND intent and wraps it in a chooser so the user picks the
     * target app. The "ShareApp" analytics event is logged only after startActivity returns. Any
     * exception ends the method quietly, and when startActivity throws, the event is not logged.
     */
    public final void shareApp() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "SheetScan OMR scanning application");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "SheetScan - OMR Answer Sheet scanning App\n\nWeb App https://sheetscan.example\n\nAndroid Teacher App\nhttps://play.google.com/store/apps/details?id=YOUR_TEACHER_APP_ID\n\nIOS Teacher App\nhttps://apps.apple.com/us/app/sheetscan/YOUR_TEACHER_IOS_APP_ID\n\nAndroid Student App\nhttps://play.google.com/store/apps/details?id=YOUR_STUDENT_APP_ID\n\nIOS Student App\nhttps://apps.apple.com/us/app/sheetscan/YOUR_STUDENT_IOS_APP_ID");
            startActivity(Intent.createChooser(shareIntent, "Share via"));
            FirebaseAnalytics.getInstance(this.context).logEvent("ShareApp", null);
        } catch (Exception e) {
        }
    }

    /**
     * With no Firebase user, the method goes straight to login and never creates a Google sign-in
     * client.
     */
    public final void signOut2() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            openLogin();
            return;
        }
        // The Google client is built with options that request the ID token for
        // default_web_client_id and the email, and signOut is called on it.
        Task<Void> signOutTask = GoogleSignIn.getClient(context,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()
        ).signOut();
        // addOnCompleteListener fires whether the Google sign-out task succeeded or failed, so the
        // steps below always run after it ends.
        signOutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(
                    Task<Void> task
            ) {
                FirebaseAuth.getInstance().signOut();
                // Storing null for a key makes SharedPreferences remove it. Each commit is a
                // separate synchronous write to "MyPref".
                SharedPreferences prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                prefs.edit().putString("user_country_code", null).commit();
                prefs.edit().putString("user_organization", null).commit();
                prefs.edit().putString("org_profile", null).commit();
                OmrEvaluatorUtils.showResToast(context, R.string.signout_successfull, R.drawable.ic_tick_white, R.drawable.toast_blue);
                // Reached through the static forwarder after the toast, so login opens only once
                // the local session data is cleared.
                invokeOpenLogin(MoreFragment.this);
            }
        });
    }
}
