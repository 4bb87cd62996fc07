/*
 * Builds one result message per student for a single exam, shows them in a list, and lets the user
 * send them by SMS, share one, or receive them all as a spreadsheet by email. On creation it reads
 * the exam from the intent, turns stored results into ranked ResultRow items and then into
 * SmsReportData, and the template spinner fills the chosen format into SmsListDataModel messages
 * for the list. The three lists stay index-aligned, and smsList is replaced on every spinner
 * change, so sending, sharing and the spreadsheet all use the format chosen last. Credit loading
 * and the spreadsheet download go through request queues whose callbacks update the screen, and
 * the SMS controls are shown only when the stored country code is IN.
 */
package com.alveto.omrevaluator.exams.sms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.SmsTemplateDataModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.SmsTemplateRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.models.MessageResultExcel;
import com.alveto.omrevaluator.more.BuySmsCreditActivity;
import com.alveto.omrevaluator.serializable.ResultData;
import com.alveto.omrevaluator.serializable.SmsAccount;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.Constants;
import unnamed.CreditLoader;
import unnamed.DialogHelper;
import unnamed.ExcelDownloadTask;
import unnamed.ExcelFileSaver;
import unnamed.LabelSpinnerAdapter;
import unnamed.ResultCallback;
import unnamed.ResultCalculator;
import unnamed.ResultRow;
import unnamed.RequestQueueBuilder;
import unnamed.OmrEvaluatorUtils;
import com.android.volley.RequestQueue;
import com.google.firebase.auth.FirebaseUser;
import unnamed.SmsConfirmDialog;
import unnamed.SmsLinkRefresher;
import unnamed.SmsListAdapter;
import unnamed.SmsReportData;

public class SmsActivity extends BaseActivity {
    // UI references
    public ProgressBar creditProgressBar;
    public LinearLayout creditLayout;
    public TextView creditDetailText;
    public Spinner spinnerSmsFormat;
    public ListView smsListView;
    public ImageButton editSmsFormatButton;
    public ImageButton syncCreditButton;
    public Button sendSmsButton;
    public Button smsInExcelButton;
    /**
     * Lets the anonymous listeners below reach the activity as a Context without writing
     * SmsActivity.this.
     */
    public SmsActivity context = this;
    /**
     * Holds ResultRow items from buildResultList. paramList holds SmsReportData built from
     * them, and smsList holds the shown SmsListDataModel messages, all in the same order.
     */
    public ArrayList resultList;
    public ArrayList smsList;
    public ExamId examId;
    /**
     * Stays 0 until a credit load succeeds, so the buy-credit screen and the confirm dialog get 0
     * before that.
     */
    public int credit = 0;
    public ArrayList paramList;
    /**
     * Null until loadCredits gets an account back; the send button checks this to decide between
     * confirming a send and retrying the load.
     */
    public SmsAccount smsAccount;
    public ProgressDialog progressDialog;
    /**
     * Filled in onCreate from Settings.Secure.ANDROID_ID and handed to each ExcelDownloadTask.
     */
    public String androidId = "";

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_send_sms);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Looks up each row's roll number in the exam's class and writes the name into the row in
     * place; a row with no matching student gets " - - - " rather than staying unnamed.
     */
    public final void fillStudentNames(Context context, ArrayList<ResultRow> resultList, String className) {
        for(ResultRow resultRowModel: resultList){
            StudentDataModel studentDataModel = ClassRepository.getInstance(context).getStudent(resultRowModel.getRollNo(), className);
            if(studentDataModel!=null){
                resultRowModel.setStudentName(studentDataModel.getStudentName());
            }else {
                resultRowModel.setStudentName(" - - - ");
            }
        }
    }

    /**
     * Row 0 is the header row, and row i holds the roll number, phone and message of smsList[i-1];
     * an empty list gives a one-row grid with just the headers.
     */
    public final String[][] toSheetData(ArrayList<SmsListDataModel> smsList){
        int numberOfRows = smsList.size()+1;
        String[][] data = new String[numberOfRows][];
        data[0]=getExcelHeaders();
        for(int i=1;i<numberOfRows;i++){
            SmsListDataModel smsListDataModel = smsList.get(i-1);
            data[i]=new String[3];
            data[i][0] = ""+smsListDataModel.getRollNo();
            data[i][1] = smsListDataModel.getPhoneNo();
            data[i][2] = smsListDataModel.getMessage();
        }
        return data;
    }

    public final String[] getExcelHeaders(){
        return new String[]{"Roll No","Phone No","Message"};
    }

    /**
     * Builds the spreadsheet grid from the current smsList, sends it off through an
     * ExcelDownloadTask, and saves the returned content as an .xls file on success or offers a
     * retry on failure.
     */
    public final void sendExcelByEmail(final String email, final String driveName){
        // The dialog is shown before the task exists, so its Cancel button only closes it; the
        // call after the task is built rebinds Cancel to task.cancel().
        showProgressDialog(null);
        ArrayList<SmsListDataModel> smsList = this.smsList;
        String[][] data =  toSheetData(smsList);
        // Characters outside the allowed sets become underscores, for example exam name "Unit Test
        // #1" becomes "Unit_Test__1"; the date part also turns hyphens into underscores, while the
        // name part keeps them.
        String fileName = this.examId.getExamName().replaceAll("[^a-zA-Z0-9_-]", "_")+"_"+this.examId.getExamDate().replaceAll("[^a-zA-Z0-9_]", "_")+"_Result";
        int version = 0;
        try {
            // Falls back to version 0 when the package lookup throws.
            version = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        final MessageResultExcel  resultMessage = new MessageResultExcel(email, 0, data, fileName, version);

        RequestQueue requestQueue = new RequestQueueBuilder(this, OmrEvaluatorUtils.getDefaultServerHost()).build();
        final ExcelDownloadTask excelDownloadTask = new ExcelDownloadTask(this.getApplicationContext(), new ResultData(resultMessage.emailId, resultMessage.data, resultMessage.subjectName, resultMessage.appVersion, driveName), requestQueue, androidId, new ResultCallback() {
            @Override
            public void onResult(final boolean success, final int statusCode, final Object output) {
                // Success needs both a 200 status and non-null output; the output is cast to
                // String and saved under the sanitized name plus ".xls".
                if(output != null && statusCode==200){
                    progressDialog.dismiss();
                    new ExcelFileSaver(context, (String)output, fileName + ".xls");
                    FirebaseAnalytics.getInstance(context).logEvent("ExcelSMSDownloadSuccess", null);
                }else{
                    progressDialog.dismiss();
                    // Offers a retry that calls this method again with the same email and name.
                    showExcelError(email, driveName);
                    FirebaseAnalytics.getInstance(context).logEvent("ExcelSMSDownloadError", null);
                }
            }
        });
        showProgressDialog(excelDownloadTask);

    }

    /**
     * Scores every stored result of the exam against its sheet template, then ranks and names the
     * rows; the returned list is in repository order.
     */
    public final ArrayList buildResultList(ExamId examId){
        SheetTemplate2 sheetTemplate2 = TemplateRepository.getInstance(context).getTemplateJson(examId).getSheetTemplate();
        ArrayList<ResultDataJsonModel> allResultDataJson = ResultRepository.getInstance(context).getAllResultJson(examId);
        ArrayList<ResultRow> tempResultList = new ArrayList<ResultRow>();
        for(ResultDataJsonModel resultDataJsonModel : allResultDataJson){
            ResultItem resultItem = resultDataJsonModel.getResultItem(sheetTemplate2);
            int correctCount = ResultCalculator.countCorrect(resultItem);
            int incorrectCount = ResultCalculator.countIncorrect(resultItem);
            int unattemptedCount = ResultCalculator.countUnattempted(resultItem);
            double totalMarks = resultItem.getTotalMarks();
            String grade = ResultCalculator.findGrade(totalMarks, sheetTemplate2.getGradeLevels());
            ResultRow resultRowModel = new ResultRow(resultDataJsonModel.getRollNo(), totalMarks, grade, correctCount, incorrectCount, unattemptedCount, resultDataJsonModel.isSmsSent(), resultDataJsonModel.isSynced(), resultDataJsonModel.isPublished());
            tempResultList.add(resultRowModel);
        }
        // Ranks are assigned only after every row exists, because each rank depends on the whole
        // list and the template's ranking method.
        ResultCalculator.assignRanks(tempResultList, sheetTemplate2.getRankingMethod());
        fillStudentNames(context, tempResultList, examId.getClassName());
        return tempResultList;
    }

    /**
     * Elements must be SmsReportData (paramList), not ResultRow, or the cast fails while
     * iterating. Output keeps input order, which list clicks rely on when indexing smsList.
     */
    public final ArrayList buildSmsModels(ArrayList tempResultList, String smsFormat){

        ArrayList<SmsListDataModel> smsListDataModels = new ArrayList<SmsListDataModel>();
        for(SmsReportData resultItem : (ArrayList<SmsReportData>)tempResultList){
            SmsListDataModel smsListDataModel = buildSmsModel(resultItem, smsFormat);
            smsListDataModels.add(smsListDataModel);
        }
        return smsListDataModels;
    }

    /**
     * Replaces each known tag in the format with this student's value; percentage is
     * obtained*100/max, for example 45 of 60 gives 75.0 before roundToThousandths.
     */
    public final SmsListDataModel buildSmsModel(SmsReportData resultReportItem, String smsFormat){
        String phoneNo = resultReportItem.getPhoneNo();
        String smsMessage = smsFormat.replace(Constants.TAG_ROLL_NO, ""+resultReportItem.getRollNo())
                .replace(Constants.TAG_STUDENT_NAME,""+resultReportItem.getStudentName())
                .replace(Constants.TAG_EXAM_NAME,""+resultReportItem.getExamId().getExamName())
                .replace(Constants.TAG_CLASS_NAME,""+resultReportItem.getExamId().getClassName())
                .replace(Constants.TAG_EXAM_DATE,""+resultReportItem.getExamId().getExamDate())
                .replace(Constants.TAG_RANK,""+resultReportItem.getRank())
                .replace(Constants.TAG_GRADE,""+resultReportItem.getGrade())
                .replace(Constants.TAG_PERCENTAGE,""+ ResultCalculator.roundToThousandths(resultReportItem.getObtainedMarks()*100.0/resultReportItem.getMaxMarks()))
                .replace(Constants.TAG_OBTAINED_MARKS,""+ResultCalculator.roundToThousandths(resultReportItem.getObtainedMarks()))
                .replace(Constants.TAG_MAX_MARKS,""+ResultCalculator.roundToThousandths(resultReportItem.getMaxMarks()))
                .replace(Constants.TAG_CORRECT_COUNT,""+resultReportItem.getCorrectCount())
                .replace(Constants.TAG_INCORRECT_COUNT,""+resultReportItem.getIncorrectCount())
                .replace(Constants.TAG_UNATTEMPTED_COUNT,""+resultReportItem.getUnattemptedCount());

        // subject placeholders are numbered from 1
        for(int i=0;i<resultReportItem.getSubjectNames().length;i++){
            smsMessage = smsMessage.replace(Constants.TAG_SUBJECT_NAME+(i+1),""+resultReportItem.getSubjectNames()[i])
                    .replace(Constants.TAG_SUBJECT_MARKS+(i+1), ""+ResultCalculator.roundToThousandths(resultReportItem.getSubjectMarks()[i]))
                    .replace(Constants.TAG_SUBJECT_PERCENTAGE+(i+1), ""+ResultCalculator.roundToThousandths(resultReportItem.getSubjectMarks()[i]*100.0/resultReportItem.getSubjectMaxMarks()[i]));
        }

        // Every subject appends ", name marks/max", so the list starts with a comma and a space,
        // for example ", Math 40/50, Science 35/50" before rounding.
        String subjList ="";
        for(int i=0;i<resultReportItem.getSubjectNames().length;i++){
            subjList = subjList + ", "+resultReportItem.getSubjectNames()[i]+" ";
            subjList = subjList+ResultCalculator.roundToThousandths(resultReportItem.getSubjectMarks()[i])+"/"+resultReportItem.getSubjectMaxMarks()[i];
        }
        smsMessage = smsMessage.replace(Constants.TAG_SUBJECT_LIST,subjList);

        // The teacher tag takes the current account's display name, or empty text when there is none.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String teacherName = currentUser != null ? currentUser.getDisplayName() : null;
        smsMessage =smsMessage.replace(Constants.TAG_TEACHER_NAME,teacherName != null ? teacherName : "");

        // The SMS status passed through is the sent flag that buildReportParams copied from the
        // result row.
        return new SmsListDataModel(phoneNo, resultReportItem.getRollNo(), smsMessage, resultReportItem.getSmsStatus());

    }

    /**
     * Builds one SmsReportData per ResultRow. Subject names follow the template's subject
     * order, matching getMarksForEachSubject and the per-subject maxima, which are row sums of the
     * per-section maxima. Total max is their sum.
     */
    public final ArrayList buildReportParams(ArrayList resultListDataModels){
        ArrayList<SmsReportData> resultReportItems = new ArrayList<SmsReportData>();
        // Reads the sheet template again for this.examId, so onCreate must set examId before
        // calling this.
        SheetTemplate2 sheetTemplate2 = TemplateRepository.getInstance(context).getTemplateJson(examId).getSheetTemplate();
        Subject2[] subjectList = sheetTemplate2.getTemplateParams().getSubjects();
        String subjectNames[] = new String[subjectList.length];
        for(int i=0;i<subjectNames.length;i++){
            subjectNames[i]=subjectList[i].getSubName();
        }
        ResultRepository resultRepository = ResultRepository.getInstance(context);
        for( ResultRow resultDataModel : (ArrayList<ResultRow>)resultListDataModels ){
            StudentDataModel studentDataModel = ClassRepository.getInstance(context).getStudent(resultDataModel.getRollNo(), examId.getClassName());
            // Reloads each roll number's stored result so the per-subject marks can be computed,
            // which ResultRow does not hold.
            ResultDataJsonModel resultJsonModel = resultRepository.getResult(this.examId, resultDataModel.getRollNo());

            ResultItem resultItem = resultJsonModel.getResultItem(sheetTemplate2);
            double subjectMarks[] = resultItem.getMarksForEachSubject();
            // Derived only from the template, so every student gets the same per-subject maxima.
            double subjectMaxMarks[] = ResultCalculator.sumDoubleRows(ResultCalculator.getMaxMarksPerSection(sheetTemplate2));
            double obtainedMarks = resultItem.getTotalMarks();
            double maxMarks = ResultCalculator.sumDoubles(subjectMaxMarks);
            StudentDataModel student;
            // A roll number with no student record gets a placeholder built with empty strings, so
            // its name and phone come out empty rather than the " - - - " that fillStudentNames
            // put on the row.
            if(studentDataModel!=null){
                student = studentDataModel;
            } else {
                student = new StudentDataModel(resultDataModel.getRollNo(), "", "", "", this.examId.getClassName());
            }
            SmsReportData resultReportItem = new SmsReportData(resultDataModel.getRollNo(), student.getStudentName(), student.getPhoneNo(), this.examId, maxMarks, obtainedMarks, resultDataModel.getRank(), resultDataModel.getGrade(),subjectNames,  subjectMarks, subjectMaxMarks, resultDataModel.getCorrectCount(), resultDataModel.getIncorrectCount(), resultDataModel.getUnattemptedCount(), resultDataModel.isSmsSent());
            resultReportItems.add(resultReportItem);
        }
        return resultReportItems;
    }

    /**
     * Opens the template editor with the given label as the SMS_TEMPLATE_NAME extra.
     */
    public final void openSmsTemplate(String templateName){
        Intent intent = new Intent(context, SmsTemplateActivity.class);
        intent.putExtra("SMS_TEMPLATE_NAME", templateName);
        startActivity(intent);
    }

    /**
     * Creates progressDialog here, so showProgressDialog only works after this has run.
     */
    public final void bindViews(){
        progressDialog = new ProgressDialog(context, R.style.DialogAlert);
        creditLayout = (LinearLayout) findViewById(R.id.layout_creditDetail);
        spinnerSmsFormat = (Spinner) findViewById(R.id.spinner_smsFormat);
        editSmsFormatButton = (ImageButton)findViewById(R.id.imageButton_editSmsFormat);
        creditDetailText = (TextView) findViewById(R.id.textView_creditDetail);
        creditProgressBar = (ProgressBar) findViewById(R.id.progressBar_loadSmsCredits);
        syncCreditButton = (ImageButton) findViewById(R.id.imageButton_syncSmsCredit);
        smsListView = (ListView) findViewById(R.id.listView_sms);
        sendSmsButton =(Button)findViewById(R.id.button_sendSms);
        smsInExcelButton =(Button)findViewById(R.id.button_smsInExcel);


    }

    public final void showSmsList(ArrayList<SmsListDataModel> smsList){
        SmsListAdapter smsListAdapter = new SmsListAdapter(context,smsList);
        smsListView.setAdapter(smsListAdapter);
    }

    /**
     * Rebuilds the labels on each call: three built-in formats, then the new-template entry, then
     * every saved template in repository order, so the list indices in the listener line up with
     * this layout.
     */
    public final void setupTemplateSpinner(){

        ArrayList<SmsTemplateDataModel> smsTemplateList = SmsTemplateRepository.getInstance(context).getAllSmsTemplates();
        ArrayList<String> labels = new ArrayList<>();
        labels.add(Constants.DEFAULT_TEMPLATE_LABEL);
        labels.add("Default Medium");
        labels.add("Default Subject Wise");
        labels.add(Constants.NEW_TEMPLATE_LABEL);
        for(SmsTemplateDataModel smsTemplateDataModel : smsTemplateList){
            labels.add(smsTemplateDataModel.getSmsTemplateName());
        }
        LabelSpinnerAdapter spinnerAdapter = new LabelSpinnerAdapter(context, labels);
        spinnerSmsFormat.setAdapter(spinnerAdapter);
        spinnerSmsFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 to 2 are the built-in formats and position 3 opens the editor
                // without rebuilding smsList; from position 4 on, the label is looked up as a
                // saved template.
                if(i == 0){
                    String smsFormat = Constants.DEFAULT_SMS_FORMAT;
                    smsList = buildSmsModels(paramList,smsFormat);
                    showSmsList(smsList);
                } else if(i == 1){
                    String smsFormat = Constants.MEDIUM_SMS_FORMAT;
                    smsList = buildSmsModels(paramList,smsFormat);
                    showSmsList(smsList);
                } else if(i == 2){
                    String smsFormat = Constants.SUBJECT_WISE_SMS_FORMAT;
                    smsList = buildSmsModels(paramList,smsFormat);
                    showSmsList(smsList);

                }else if(i == 3){
                    openSmsTemplate(Constants.DEFAULT_TEMPLATE_LABEL);
                }else{
                    SmsTemplateDataModel smsTemplateDataModel = SmsTemplateRepository.getInstance(context).getSmsTemplate(labels.get(i));
                    smsList = buildSmsModels(paramList,smsTemplateDataModel.getSmsString());
                    showSmsList(smsList);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Resets to the first built-in format, so each rebuild shows the default messages again.
        spinnerSmsFormat.setSelection(0);
    }

    public final void setupExcelButton() {
        smsInExcelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing when no user is signed in; the display name is passed on as
                // driveName.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if(user != null){
                    sendExcelByEmail(user.getEmail(), user.getDisplayName());
                }

            }
        });
    }

    public final void setupSendButton() {
        final ActionCallback onSuccess = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                // Finishes the activity only when the confirm dialog reports non-null data.
                if(data!=null){
                    finish();
                }
            }
        };
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(smsAccount!=null){
                    // Any selection past the three built-in formats shows a notice instead of the
                    // confirm dialog, so custom templates cannot be sent as SMS from here.
                    if(spinnerSmsFormat.getSelectedItemPosition()>2){
                        DialogHelper.showDialog(context, null, 0, R.string.msg_dlt_suspension_sms, R.string.ok, 0, 0, 0);
                    }else{
                        new SmsConfirmDialog(context,examId, onSuccess, smsList, credit, spinnerSmsFormat.getSelectedItemPosition()).show();
                    }
                }else{
                    // With no account loaded yet, the tap starts a credit load instead of opening
                    // the confirm dialog.
                    loadCredits();
                }
            }
        });
    }

    public final void setupBuyCreditButton() {
        findViewById(R.id.button_buySmsCredit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context , BuySmsCreditActivity.class);
                // Passes the credit currently held, which is 0 until a load succeeds.
                intent.putExtra("SMS_CREDIT", credit);
                startActivity(intent);
            }
        });
    }

    public final void setupEditTemplateButton() {
        editSmsFormatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the selected label, which for the built-in entries is their display text.
                openSmsTemplate((String)spinnerSmsFormat.getSelectedItem());
            }
        });
    }

    public final void setupListClick() {
        smsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reacts only when the clicked view is the share button; position indexes smsList,
                // which is in the same order as the adapter's list.
                if(view.getId()==R.id.imageButton_shareSms){
                    shareSms((SmsListDataModel) smsList.get(position));

                }
            }
        });
    }

    public final void loadCredits(){

        final ActionCallback action = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                // A null result means the load failed, so the sync button comes back for a manual
                // retry; on success the account and credit are stored and shown.
                if(data == null){
                    DialogHelper.showDialog(context, null, 0, R.string.msg_get_credit_error, R.string.ok, 0, 0, 0);
                    creditDetailText.setText("---");
                    syncCreditButton.setVisibility(View.VISIBLE);
                }else {
                    smsAccount = (SmsAccount) data;
                    credit = smsAccount.getCredit();
                    syncCreditButton.setVisibility(View.GONE);
                    creditDetailText.setText(credit+"");
                }
                // Runs on both paths so the spinner never stays visible after the callback.
                creditProgressBar.setVisibility(View.GONE);
            }
        };
        // Hides the sync button and shows the progress bar for the whole request, so a second tap
        // cannot start another load while one is pending.
        syncCreditButton.setVisibility(View.GONE);
        creditProgressBar.setVisibility(View.VISIBLE);
        // Credit requests use getServerHost, while the spreadsheet request uses
        // getDefaultServerHost.
        RequestQueue requestQueue = new RequestQueueBuilder(SmsActivity.this,OmrEvaluatorUtils.getServerHost()).build();
        CreditLoader creditLoader = new CreditLoader(SmsActivity.this, requestQueue, action);

    }

    /**
     * Offers the message to any app that handles plain-text sends, with the exam name plus "
     * Report" as the subject.
     */
    public final void shareSms(SmsListDataModel smsListDataModel){
        try{
            Intent shareSMSIntent = new Intent(Intent.ACTION_SEND);
            shareSMSIntent.setType("text/plain");
            shareSMSIntent.putExtra(Intent.EXTRA_SUBJECT, examId.getExamName()+" Report");
            shareSMSIntent.putExtra(Intent.EXTRA_TEXT,smsListDataModel.getMessage());

            // Extra keys that some messaging apps read to preselect the recipient; apps that don't
            // read them still get the text.
            shareSMSIntent.putExtra("jid", smsListDataModel.getPhoneNo() + "@s.whatsapp.net");

            shareSMSIntent.putExtra("address", smsListDataModel.getPhoneNo());
            startActivity(Intent.createChooser(shareSMSIntent, "Share via"));

        }catch (Exception e){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        // Every later step reads examId, so the intent must carry a serializable EXAM_ID.
        this.examId = (ExamId)getIntent().getSerializableExtra("EXAM_ID");
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Results and report data are built before the views because the spinner setup uses
        // paramList right away.
        this.resultList = buildResultList(this.examId);
        this.paramList = buildReportParams(this.resultList);
        bindViews();
        setupToolbar();
        // Must come after bindViews, since it changes the visibility of the send button and credit
        // layout and can start a credit load that updates the bound views.
        updateCreditVisibility();
        setupTemplateSpinner();
        setupEditTemplateButton();
        setupSendButton();
        setupSyncButton();
        setupListClick();
        setupBuyCreditButton();
        setupExcelButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCreditVisibility();
        setupTemplateSpinner();
    }

    public final void showExcelError(final String email, final String driveName) {
        final ActionCallback onRetry = new ActionCallback() {
            @Override
            public void onAction(final Object data) {
                sendExcelByEmail(email, driveName);
            }
        };
        DialogHelper.showDialog(context, onRetry, R.string.error,
                R.string.msg_error_excel_download,
                R.string.retry,
                R.string.cancel,
                0, R.drawable.icon_alerttriangle
        );
    }

    /**
     * Each call replaces the Cancel handler, so Cancel stops the task passed in most recently, or
     * only closes the dialog when that was null.
     */
    public final void showProgressDialog(final ExcelDownloadTask task) {
        progressDialog.setMessage(getString(R.string.downloading_excel));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (task != null) {
                    task.cancel();
                }
                dialog.dismiss();
            }
        });

        // Display Progress Dialog
        progressDialog.show();
    }

    public final void setupSyncButton() {
        syncCreditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCredits();
            }
        });
    }

    /**
     * After the link refresh reports back, credits are loaded whatever data the refresh returns.
     */
    public final void refreshSmsLink() {
        RequestQueue requestQueue = new RequestQueueBuilder(SmsActivity.this,OmrEvaluatorUtils.getServerHost()).build();
        SmsLinkRefresher linkRefresher = new SmsLinkRefresher(requestQueue,new ActionCallback() {
            @Override
            public void onAction(Object data) {
                loadCredits();
            }
        });
    }


    /**
     * The stored country code is compared without regard to case, so "in" also counts; a missing
     * code defaults to empty and hides the SMS controls.
     */
    public final void updateCreditVisibility() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        String country_code = prefs.getString("user_country_code", "");

        if(!country_code.toUpperCase().equals("IN")) {
            sendSmsButton.setVisibility(View.GONE);
            creditLayout.setVisibility(View.GONE);
            return;
        }

        sendSmsButton.setVisibility(View.VISIBLE);
        creditLayout.setVisibility(View.VISIBLE);
        // When the stored SMS_LINK_EXP is greater than getCurrentMinutes, the link is refreshed
        // first; both paths end in loadCredits.
        if(prefs.getInt("SMS_LINK_EXP", 0) > OmrEvaluatorUtils.getCurrentMinutes()){
            refreshSmsLink();
        }else{
            loadCredits();
        }
    }
}
