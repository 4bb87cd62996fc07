/*
 * Static app helpers, most of them built on the private SharedPreferences file "MyPref": sync
 * timestamps, encrypted purchase and sync data, and queues of pending exam and report actions kept
 * as Gson JSON. Exam actions flow as follows: updateExamPendingActions appends them to the stored
 * queue, sendExamActions sends the merged queue, and on success removeSentActions deletes the
 * matching entries again. Encrypted entries are decoded with CryptoUtil and then Gson; the
 * purchase account uses the Firebase user's uid as the key. The rest covers custom toasts, store
 * and share intents, date checks, JSON number lists and fixed server settings.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.SyncClients.DeleteSyncExams;
import com.alveto.omrevaluator.clients.SyncClients.Models.ExamAction;
import com.alveto.omrevaluator.clients.SyncClients.Models.ExamsPendingActionFile;
import com.alveto.omrevaluator.clients.SyncClients.Models.ReportPendingActionFile;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.serializable.SerialData;
import com.google.firebase.auth.FirebaseAuth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class OmrEvaluatorUtils {
    /**
     * Parses JSON array text into strings. On a JSON error it logs and returns the items read
     * before the error, or an empty list when the text is not an array.
     */
    public static ArrayList<String> parseStringList(String str) {
        ArrayList arrayList = new ArrayList();
        try {
            JSONArray jSONArray = new JSONArray(str);
            for (int i = 0; i < jSONArray.length(); i++) {
                arrayList.add(jSONArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Last student sync time in MyPref, or 0 when it has never been set.
     */
    public static long getSyncStudentsTime(Context context) {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getLong("SYNC_STUDENTS", 0L);
    }

    /**
     * Restores the scoring state for paper paperIndex from three encrypted entries. realPass
     * decrypts the key entry, whose plain text is then the key for the values entry; the eval
     * entry is decrypted with realPass directly. Any exception, such as a missing entry or a wrong
     * password, gives false.
     */
    public static boolean restoreSyncData(SharedPreferences sharedPreferences, String realPass, int paperIndex) {
        String serialEval = sharedPreferences.getString(Constants.SYNC_EVAL + paperIndex, "");
        String serialValue = sharedPreferences.getString(Constants.SYNC_VALUES + paperIndex, "");
        String tempPass = sharedPreferences.getString(Constants.SYNC_POST + paperIndex, "");
        Gson jsonMapper = new Gson();
        try {
            String realValuePass = CryptoUtil.decryptString(tempPass, realPass);
            // Convert json to object
            String decryptedValueData = CryptoUtil.decryptString(serialValue, realValuePass);
            SerialData pushDataValue = (SerialData) jsonMapper.fromJson(decryptedValueData, SerialData.class);
            String decryptedEvalData = CryptoUtil.decryptString(serialEval, realPass);
            SerialData pushData = (SerialData) jsonMapper.fromJson(decryptedEvalData, SerialData.class);
            // Decryption and JSON parsing both run before these setters, so an exception in either
            // leaves ScoreState untouched. The eval data supplies weights and score; the values
            // data supplies values and index.
            ScoreState.setWeights(pushData.getStream());
            ScoreState.setValues(pushDataValue.getStream());
            ScoreState.setScore(pushData.getId());
            ScoreState.setIndex(pushDataValue.getId());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shares msg as plain text with the messaging app named by the package, and turns phone into a
     * chat id by appending a fixed suffix. Any failure, such as the app not being installed, shows
     * a red error toast instead.
     */
    public static void shareViaWhatsApp(Activity activity, String phone, String msg) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            intent.putExtra("jid", phone + "@s.whatsapp.net");
            activity.startActivity(intent);
        }
        catch (Exception e) {
            showResToast((Context) activity, R.string.whatsapp_not_found, R.drawable.ic_error, R.drawable.toast_red);
        }
    }

    public static void showResToast(Context context, int messageRes, int icon, int backgroundId) {
        // Duration 1 equals Toast.LENGTH_LONG, so this shows for as long as showTextToast.
        showResToastWithDuration(context, messageRes, icon, backgroundId, 1);
    }

    public static void showResToastWithDuration(Context context, int messageRes, int icon, int backgroundId, int duration) {
        showCustomToast(context, context.getString(messageRes), icon, backgroundId, duration);
    }

    public static void showTextToast(Context context, String message, int icon, int backgroundId) {
        showCustomToast(context, message, icon, backgroundId, Toast.LENGTH_LONG);
    }

    /**
     * Builds a toast from R.layout.toast_layout. The background resource also chooses the tint:
     * the red toast background gets red text and icon, and any other background gets the primary
     * color.
     */
    public static void showCustomToast(Context context, String message, int icon, int backgroundId, int duration) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        ImageView image = (ImageView) layout.findViewById(R.id.image_toast);
        TextView text = (TextView) layout.findViewById(R.id.textView_toast);
        text.setText(message);
        image.setImageResource(icon);
        layout.setBackground(ContextCompat.getDrawable(context, backgroundId));
        if (backgroundId == R.drawable.toast_red) {
            text.setTextColor(context.getColor(R.color.colorRed_400));
            image.setColorFilter(context.getColor(R.color.colorRed_400));
        } else {
            text.setTextColor(context.getColor(R.color.colorPrimary_400));
            image.setColorFilter(context.getColor(R.color.colorPrimary_400));
        }
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Uses commit, so the write finishes before the method returns.
     */
    public static void setAttendanceSyncTime(Context context, long currentTime) {
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putLong("SYNC_ATTENDANCE_SESSIONS", currentTime).commit();
    }

    /**
     * A null list clears the stored exam queue and returns null. Otherwise the actions are
     * appended to what is already queued, with no duplicate check, and the merged queue is written
     * back and returned. For example, queued [A] plus given [A, B] becomes [A, A, B].
     */
    public static ExamsPendingActionFile updateExamPendingActions(Context context, ArrayList examPendingActions) {
        if(examPendingActions == null) {
            context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("SYNC_EXAMS_ACTIONS", null).commit();
            return null;
        }
        ExamsPendingActionFile examsPendingActionFile = loadExamPendingActionFile(context);
        if(examsPendingActionFile == null) {
            examsPendingActionFile = new ExamsPendingActionFile();
        }
        examsPendingActionFile.getExamPendingActions().addAll(examPendingActions);
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("SYNC_EXAMS_ACTIONS", new Gson().toJson(examsPendingActionFile)).commit();
        return examsPendingActionFile;
    }

    /**
     * Saved with a synchronous commit, and read back by getExamsSyncTime.
     */
    public static void setExamsSyncTime(Context context, long currentTime) {
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putLong("SYNC_EXAMS", currentTime).commit();
    }

    /**
     * Works the same as updateExamPendingActions, but on the report queue under
     * "SYNC_REPORTS_ACTIONS".
     */
    public static ReportPendingActionFile updateReportPendingActions(Context context, ArrayList reportPendingActions) {
        if(reportPendingActions == null) {
            context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("SYNC_REPORTS_ACTIONS", null).commit();
            return null;
        }
        ReportPendingActionFile reportPendingActionFile = loadReportPendingActionFile(context);
        if(reportPendingActionFile == null) {
            reportPendingActionFile = new ReportPendingActionFile();
        }
        reportPendingActionFile.getReportPendingActions().addAll(reportPendingActions);
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("SYNC_REPORTS_ACTIONS", new Gson().toJson(reportPendingActionFile)).commit();
        return reportPendingActionFile;
    }

    /**
     * Saved with a synchronous commit, and read back by getSyncStudentsTime.
     */
    public static void setStudentsSyncTime(Context context, long currentTime) {
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putLong("SYNC_STUDENTS", currentTime).commit();

    }

    /**
     * An active purchase always allows use. Without one, use is allowed while totalScan is under
     * 200 and monthScan under 100, and otherwise only while monthScan is under 50. For example,
     * totalScan 250 with monthScan 40 fails the first test but passes the second.
     */
    public static boolean canUseApp(Context context) {
        if(hasActivePurchase(context)) {
            return true;
        }else {
            if(ScanCounter.totalScan < 200 && ScanCounter.monthScan < 100) {
                return true;
            }else {
                return ScanCounter.monthScan < 50;
            }
        }
    }

    /**
     * Compares the signed-in email with the last one saved. If a different email was saved before,
     * all local exams are deleted; a first sign-in, with nothing saved, deletes nothing. The
     * current email is then saved for the next check.
     */
    public static void handleLoginChange(Context context) {
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        String lastLoggedInEmail = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("LAST_LOGGED_IN", null);
        if( (lastLoggedInEmail != null) && !lastLoggedInEmail.equals(email) ) {
            ExamDeleter.deleteAllExams(context);
        }
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("LAST_LOGGED_IN", email).commit();
    }

    /**
     * Decrypts the stored account with the signed-in user's uid as the key. The purchase is active
     * when its expiry, in epoch minutes, is later than getCurrentMinutes and its type is not
     * Constants.FREE_ACCOUNT_1. For example, expiry 1000 against a current minute of 999 is
     * active, but against 1000 it is not. No user, no data, or any decrypt or parse error gives
     * false.
     */
    public static boolean hasActivePurchase(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String dataEncrypted = sharedPreferences.getString(Constants.PURCHASED_ACCOUNT, "");
        Gson jsonMapper = new Gson();
        try {
            String cryptKey = FirebaseAuth.getInstance().getCurrentUser().getUid();
            String jsonString = CryptoUtil.decryptString(dataEncrypted, cryptKey);
            PurchaseAccount purchaseAccount = (PurchaseAccount) jsonMapper.fromJson(jsonString, PurchaseAccount.class);
            if(purchaseAccount != null) {
                long currentMinute = getCurrentMinutes();
                boolean purchaseActive = purchaseAccount.getStorageExpMinutes() > currentMinute && !purchaseAccount.getAccountType().equals(Constants.FREE_ACCOUNT_1);
                return purchaseActive;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * Truncates toward zero: 10 dp at density 2.75 is 27.5, returned as 27.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getPackageName() {
        return "com.alveto.omrevaluator";
    }

    public static int getVersionCode() {
        return 561;
    }

    /**
     * Last attendance sync time, written by setAttendanceSyncTime; 0 when it has never been set.
     */
    public static long getAttendanceSyncTime(Context context) {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getLong("SYNC_ATTENDANCE_SESSIONS", 0);
    }

    /**
     * The expiry is midnight of the purchase date plus days, in the device time zone. The result
     * is true only once the present moment is strictly past that instant. An unparsable date
     * counts as not expired.
     */
    public static boolean isExpired(String purchaseDate, int days) {
        try {
            // 1. Parse the purchase date string (format: yyyy-MM-dd)
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date purchaseDateObj = sdf.parse(purchaseDate);

            // 2. Add the number of days to the purchase date
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(purchaseDateObj);
            calendar.add(Calendar.DAY_OF_MONTH, days);

            // 3. Get the expiry date
            Date expiryDate = calendar.getTime();

            // 4. Get the current date
            Date currentDate = new Date();

            // 5. Check if the current date is after the expiry date
            if (currentDate.after(expiryDate)) {
                return true;
            } else {
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The start date is the decrypted SYNC_PERIOD entry for index. When no entry is stored, the
     * default is today's date encrypted with pass, so decryption yields today. Returns true until
     * the present moment passes midnight of the start date plus days. With days 0 it is already
     * false on the start day, because that midnight has passed. Any exception gives false.
     */
    public static boolean isWithinPeriod(int days, SharedPreferences sharedPreferences, int index, String pass) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = sdf.format(new Date());
            String savedDate = sharedPreferences.getString(Constants.SYNC_PERIOD + index, CryptoUtil.encryptString(currentDate, pass));
            savedDate = CryptoUtil.decryptString(savedDate, pass);

            Date date1 = sdf.parse(savedDate);

            // 2. Add the number of days to date1
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);
            calendar.add(Calendar.DAY_OF_MONTH, days);

            // 3. Get the new date after adding days
            Date date2 = calendar.getTime();

            // 4. Get the current date (today)
            Date currentDate1 = new Date();

            // 5. Compare the current date with date2
            if (currentDate1.after(date2)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the student app's store page through the market scheme. When no activity handles that
     * scheme, it falls back to the web store page. The flags keep the store page out of the
     * history stack and open it as its own task.
     */
    public static void openStudentAppStore(Context context) {
        Uri uri = Uri.parse("market://details?id="+"com.example.studentapp");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(goToMarket);
        }catch (ActivityNotFoundException e1) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="+"com.example.studentapp")));
        }
    }

    /**
     * The window token of currentFocus selects the window whose soft keyboard is hidden.
     */
    public static void hideKeyboard(Context context, View currentFocus) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Unlike getCurrentDate, this formats with the device's default locale.
     */
    public static String getTodayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    public static String formatDateForDisplay(String input) {
        try {
            // Create a SimpleDateFormat for parsing the input string
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            // Parse the input string to a Date object
            Date date = inputFormat.parse(input);

            // Create a format for the output string
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

            // Format the Date object to the desired output format
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return input; // Return the original input if parsing fails
        }
    }

    public static String getFallbackDomain() {
        return "app-domain.example";
    }

    /**
     * Takes the first character of each space-separated word, skipping the empty pieces left by
     * repeated spaces, keeps at most two and uppercases them. For example, "red  green blue"
     * collects "rgb" and returns "RG". Null or empty input gives "". Only spaces split words, so
     * tabs stay inside a word.
     */
    public static String getInitials(String name) {
        if (name == null || name.isEmpty()) return "";

        // Split into words
        String[] words = name.split(" ");

        StringBuilder initials = new StringBuilder();

        for (String word : words) {
            if (!word.trim().isEmpty()) { // Ignore extra spaces
                initials.append(word.trim().charAt(0));
            }
        }

        // Ensure the result is a maximum of two characters
        String result = initials.toString();
        return result.length() > 2 ? result.substring(0, 2).toUpperCase() : result.toUpperCase();
    }

    /**
     * Last exam sync time, written by setExamsSyncTime; 0 when it has never been set.
     */
    public static long getExamsSyncTime(Context context) {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getLong("SYNC_EXAMS", 0);
    }

    public static String getPrimaryDomain() {
        return "app-domain.example";
    }

    /**
     * Returns the same host as getServerHost.
     */
    public static String getDefaultServerHost() {
        return OmrEvaluatorUtils.getServerHost();
    }

    public static int getRequestLimit() {
        return 20;
    }

    public static String getSupportDomain() {
        return "app-domain.example";
    }

    public static String getPortBase() {
        return "8767";
    }

    public static String getServerHost() {
        return "server1.app-server.example";
    }

    public static String getPortHigh() {
        return "8769";
    }

    public static String getWebDomain() {
        return "app-domain.example";
    }

    /**
     * Returns the same port as getPortBase.
     */
    public static String getWebPort() {
        return getPortBase();
    }

    // Cloud sync of students and classes comes with the cloud-storage purchase.
    public static boolean isCloudSyncEnabled(Context context) {
        return hasActivePurchase(context);
    }

    public static String getPortMiddle() {
        return "8768";
    }

    public static boolean isSignedIn(Context context) {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /**
     * Today as yyyy-MM-dd, the form archive dates are stored and compared in.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Queues the exam actions with those still pending and, when signed in, sends them all; the
     * sent actions are removed from the queue once the server has applied them.
     */
    public static void sendExamActions(Context context, ArrayList<ExamAction> examActions) {
        // The send completes after this method returns, so the callback holds the application
        // context rather than the caller's context.
        final Context appContext = context.getApplicationContext();
        // Actions are queued before the sign-in check, so without a user they wait in MyPref for a
        // later call.
        ExamsPendingActionFile pendingActions = updateExamPendingActions(appContext, examActions);
        if (!isSignedIn(appContext)) return;
        // Sends the whole merged queue, not only examActions; on success, exactly the sent entries
        // are removed.
        new DeleteSyncExams(pendingActions, appContext, new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object data) {
                if (success) {
                    removeSentExamActions(appContext, pendingActions);
                }
            }
        });
    }

    /**
     * Does nothing if the queue was cleared while the send was running.
     */
    private static void removeSentExamActions(Context context, ExamsPendingActionFile sent) {
        ExamsPendingActionFile stored = loadExamPendingActionFile(context);
        if (stored == null) return;
        removeSentActions(context, "SYNC_EXAMS_ACTIONS", stored, stored.getExamPendingActions(), sent.getExamPendingActions());
    }

    /** Removes the sent report actions from the queue, keeping those queued while they were sent. */
    public static void removeSentReportActions(Context context, ReportPendingActionFile sent) {
        ReportPendingActionFile stored = loadReportPendingActionFile(context);
        if (stored == null) return;
        removeSentActions(context, "SYNC_REPORTS_ACTIONS", stored, stored.getReportPendingActions(), sent.getReportPendingActions());
    }

    /**
     * Removes one stored action for each sent action, matching on identical Gson JSON, so copies
     * queued while the send was running stay. For example, stored [A, A, B] minus sent [A] leaves
     * [A, B]. Only stored is written back, so the removals are saved only when storedActions is
     * the list held inside stored.
     */
    private static void removeSentActions(Context context, String key, Object stored, List<?> storedActions, List<?> sentActions) {
        Gson gson = new Gson();
        for (Object action : sentActions) {
            String json = gson.toJson(action);
            Iterator<?> it = storedActions.iterator();
            while (it.hasNext()) {
                if (json.equals(gson.toJson(it.next()))) {
                    it.remove();
                    break;
                }
            }
        }
        // An emptied queue is removed, as updating the queue with null does.
        String remaining = storedActions.isEmpty() ? null : gson.toJson(stored);
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString(key, remaining).commit();
    }

    /**
     * Minutes since the Unix epoch, the unit in which hasActivePurchase compares purchase expiry.
     */
    public static int getCurrentMinutes() {
        return (int) (System.currentTimeMillis() / (1000 * 60));
    }

    /**
     * Sorts the numbers from JSON text a together with array b in ascending order. Bad JSON adds
     * nothing, or only the elements before the error. For example, "[3,1]" with {2.0} gives [1.0,
     * 2.0, 3.0].
     */
    public static ArrayList<Double> mergeAscending(String a, Double[] b) {
        // Parse stringA into a list of doubles
        ArrayList<Double> listA = parseDoubleList(a);

        // Merge lists
        ArrayList<Double> mergedList = new ArrayList<>();
        mergedList.addAll(listA);
        mergedList.addAll(Arrays.asList(b));

        // Sort the merged list in ascending order
        Collections.sort(mergedList);

        return mergedList;
    }

    /**
     * The same merge, reversed after sorting, so the same example gives [3.0, 2.0, 1.0].
     */
    public static ArrayList<Double> mergeDescending(String a, Double[] b) {
        // Parse stringA into a list of doubles
        ArrayList<Double> listA = parseDoubleList(a);

        // Merge lists
        ArrayList<Double> mergedList = new ArrayList<>();
        mergedList.addAll(listA);
        mergedList.addAll(Arrays.asList(b));

        // Sort the merged list in ascending order
        Collections.sort(mergedList);

        // Reverse the list to sort in descending order
        Collections.reverse(mergedList);

        return mergedList;
    }

    /**
     * On a JSON error it logs and returns the numbers read before the error, or an empty list.
     */
    public static ArrayList<Double> parseDoubleList(String jsonString) {
        ArrayList<Double> doubleList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                doubleList.add(jsonArray.getDouble(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doubleList;
    }

    /**
     * Uses the same decryption as hasActivePurchase but returns the account itself, or null on any
     * failure, including when no user is signed in.
     */
    public static PurchaseAccount loadPurchaseAccount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String dataEncrypted = sharedPreferences.getString(Constants.PURCHASED_ACCOUNT, "");
        Gson jsonMapper = new Gson();
        try {
            String cryptKey = FirebaseAuth.getInstance().getCurrentUser().getUid();
            String jsonString = CryptoUtil.decryptString(dataEncrypted, cryptKey);
            return (PurchaseAccount) jsonMapper.fromJson(jsonString, PurchaseAccount.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sixteen values from a new Random created on each call.
     */
    public static int[] generateRandomValues() {
        int[] randomValues = new int[16];
        Random random = new Random();
        for (int i = 0; i < 16; i++) {
            randomValues[i] = random.nextInt(100); // Generates numbers from 0 to 99
        }
        return randomValues;
    }

    /**
     * Null when no queue is stored, since Gson returns null for null text, or when the stored JSON
     * cannot be read. updateReportPendingActions then starts a new file.
     */
    public static ReportPendingActionFile loadReportPendingActionFile(Context context) {
        try {
            String jsonString = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("SYNC_REPORTS_ACTIONS", null);
            ReportPendingActionFile reportPendingActionFile = (ReportPendingActionFile) new Gson().fromJson(jsonString, ReportPendingActionFile.class);
            if(reportPendingActionFile != null) {
                return reportPendingActionFile;
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null in the same cases as loadReportPendingActionFile, reading "SYNC_EXAMS_ACTIONS"
     * instead.
     */
    public static ExamsPendingActionFile loadExamPendingActionFile(Context context) {
        try {
            String jsonString = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("SYNC_EXAMS_ACTIONS", null);
            ExamsPendingActionFile examsPendingActionFile = (ExamsPendingActionFile) new Gson().fromJson(jsonString, ExamsPendingActionFile.class);
            if(examsPendingActionFile != null) {
                return examsPendingActionFile;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
