/*
 * Builds per-student result messages for one exam and lets the user preview, send, share or export
 * them. On creation it loads every stored result for the exam passed in the intent, scores, grades
 * and ranks them, and turns them into SmsResultData records held in resultItems. Choosing an entry
 * in the format spinner fills the template tokens from those records into smsList, which the list
 * view, the send dialog, the share action and the Excel export all read. SMS credit comes from a
 * server request; sending is blocked until that request has produced an SmsAccount.
 */
package com.alveto.omrevaluator.activities;

import TcpMessage.MessageResultExcel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.ResultRepository;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.SmsTemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.ResultDataJsonModel;
import com.alveto.omrevaluator.DataBaseUtil.SmsTemplateDataModel;
import com.alveto.omrevaluator.DataBaseUtil.StudentDataModel;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Serializables.ResultData;
import com.alveto.omrevaluator.Serializables.SmsAccount;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.Template.Subject2;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.alveto.omrevaluator.adapters.DataModels.SmsListDataModel;
import com.alveto.omrevaluator.adapters.ResultItem2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import unnamed.ServerRequest;
import unnamed.MarkTypeTokens;
import unnamed.CreditFetcher;
import unnamed.AsyncResultCallback;
import unnamed.ExcelFileDialog;
import unnamed.RequestBuilder;
import unnamed.SmsResultData;
import unnamed.SmsLinkChecker;
import unnamed.AppUtils;
import unnamed.SmsListAdapter;
import unnamed.UserInfo;
import unnamed.SpinnerAdapter;
import unnamed.MarksCalculator;
import unnamed.SmsSendDialog;
import unnamed.ConfirmCallback;
import unnamed.StudentResultRow;
import unnamed.ExcelDownloadTask;

public class SmsActivity extends AppCompatActivity {
    /**
     * Read from the "EXAM_ID" intent extra in onCreate; buildSmsItems reads this field rather than
     * taking a parameter, so it must be set before that call.
     */
    public ExamId examId;
    public ListView smsListView;
    public Spinner formatSpinner;
    public ImageButton editFormatButton;
    public Button sendButton;
    public Button smsInExcelButton;
    public ImageButton syncCreditButton;
    public ProgressBar creditProgressBar;
    /**
     * Scored and ranked rows from loadStudentResults; rank, grade and answer counts for each
     * message are taken from here.
     */
    public ArrayList<StudentResultRow> students;
    public ArrayList<SmsResultData> resultItems;
    /**
     * Rebuilt on every spinner selection, so the send dialog, share action and Excel export always
     * use the messages for the currently selected format.
     */
    public ArrayList<SmsListDataModel> smsList;
    /**
     * Stays null until a credit request succeeds; the send button checks it to decide between
     * opening the send dialog and retrying the credit request.
     */
    public SmsAccount smsAccount;
    public int smsCredit = 0;
    public TextView creditText;
    public ProgressDialog progressDialog;
    public String androidId = "";
    public LinearLayout creditLayout;
    /**
     * Lets the anonymous listeners and callbacks below reach the activity as a Context.
     */
    public SmsActivity self = this;

    /**
     * Scores each stored result against the exam's sheet template, counting right, wrong and blank
     * answers and grading the total with the template's grade levels.
     */
    public final ArrayList<StudentResultRow> loadStudentResults(ExamId examId) {
        SheetTemplate2 template = TemplateRepository.getInstance(self).getTemplateJson(examId).getSheetTemplate();
        ArrayList<ResultDataJsonModel> resultDataJsonModelList = ResultRepository.getInstance(self).getAllResultJson(examId);
        ArrayList<StudentResultRow> studentResultRows = new ArrayList<StudentResultRow>();
        for (ResultDataJsonModel resultDataJsonModel : resultDataJsonModelList) {
            ResultItem2 resultItem2 = resultDataJsonModel.getResultItem(template);
            int rightAns = MarksCalculator.getRightCount(resultItem2);
            int wrongAns = MarksCalculator.getWrongCount(resultItem2);
            int blankAns = MarksCalculator.getBlankCount(resultItem2);
            double totalMarks = resultItem2.getTotalMarks();
            String grade = MarksCalculator.getGrade(totalMarks, template.getGradeLevels());
            studentResultRows.add(new StudentResultRow(resultDataJsonModel.getRollNo(), totalMarks, grade, rightAns, wrongAns, blankAns, resultDataJsonModel.isSmsSent(), resultDataJsonModel.isSynced(), resultDataJsonModel.isPublished()));
        }
        // Ranking runs only after every row is in the list, because each rank depends on all the
        // other totals.
        MarksCalculator.assignRanks(studentResultRows, template.getRankingMethod());
        fillStudentNames(self, studentResultRows, examId.getClassName());
        return studentResultRows;
    }

    /**
     * Looks up each roll number in the given class; a roll number with no student record is shown
     * as " - - - ", so every row ends up with a name.
     */
    public final void fillStudentNames(Context context, ArrayList<StudentResultRow> studentResultRows, String className) {
        for (StudentResultRow studentResultRow : studentResultRows) {
            StudentDataModel studentDataModel = ResultRepository.getInstance(context)
                    .getStudent(studentResultRow.getRollNo(), className);
            if (studentDataModel != null) {
                studentResultRow.setStudentName(studentDataModel.getStudentName());
            } else {
                studentResultRow.setStudentName(" - - - ");
            }
        }

    }

    /**
     * Produces one message per result, in the same order as resultItems, so list positions match
     * between the two lists.
     */
    public final ArrayList<SmsListDataModel> buildSmsList(ArrayList<SmsResultData> resultItems, String message) {
        ArrayList<SmsListDataModel> smsList = new ArrayList<>();

        for (SmsResultData smsResultData : resultItems) {
            smsList.add(buildSmsListItem(smsResultData, message));

        }
        return smsList;
    }

    /**
     * Fills every known token in the template with this student's values. Percentage is 100 *
     * marks / total before formatting; for example 45 marks out of 60 gives 75.
     */
    public final SmsListDataModel buildSmsListItem(SmsResultData smsResultData, String message) {
        String phoneNumber = smsResultData.getPhoneNo();
        String messageText = message.replace(MarkTypeTokens.TOKEN_ROLL_NO, "" + smsResultData.getRollNo())
                .replace(MarkTypeTokens.TOKEN_NAME, "" + smsResultData.getStudentName())
                .replace(MarkTypeTokens.TOKEN_EXAM_NAME, "" + smsResultData.getExamId().getExamName())
                .replace(MarkTypeTokens.TOKEN_CLASS, "" + smsResultData.getExamId().getClassName())
                .replace(MarkTypeTokens.TOKEN_EXAM_DATE, "" + smsResultData.getExamId().getExamDate())
                .replace(MarkTypeTokens.TOKEN_GRADE, "" + smsResultData.getGrade())
                .replace(MarkTypeTokens.TOKEN_RANK, "" + smsResultData.getRank())
                .replace(MarkTypeTokens.TOKEN_PERCENTAGE, "" + MarksCalculator.formatMarks(100 * smsResultData.getMarks() / smsResultData.getTotalMarks()))
                .replace(MarkTypeTokens.TOKEN_MARKS, "" + MarksCalculator.formatMarks(smsResultData.getMarks()))
                .replace(MarkTypeTokens.TOKEN_TOTAL_MARKS, "" + MarksCalculator.formatMarks(smsResultData.getTotalMarks()))
                .replace(MarkTypeTokens.TOKEN_RIGHT, "" + smsResultData.getRightAns())
                .replace(MarkTypeTokens.TOKEN_WRONG, "" + smsResultData.getWrongAns())
                .replace(MarkTypeTokens.TOKEN_BLANK, "" + smsResultData.getBlankAns());
        // Subject tokens are numbered from 1
        for (int i = 0; i < smsResultData.getSubjectNames().length; i++) {
            messageText = messageText.replace(MarkTypeTokens.TOKEN_SUBJECT_NAME + (i + 1), "" + smsResultData.getSubjectNames()[i])
                    .replace(MarkTypeTokens.TOKEN_SUBJECT_MARKS + (i + 1), "" + MarksCalculator.formatMarks(smsResultData.getSubjectMarks()[i]))
                    .replace(MarkTypeTokens.TOKEN_SUBJECT_PERCENTAGE + (i + 1), "" + MarksCalculator.formatMarks(100 * smsResultData.getSubjectMarks()[i] / smsResultData.getSubjectMaxMarks()[i]));
        }
        // The summary token gets every subject as ", name marks/max". With two subjects it reads
        // ", Math 30/40, Science 15/20"; marks go through formatMarks, while the maximum is
        // appended as it is.
        String subjectMarks = "";
        for (int i = 0; i < smsResultData.getSubjectNames().length; i++) {
            subjectMarks += ", " + smsResultData.getSubjectNames()[i] + " ";
            subjectMarks += MarksCalculator.formatMarks(smsResultData.getSubjectMarks()[i]) + "/" + smsResultData.getSubjectMaxMarks()[i];
        }
        UserInfo senderInfo = FirebaseAuth.getInstance().f();
        // An empty string stands in for the sender name when no user info or display name is
        // available, so the token is still removed from the text.
        String senderName = (senderInfo != null && senderInfo.getDisplayName() != null) ? senderInfo.getDisplayName() : "";
        messageText = messageText.replace(MarkTypeTokens.TOKEN_SUBJECT_SUMMARY, subjectMarks).replace(MarkTypeTokens.TOKEN_SENDER_NAME, senderName);
        // The sent flag is carried over from the stored result so the list can show which students
        // were already messaged.
        return new SmsListDataModel(phoneNumber, smsResultData.getRollNo(), messageText, smsResultData.isSmsSent());
    }


    /**
     * Joins each ranked row with the student record and the stored result to get phone number,
     * per-subject marks and maxima.
     */
    public final ArrayList<SmsResultData> buildSmsItems(ArrayList<StudentResultRow> studentResultRows) {
        ArrayList<SmsResultData> smsResultData = new ArrayList<>();
        SheetTemplate2 template = TemplateRepository.getInstance(self).getTemplateJson(examId).getSheetTemplate();
        Subject2[] subjects = template.getTemplateParams().getSubjects();
        // Subject names follow template order, and the same array is shared by every SmsResultData
        // built below.
        String[] sub = new String[subjects.length];
        for (int i = 0; i < sub.length; i++) {
            sub[i] = subjects[i].getSubName();
        }

        ResultRepository resultRepository = ResultRepository.getInstance(self);
        for (StudentResultRow studentResultRow : studentResultRows) {
            StudentDataModel studentDataModel = ResultRepository.getInstance(self).getStudent(studentResultRow.getRollNo(), examId.getClassName());
            ResultDataJsonModel resultData = resultRepository.getResult(examId, studentResultRow.getRollNo());
            ResultItem2 resultItem = resultData.getResultItem(template);
            double[] marksForEachSubject = resultItem.getMarksForEachSubject();
            double[] maxMarksForEachSubject = MarksCalculator.toDoubleArray(MarksCalculator.getSubjectMaxMarks(template));
            double totalMarks = resultItem.getTotalMarks();
            // The maximum total is the sum of the subject maxima; it is the denominator for the
            // percentage token.
            double maxTotalMarks = MarksCalculator.sum(maxMarksForEachSubject);
            // A student with no record still gets a message entry, built from a placeholder model
            // that has only the roll number and class.
            if (studentDataModel == null) {
                studentDataModel = new StudentDataModel(studentResultRow.getRollNo(), "", "", "", examId.getClassName());
            }
            smsResultData.add(new SmsResultData(studentResultRow.getRollNo(), studentDataModel.getStudentName(),
                    studentDataModel.getPhoneNo(), examId, maxTotalMarks, totalMarks, studentResultRow.getRank(), studentResultRow.getGrade(),
                    sub, marksForEachSubject, maxMarksForEachSubject, studentResultRow.getRightAns(), studentResultRow.getWrongAns(), studentResultRow.getBlankAns(), studentResultRow.isSmsSent()));
        }
        return smsResultData;
    }

    /**
     * A null title is passed for the new-template entry; any other value names the template the
     * editor should open.
     */
    public final void openSmsTemplate(String title) {
        Intent intent = new Intent(self, SmsTemplateActivity.class);
        intent.putExtra("SMS_TEMPLATE_NAME", title);
        startActivity(intent);
    }

    public final void bindViews() {
        // Must run before refreshCreditUi and the setup methods, because they all use the views
        // bound here.
        progressDialog = new ProgressDialog(self, R.style.DialogAlert);
        creditLayout = findViewById(R.id.layout_creditDetail);
        formatSpinner = findViewById(R.id.spinner_smsFormat);
        editFormatButton = findViewById(R.id.imageButton_editSmsFormat);
        creditText = findViewById(R.id.textView_creditDetail);
        creditProgressBar = findViewById(R.id.progressBar_loadSmsCredits);
        syncCreditButton = findViewById(R.id.imageButton_syncSmsCredit);
        smsListView = findViewById(R.id.listView_sms);
        sendButton = findViewById(R.id.button_sendSms);
        smsInExcelButton = findViewById(R.id.button_smsInExcel);
    }

    public final void showSmsList(ArrayList<SmsListDataModel> smsList) {
        SmsListAdapter smsListAdapter = new SmsListAdapter(self, smsList);
        smsListView.setAdapter(smsListAdapter);
    }

    /**
     * Puts three built-in formats and a new-template entry at positions 0 to 3, and the saved user
     * templates from position 4 onward; the listener below depends on this order.
     */
    public final void setupTemplateSpinner() {
        ArrayList<SmsTemplateDataModel> sms = SmsTemplateRepository.getInstance(self).getAllSmsTemplates();
        ArrayList<String> megList = new ArrayList<String>();
        megList.add(MarkTypeTokens.DEFAULT_TEMPLATE_TITLE);
        megList.add("Default Medium");
        megList.add("Default Subject Wise");
        megList.add(MarkTypeTokens.NEW_TEMPLATE_TITLE);
        for (SmsTemplateDataModel smsTemplateDataModel : sms) {
            megList.add(smsTemplateDataModel.getSmsTemplateName());
        }
        SpinnerAdapter adapter = new SpinnerAdapter(self, megList);
        formatSpinner.setAdapter(adapter);
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    String message = MarkTypeTokens.DEFAULT_TEMPLATE;
                    smsList = buildSmsList(resultItems, message);
                    showSmsList(smsList);
                    return;
                } else if (i == 1) {
                    String message = MarkTypeTokens.MEDIUM_TEMPLATE;
                    smsList = buildSmsList(resultItems, message);
                    showSmsList(smsList);
                    return;
                } else if (i == 2) {
                    String message = MarkTypeTokens.SUBJECT_WISE_TEMPLATE;
                    smsList = buildSmsList(resultItems, message);
                    showSmsList(smsList);
                    return;
                }
                // Position 3 opens the editor for a new template
                if (i == 3) {
                    openSmsTemplate(null);
                    return;
                }
                // Positions 4 and above are looked up by their displayed name, so the template is
                // found through its saved name.
                SmsTemplateDataModel smsTemplate = SmsTemplateRepository.getInstance(self).getSmsTemplate(megList.get(i));
                smsList = buildSmsList(resultItems, smsTemplate.getSmsString());
                showSmsList(smsList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Picking position 0 shows the first built-in format as the starting preview.
        formatSpinner.setSelection(0);
    }

    public final void setupInExcelButton() {
        smsInExcelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Export needs user info for the email and display name; with none available the
                // click does nothing.
                UserInfo info = FirebaseAuth.getInstance().f();
                if (info != null) {
                    downloadExcel(info.getEmail(), info.getDisplayName());
                }
            }
        });
    }

    public final void setupSendButton() {
        // When the send dialog reports a non-null result, the activity is finished.
        ConfirmCallback confirmCallback = new ConfirmCallback() {
            @Override
            public void onResult(Object data) {
                if (data != null) {
                    finish();
                }
            }
        };
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (smsAccount != null) {
                    // Only the three built-in formats (positions 0 to 2) can be sent from here;
                    // any other selection shows an informational dialog instead of the send
                    // dialog.
                    if (formatSpinner.getSelectedItemPosition() > 2) {
                        AppUtils.showDialog(self, null, 0, R.string.msg_dlt_suspension_sms,
                                R.string.btn_ok, 0, false);
                        return;
                    }
                    SmsSendDialog smsSendDialog = new SmsSendDialog(self, examId, confirmCallback, smsList, smsCredit, formatSpinner.getSelectedItemPosition());
                    smsSendDialog.show();
                } else {
                    // With no account loaded yet, a click on send retries the credit request
                    // instead of sending.
                    refreshCredit();
                }
            }
        });
    }

    public final void setupBuyCreditButton() {
        View buyCreditButton = findViewById(R.id.button_buySmsCredit);
        buyCreditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(self, BuySmsCreditActivity.class);
                // The current credit count goes to the purchase screen; it is 0 if no credit has
                // been fetched yet.
                intent.putExtra("SMS_CREDIT", smsCredit);
                startActivity(intent);
            }
        });
    }

    public final void setupEditFormatButton() {
        editFormatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the selected title even for built-in formats, so the editor always
                // receives a name here, never null.
                openSmsTemplate((String) formatSpinner.getSelectedItem());
            }
        });
    }

    public final void setupListClick() {
        smsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Shares only when the clicked view is the share button; any other view is
                // ignored.
                if (view.getId() == R.id.button_shareSmsList) {
                    shareSms(smsList.get(position));
                }

            }
        });
    }

    /**
     * Hides the sync button and shows the progress bar while the request runs; the callback hides
     * the progress bar again in both outcomes.
     */
    public final void refreshCredit() {

        ConfirmCallback confirmCallback = new ConfirmCallback() {
            @Override
            public void onResult(Object data) {
                // A null result counts as failure: credit text shows "---" and the sync button
                // comes back so the user can retry.
                if (data == null) {
                    AppUtils.showDialog(self, null, 0, R.string.msg_get_credit_error,
                            R.string.btn_ok, 0, false);
                    creditText.setText("---");
                    syncCreditButton.setVisibility(View.VISIBLE);
                } else {
                    // A successful result fills smsAccount, which enables the send path, and the
                    // credit count used by the send dialog and the purchase screen.
                    smsAccount = (SmsAccount) data;
                    smsCredit = smsAccount.getCredit();
                    syncCreditButton.setVisibility(View.GONE);
                    creditText.setText("" + smsCredit);
                }

                creditProgressBar.setVisibility(View.GONE);
            }
        };
        syncCreditButton.setVisibility(View.GONE);
        creditProgressBar.setVisibility(View.VISIBLE);
        ServerRequest serverRequest = new RequestBuilder(this, AppUtils.getSmsServerUrl()).build();
        new CreditFetcher(this, serverRequest, confirmCallback);
    }

    /**
     * Offers the message text through the system chooser as plain text, with the phone number in
     * "address" and a "jid" extra built from it; any exception while starting the chooser is
     * ignored.
     */
    public final void shareSms(SmsListDataModel smsListDataModel) {
        try {

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, examId.getExamName() + " Report");
            String sAux = smsListDataModel.getMessage();
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            i.putExtra("jid", smsListDataModel.getPhoneNo() + "@s.whatsapp.net");
            i.putExtra("address", smsListDataModel.getPhoneNo());

            startActivity(Intent.createChooser(i, "Share via"));
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds the message table and a file name made only of letters, digits, underscores and
     * hyphens, then asks the Excel server for the file. An exam named "Unit Test 1" gives
     * "Unit_Test_1" followed by "_", the cleaned date and "_Result".
     */
    public final void downloadExcel(String email, String name) {
        showProgressDialog(null);
        String[][] result = buildExcelRows(smsList);
        // The date pattern, unlike the name pattern, has no hyphen, so a hyphen in the date also
        // becomes an underscore.
        final String fileName = examId.getExamName().replaceAll("[^a-zA-Z0-9_-]",
                "_") + "_" + examId.getExamDate().replaceAll("[^a-zA-Z0-9_]", "_") + "_Result";
        // Stays 0 if the package lookup fails, so the request is still sent with a version value.
        int appVersion = 0;
        try {
            PackageInfo pinfo = null;
            pinfo = self.getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MessageResultExcel messageResultExcel = new MessageResultExcel(email, 0, result, fileName, appVersion);
        ServerRequest request = new RequestBuilder(this, AppUtils.getExcelServerUrl()).build();
        // The result callback counts the download as successful only when it gets data together
        // with code 200; any other outcome goes to the error path.
        ExcelDownloadTask excelDownloadTask = new ExcelDownloadTask(getApplicationContext(), new ResultData(messageResultExcel.emailId,
                messageResultExcel.data, messageResultExcel.subjectName, messageResultExcel.appVersion, name),
                request, androidId, new AsyncResultCallback() {
            @Override
            public void onComplete(boolean status, int code, Object data) {
                if (data != null && code == 200) {
                    progressDialog.dismiss();
                    // The returned data is treated as a String and passed to the file dialog with
                    // the file name plus ".xls".
                    ExcelFileDialog dialog = new ExcelFileDialog(self, (String) data, fileName + ".xls");
                    dialog.show();
                    FirebaseAnalytics.getInstance(self).a("ExcelSMSDownloadSuccess", null);
                } else {
                    progressDialog.dismiss();
                    // The retry dialog re-runs the whole export with the same email and name,
                    // which rebuilds the rows from the smsList current at that time.
                    showDownloadError(email, name);

                    FirebaseAnalytics.getInstance(self).a("ExcelSMSDownloadError", null);
                }
            }
        });
        // The first call above shows the spinner before any work is done; this call sets the
        // cancel button again so that it can cancel the task just created.
        showProgressDialog(excelDownloadTask);
    }

    /**
     * The retry button's callback starts downloadExcel again, which shows a new progress dialog.
     */
    public final void showDownloadError(String email, String name) {
        ConfirmCallback confirmCallback = new ConfirmCallback() {
            @Override
            public void onResult(Object data) {
                downloadExcel(email, name);
            }
        };
        AppUtils.showDialog(self, confirmCallback,
                R.string.title_error, R.string.error_excel_download,
                R.string.btn_retry, R.string.btn_cancel, true);
    }

    /**
     * Cancel stops the given task only if one was passed; with null it just closes the dialog.
     */
    public final void showProgressDialog(ExcelDownloadTask excelDownloadTask) {
        progressDialog.setMessage(getString(R.string.title_downloading_excel)); // Setting Message
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Progress Dialog Style Spinner
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (excelDownloadTask != null) {
                    excelDownloadTask.cancel();


                }
                dialog.dismiss();
            }
        });
        progressDialog.show();
    }

    public final String[] getExcelHeader() {
        String[] titles = {"Roll No", "Phone No", "Message"};
        return titles;
    }

    /**
     * Row 0 holds the header and row i holds message i - 1, so two messages give three rows; an
     * empty list gives only the header row.
     */
    public final String[][] buildExcelRows(ArrayList<SmsListDataModel> resultItem) {
        int numSms = resultItem.size();
        String[][] rows = new String[numSms + 1][];
        rows[0] = getExcelHeader();
        for (int i = 1; i <= numSms; i++) {
            SmsListDataModel row = resultItem.get(i - 1);
            rows[i] = new String[3];
            rows[i][0] = "" + row.getRollNo();
            rows[i][1] = row.getPhoneNo();
            rows[i][2] = row.getMessage();
        }
        return rows;
    }

    public final void setupSyncButton() {
        syncCreditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCredit();
            }
        });
    }

    /**
     * Whatever the link check returns, the callback goes on to load the credit.
     */
    public final void loadSmsLinkStatus() {
        ServerRequest serverRequest = new RequestBuilder(this, AppUtils.getSmsServerUrl()).build();
        new SmsLinkChecker(serverRequest, new ConfirmCallback() {
            @Override
            public void onResult(Object data) {

                refreshCredit();
            }
        });
    }

    /**
     * The send button and credit area are shown only when the stored "user_country" value,
     * upper-cased, equals "INDIA"; a missing value is empty, so both stay hidden and no credit
     * request is made.
     */
    public final void refreshCreditUi() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", 0);
        String userCountry = pref.getString("user_country", "");
        if (!userCountry.toUpperCase().equals("INDIA")) {
            sendButton.setVisibility(View.GONE);
            creditLayout.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            creditLayout.setVisibility(View.VISIBLE);
            // With no stored expiry the value is 0, so the credit is fetched directly; a stored
            // expiry later than AppUtils' current time checks the link status first and then
            // fetches the credit.
            int link_expiry = pref.getInt("SMS_LINK_EXP", 0);
            if (link_expiry > AppUtils.getCurrentTime()) {
                loadSmsLinkStatus();
            } else {
                refreshCredit();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
        androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Results and message data are built before the views exist; the spinner setup below needs
        // resultItems to fill its first preview.
        students = loadStudentResults(examId);
        resultItems = buildSmsItems(students);
        bindViews();
        // Needs the views bound just above, since it changes their visibility.
        refreshCreditUi();
        setupTemplateSpinner();
        setupEditFormatButton();
        setupSendButton();
        setupSyncButton();
        setupListClick();
        setupBuyCreditButton();
        setupInExcelButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCreditUi();
        setupTemplateSpinner();
    }
}
