/*
 * Exchanges a user profile with a server over HTTP and mirrors the returned counters into local
 * preferences. The constructor stores its arguments, opens the preferences and immediately queues
 * a POST through fetchProfile. The request body, built in getBody, carries the encrypted
 * encryptionKey and an encrypted account snapshot from buildEncryptedAccount. The response's
 * userData is decrypted with encryptionKey and written back to the same preference keys the
 * snapshot reads. Every path ends in notifyResult, with "Success" or null.
 */
package unnamed;

import com.google.firebase.auth.FirebaseUser;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;

import com.google.gson.Gson;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.serializable.UserAccount;
import com.alveto.omrevaluator.serializable.UserProfile;
import com.google.firebase.auth.FirebaseAuth;

public class UserProfileSync {
    /**
     * Acts as the password that encrypts the outgoing account and decrypts the returned userData,
     * and is itself sent in encrypted form.
     */
    public String encryptionKey;
    public Context context;
    public String profileUrl = "https://" + OmrEvaluatorUtils.getServerHost() + ":8759/userDataProfile";
    public RequestQueue requestQueue;
    public SharedPreferences prefs;
    public ActionCallback callback;
    /**
     * Stays 0 until getBody reads the installed package's versionCode.
     */
    public int versionCode = 0;

    public UserProfileSync(Context context, RequestQueue requestQueue, ActionCallback actionCallback, String encryptionKey) {
        this.requestQueue = requestQueue;
        this.callback = actionCallback;
        this.encryptionKey = encryptionKey;
        this.context = context;
        prefs = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Must come after the assignments above, because the request body and the response
        // handlers read context, prefs, encryptionKey and callback.
        fetchProfile();
    }

    public final void notifyResult(Object obj) {
        if (callback != null) {
            callback.onAction(obj);
        }
    }

    /**
     * Returns null when no Firebase user is signed in or when any step throws. Missing int
     * counters default to 0 and missing strings to "", except fcmId, which defaults to " "; the
     * country code is upper-cased. The account JSON is encrypted with key as the password, and key
     * is also stored inside it.
     */
    public final String buildEncryptedAccount(String key) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        try {
            String encryptString = CryptoUtil.encryptString(user.getEmail(), "emailKey");
            String displayName = user.getDisplayName();
            return CryptoUtil.encryptString(new Gson().toJson(new UserAccount(encryptString, this.prefs.getInt("count_saveScan", 0), this.prefs.getInt("count_cancelScan", 0), this.prefs.getInt("count_email", 0), this.prefs.getInt("count_sms", 0), OmrEvaluatorUtils.getCurrentMinutes(), this.prefs.getInt("count_saveImportScan", 0), this.prefs.getInt("count_errorImportScan", 0), this.prefs.getString("user_country_code", "").toUpperCase(), displayName, Build.VERSION.RELEASE, "" + OmrEvaluatorUtils.getVersionCode(), this.prefs.getString("fcmId", " "), key, this.prefs.getString("user_city", ""), this.prefs.getString("user_organization", ""))), key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void fetchProfile() {
        // Method 1 is Request.Method.POST in Volley.
        Request request = new StringRequest(1, this.profileUrl, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                try {
                    UserProfile userProfile = (UserProfile) new Gson().fromJson(response, UserProfile.class);
                    // A profile without userData leaves the preferences untouched and still
                    // reports "Success".
                    if (userProfile.getUserData() != null) {
                        // decryptString returns "" when userData fails its checks, and Gson parses
                        // empty input to null, so the null check below skips the writes. Other
                        // parse or decrypt failures land in the catch and report null.
                        UserAccount userAccount = (UserAccount) new Gson().fromJson(CryptoUtil.decryptString(userProfile.getUserData(), UserProfileSync.this.encryptionKey), UserAccount.class);
                        if (userAccount != null) {
                            // These are the same keys buildEncryptedAccount reads, so the next
                            // request sends these values back.
                            UserProfileSync.this.prefs.edit().putInt("count_saveScan", userAccount.getScanSave()).commit();
                            UserProfileSync.this.prefs.edit().putInt("count_cancelScan", userAccount.getScanCancel()).commit();
                            UserProfileSync.this.prefs.edit().putInt("count_email", userAccount.getEmailSent()).commit();
                            UserProfileSync.this.prefs.edit().putInt("count_sms", userAccount.getSmsSent()).commit();
                            UserProfileSync.this.prefs.edit().putInt("count_saveImportScan", userAccount.getImageScan()).commit();
                            UserProfileSync.this.prefs.edit().putInt("count_errorImportScan", userAccount.getImageScanError()).commit();
                            UserProfileSync.this.prefs.edit().putString("user_country_code", userAccount.getCountry()).commit();
                            UserProfileSync.this.prefs.edit().putString("user_city", userAccount.getCity()).commit();
                            UserProfileSync.this.prefs.edit().putString("user_organization", userAccount.getOrganization()).commit();
                        }
                    }
                    UserProfileSync.this.notifyResult("Success");
                } catch (Exception e) {
                    e.printStackTrace();
                    UserProfileSync.this.notifyResult(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors, HTTP error statuses and the timeout all report null.
                UserProfileSync.this.notifyResult(null);
            }
        }) {
            @Override
            public byte[] getBody() {
                // Volley calls this when it sends the request, so the body is built at that point.
                // The account part is null when buildEncryptedAccount fails, and any other
                // exception returns a null body.
                try {
                    PackageInfo packageInfo = UserProfileSync.this.context.getPackageManager().getPackageInfo(UserProfileSync.this.context.getPackageName(), 0);
                    UserProfileSync.this.versionCode = packageInfo.versionCode;
                    UserProfile userProfile = new UserProfile(CryptoUtil.encryptString(UserProfileSync.this.encryptionKey, "phoneKey"), null, UserProfileSync.this.buildEncryptedAccount(UserProfileSync.this.encryptionKey), null);
                    Gson jsonMapper = new Gson();
                    return jsonMapper.toJson(userProfile).getBytes("UTF-8");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Sets a 40-second timeout, zero retries and a backoff multiplier of 1.0, so the request
        // is tried only once.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 1.0f));
        this.requestQueue.add(request);
    }
}
