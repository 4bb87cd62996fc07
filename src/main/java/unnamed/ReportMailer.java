/*
 * Builds a PDF report card for one student's exam result, emails it, and reports success or
 * failure to the callback as a Boolean. The constructor starts the work: if email sending is
 * enabled and the address is longer than three characters, it runs ReportEmailTask; otherwise it
 * reports false at once. The task builds the PDF off the main thread and keeps the bytes and a
 * MessageReport in fields. It then hands them, on the main thread, to ReportEmailSender, whose
 * result arrives at emailListener. The PDF holds ReportWriter pages (summary, then one row per
 * question) and, optionally, annotated scans of the answer sheets.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.alveto.omrevaluator.database.SheetImageModel;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.models.MessageReport;
import com.alveto.omrevaluator.serializable.ReportData;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.alveto.omrevaluator.templateui.scanner.AnswerSheetOverlay;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.templateui.scanner.SheetDimension;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ReportMailer {

    public ReportRequest request;
    public ActionCallback callback;
    /**
     * Set in doInBackground only when the PDF bytes exist. onPostExecute runs after doInBackground
     * and treats null here as failure.
     */
    public MessageReport report;
    public Context context;
    public byte[] pdfBytes;

    public ReportMailer(Context context, ReportRequest request, ActionCallback callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;

        // Short-circuit evaluation means emailAddress is read only when sendEmail is true, so it
        // must be non-null in that case. Addresses of three characters or fewer are rejected.
        if (request.sendEmail == true && request.emailAddress.length() > 3) {
            new ReportEmailTask().execute();
        } else {
            notifyCallback(false);
        }
    }

    /**
     * Runs buildReportPdf on a background thread and the email handoff on the main thread. The
     * String arguments and the progress hooks are not used.
     */
    public class ReportEmailTask extends AsyncTask<String, Integer, Void> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(String... arg0) {
            pdfBytes = buildReportPdf(request);
            if (pdfBytes != null) {
                // Any character other than a letter, digit, underscore or hyphen becomes an
                // underscore. Exam "Mid Term 1" with roll 12 gives the subject
                // Report_Mid_Term_1_12.
                String dataAttach = request.examName.replaceAll("[^a-zA-Z0-9_-]", "_");
                int appVersion = 0;
                // If the package lookup fails, the version stays 0 and the report is still built.
                try {
                    appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                report = new MessageReport(request.emailAddress, request.ccEmail, 3, pdfBytes, "Report_" + dataAttach + "_" + request.rollNumber, appVersion, request.studentName);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void returnCode) {
            // The sender gets the report fields, the PDF bytes, a request queue for the default
            // server host, and emailListener to receive its result.
            if (report != null) {
                new ReportEmailSender(new ReportData(report.emailId, report.ccEmailID, report.mailSubject, report.appVersion, report.studentName),
                        report.data, new RequestQueueBuilder(context, OmrEvaluatorUtils.getDefaultServerHost()).build(), emailListener);
            } else {
                notifyCallback(false);
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * Writes one answer row: the question label, the marked answer, the key answer and the marks
     * rounded to thousandths. The key for the sheet's exam set is indexed by qumNo, the answer's
     * position in the result list, so the key and the answers must be in the same order.
     */
    public final void addAnswerRow(ReportWriter reportWriter, ResultItem resultItem, SheetTemplate2 template,int qumNo, AnswerValue ansVal) {
        ArrayList<AnswerOptionKey> key = ResultCalculator.getAnswerKeyOptions(template,resultItem.getExamSet());
        reportWriter.addAnswerLine(template.getLabelProfile().getQuestionNumberLabel(ansVal.getQuestionNumber()),
                AnswerCodec.answerValueToString(ansVal,template.getLabelProfile()),
                AnswerCodec.answerKeyToString(key.get(qumNo),template.getLabelProfile()),
                ""+ResultCalculator.roundToThousandths(ansVal.getMarksForAnswer()),
                false,ansVal.getMarkedState());
    }

    /**
     * Writes the grid header, then a title for subject 0 section 0, then a new title whenever the
     * subject or section id changes from the previous answer. Answers with ids (0,0), (0,0),
     * (0,1), (1,0) get titles before the first, third and fourth rows, so answers must be grouped
     * by section to get one title per section.
     */
    public final void addAnswerRows(ReportWriter reportWriter, ResultItem resultItem, SheetTemplate2 template) {
        int s = 0, sec = 0;
        LabelProfile labelProfile = template.getLabelProfile();
        reportWriter.addGridHeader(labelProfile.getQueNoString(),labelProfile.getAttemptedString(),labelProfile.getCorrectString(),labelProfile.getMarksString(),false);
        Subject2[] subjects = template.getTemplateParams().getSubjects();
        addSectionHeader(reportWriter, subjects, 0, 0);
        for(int i=0;i<resultItem.getAnswerValue2s().size();i++){
            AnswerValue ansVal = resultItem.getAnswerValue2s().get(i);

            if(s != ansVal.getSubjectId()||sec!=ansVal.getSectionId()){
                s = ansVal.getSubjectId();
                sec = ansVal.getSectionId();
                addSectionHeader(reportWriter,template.getTemplateParams().getSubjects(),s,sec);
            }
            addAnswerRow(reportWriter,resultItem,template,i,ansVal);
        }
    }

    /**
     * Fits the image inside the page minus 20 points in each dimension and centres it. When the
     * page is relatively wider than the image, the height sets the scale; otherwise the width
     * does. Images narrower than 800 pixels are shrunk further by width/800. A 400 by 600 image on
     * A4 (about 595 by 842 points) fits at 822/600, about 1.37, then halves to about 0.68, so it
     * is drawn about 274 by 411 points in the middle. A drawing failure is printed and the page
     * stays blank.
     */
    public final void drawImageOnPage(PDImageXObject image, PDPage pdfPage, PDPageContentStream contentStream) {

        float maxWidth = pdfPage.getMediaBox().getWidth() - 20;
        float maxHeight = pdfPage.getMediaBox().getHeight() - 20;


        int w = image.getWidth()>800?image.getWidth():800;

        double imageAspectRatio = 1.0 * image.getWidth() / image.getHeight();
        double pageAspectRatio = maxWidth / maxHeight;
        float scaledRatio = 1;
        if (pageAspectRatio > imageAspectRatio) {
            scaledRatio = maxHeight / image.getHeight();
        } else {
            scaledRatio = maxWidth / image.getWidth();
        }

        try {
            scaledRatio = scaledRatio*image.getWidth()/w;
            contentStream.drawImage(image, (pdfPage.getMediaBox().getWidth() - image.getWidth() * scaledRatio) / 2, (pdfPage.getMediaBox().getHeight() - image.getHeight() * scaledRatio) / 2, image.getWidth() * scaledRatio, image.getHeight() * scaledRatio);
            Log.d("TAG", "image converted to pdf");
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Creates the report PDF in the app's external documents folder and returns its bytes.
     * @param request contains all details of a report to be created
     */
    public final byte[] buildReportPdf(ReportRequest request) {

        ReportWriter reportWriter;
        // The file name is fixed, so each build overwrites the previous temporary file.
        String fileName = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/temp_report.pdf";

        PDDocument pdfDocument = new PDDocument();
        reportWriter = new ReportWriter();


        try {
            TemplateRepository templateRepository = TemplateRepository.getInstance(context);
            // If no template is saved, getTemplateJson returns null and this chained call throws
            // into the outer catch, so the method returns null.
            SheetTemplate2 template = templateRepository.getTemplateJson(new ExamId(request.examName, request.className, request.examDate)).getSheetTemplate();

            ResultRepository resultRepository = ResultRepository.getInstance(context);
            ResultItem resultItem = resultRepository.getResult(new ExamId(request.examName, request.className,
                    request.examDate),request.rollNumber).getResultItem(template);
            addSummary(reportWriter, request, resultItem, template);

            addAnswerRows(reportWriter,resultItem,template);


            // Each rendered page goes onto its own A4 page as a quality-100 JPEG. The bitmap is
            // recycled once drawn, so the pages list cannot be reused afterwards.
            ArrayList<Bitmap> pages = reportWriter.getPages();
            for (Bitmap page : pages) {
                PDRectangle mediaBox = PDRectangle.A4;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                page.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] bytes = byteArrayOutputStream.toByteArray();
                PDImageXObject pdfImage = JPEGFactory.createFromStream(pdfDocument, new ByteArrayInputStream(bytes));
                PDPage pdfPage = new PDPage(mediaBox);
                pdfDocument.addPage(pdfPage);
                PDPageContentStream contentStream = new PDPageContentStream(pdfDocument, pdfPage);
                drawImageOnPage(pdfImage, pdfPage, contentStream);
                contentStream.close();
                page.recycle();
            }


            // Scans are added only when the stored image count is non-zero and equals the
            // template's page layout count; otherwise the report has no scan pages.
            if(request.includeSheetImages) {
                ArrayList<SheetImageModel> images = resultRepository.getSheetImages(new ExamId(request.examName, request.className,
                        request.examDate),request.rollNumber);
                ArrayList<Bitmap> bitmaps = null;
                try {
                    if (images.size() > 0 && images.size() == template.getPageLayouts().length) {
                        // Sorting by page index keeps bitmaps, sheetDimensions and images aligned
                        // at the same index i for the overlay call.
                        AnswerCodec.sortByPageIndex(images);
                        bitmaps = new ArrayList<>();
                        ArrayList<SheetDimension> sheetDimensions = new ArrayList<>();
                        for (SheetImageModel sheetImageModel : images) {
                            sheetImageModel.getImagePath();
                            Bitmap bitmap = BitmapFactory.decodeFile(sheetImageModel.getImagePath());

                            // Every image is decoded before any scan page is drawn. An undecodable
                            // file or a missing sheet dimension therefore jumps to the inner catch
                            // with no scan pages added, and the text pages are still saved.
                            if (bitmap == null) {
                                throw new Exception("Image Missing");
                            } else {
                                bitmaps.add(bitmap);
                            }
                            SheetDimension sheetDimension = sheetImageModel.getSheetDimension();
                            if (sheetDimension == null) {
                                throw new Exception("Image Missing");
                            } else {
                                sheetDimensions.add(sheetDimension);
                            }
                        }
                        AnswerSheetOverlay answerSheetOverlay = new AnswerSheetOverlay();
                        for (int i = 0; i < bitmaps.size(); i++) {
                            Bitmap overlaidBitmap = answerSheetOverlay.annotateSheet(bitmaps.get(i),template,resultItem,sheetDimensions.get(i),request.rollNumber,images.get(i).getPageIndex());

                            PDRectangle mediaBox = PDRectangle.A4;
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            // Scans use JPEG quality 50, compared with 100 for the text pages.
                            overlaidBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                            byte[] bytes = byteArrayOutputStream.toByteArray();
                            PDImageXObject pdfImage = JPEGFactory.createFromStream(pdfDocument, new ByteArrayInputStream(bytes));
                            PDPage pdfPage = new PDPage(mediaBox);
                            pdfDocument.addPage(pdfPage);
                            PDPageContentStream contentStream = new PDPageContentStream(pdfDocument, pdfPage);
                            drawImageOnPage(pdfImage, pdfPage, contentStream);
                            contentStream.close();
                            // Only the overlaid copy is recycled here. The decoded originals are
                            // recycled below, including when the inner catch fired.
                            overlaidBitmap.recycle();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (bitmaps != null && bitmaps.size() > 0) {
                    for (Bitmap bitmap : bitmaps) {
                        bitmap.recycle();
                    }
                }
            }

            // The returned bytes come from saving the document to the file and reading that file
            // back; the document is closed before the read.
            pdfDocument.save(fileName);
            pdfDocument.close();
            return readFileBytes(new File(fileName));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                pdfDocument.close();
            } catch (IOException ignore) {
            }
        }

        return null;
    }

    public final void addSectionHeader(ReportWriter report, Subject2[] subjects, int s, int sec) {
        // s and sec must be valid indexes into the subjects array and into that subject's
        // sections, or the lookup throws.
        Subject2 currentSubject = subjects[s];
        report.addSectionTitle(currentSubject.getSubName() + " - " + currentSubject.getSections()[sec].getName(),false);
    }

    /**
     * Writes the header lines and the marks grid. Per-section marks and correct and incorrect
     * counts are also summed per subject, and percentages are taken against the maximum marks per
     * section. The overall percentage is total marks over the sum of all maxima times 100, so 45
     * of 60 gives 75.0. Because this is double division, a zero maximum yields Infinity or NaN
     * rather than throwing.
     */
    public final void addSummary(ReportWriter report,  ReportRequest reportReq, ResultItem resultItem, SheetTemplate2 template) {
        LabelProfile labelProfile = template.getLabelProfile();
        TemplateParams2 templateParams = template.getTemplateParams();

        double subsTotal[] = resultItem.getMarksForEachSubject();
        double subSection[][] = ResultCalculator.getMarksPerSection(resultItem,template);
        int subSectionAC[][] = ResultCalculator.getCorrectCounts(resultItem,template);
        int subSectionAW[][] = ResultCalculator.getIncorrectCounts(resultItem,template);
        int sumOfAC[] = ResultCalculator.sumIntRows(subSectionAC);
        int sumOfAW[] = ResultCalculator.sumIntRows(subSectionAW);
        double maxSubSection[][] = ResultCalculator.getMaxMarksPerSection(template);
        double subSectionPercent[][] = ResultCalculator.toSectionPercentages(subSection,maxSubSection);
        double maxSub[] = ResultCalculator.sumDoubleRows(maxSubSection);
        double subsPercent[] = ResultCalculator.toPercentages(subsTotal,maxSub);
        double totalMarks =resultItem.getTotalMarks();
        double fullTotal = ResultCalculator.sumDoubles(maxSub);
        double totalPercent =  totalMarks / fullTotal * 100;
        String examSetNames[] = labelProfile.getExamSetLabels();
        String grade = null;
        // grade stays null, and its line is skipped, when the template defines no grade levels.
        if(template.getGradeLevels()!=null){
            grade = ResultCalculator.findGrade(totalMarks,template.getGradeLevels());
        }

        report.addHeaderField(labelProfile.getReportCardString(),""+ reportReq.rollNumber);
        report.addLine(labelProfile.getNameString() +" : "+reportReq.studentName);
        report.addLine(labelProfile.getExamNameString() + " : " + reportReq.examName);
        // Exam set numbers index the label array from 1, so set 2 shows examSetNames[1], and set 0
        // writes no set line.
        if(resultItem.getExamSet()>0){
            report.addLine(labelProfile.getExamSetString() + " : " + examSetNames[resultItem.getExamSet()-1]);
        }
        report.addLine(labelProfile.getDateString()+" : "+reportReq.examDate);
        if(reportReq.rankEnabled == true) {
            report.addLine(labelProfile.getRankString()+" : "+reportReq.rank);
        }
        if (grade != null) {
            report.addLine(labelProfile.getGradeString()+" : "+grade);
        }
        report.addSpacing(50);

        // The marks heading carries the full total, such as Marks (60.0), because a double is
        // concatenated.
        report.addGridRow(labelProfile.getSubjectString(),labelProfile.getMarksString()+" ("+fullTotal+")",labelProfile.getPercentageString(),labelProfile.getCorrectAnswerString(),labelProfile.getIncorrectAnswerString(),false);

        for (int i = 0; i < subsTotal.length; i++) {
            report.addGridRow(templateParams.getSubjects()[i].getSubName(),""+ResultCalculator.roundToThousandths(subsTotal[i]),
                    ResultCalculator.roundToThousandths(subsPercent[i])+"%", ""+sumOfAC[i], ""+sumOfAW[i],false);
            // Section rows are listed under a subject only when it has more than one section; a
            // single-section subject shows just its own row.
            if(subSection[i].length>1){
                for(int j=0;j<subSection[i].length;j++){
                    report.addGridRow(templateParams.getSubjects()[i].getSections()[j].getName(),
                            ""+ResultCalculator.roundToThousandths(subSection[i][j]),
                            ResultCalculator.roundToThousandths(subSectionPercent[i][j])+"%",
                            ""+subSectionAC[i][j],
                            ""+subSectionAW[i][j],false);
                }
            }

        }

        // To Add TOTAL TOTAL value
        report.addGridRow(labelProfile.getTotalMarksString(),""+ResultCalculator.roundToThousandths(totalMarks),ResultCalculator.roundToThousandths(
                ResultCalculator.roundToThousandths(totalPercent))+"%", ""+ResultCalculator.sumInts(sumOfAC), ""+ResultCalculator.sumInts(sumOfAW),true);
        report.addSpacing(50);

    }

    /**
     * Any non-null result from the sender counts as success: it logs an analytics event, bumps the
     * stored email count and reports true. A null result reports false.
     */
    public ActionCallback emailListener = new ActionCallback() {

        @Override
        public void onAction(Object result) {
            if (result != null) {
                String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                mFirebaseAnalytics.logEvent("EMAIL_SENT", null);

                // Increment the number of emails sent.
                incrementEmailCount();

                notifyCallback(true);
                return;
            }

            notifyCallback(false);
        }
    };

    /**
     * Reports null to the callback and then drops it, so any later notifyCallback from the task or
     * the sender reaches no one.
     */
    public void cancel() {
        callback.onAction(null);
        callback = null;
    }

    /**
     * Reads the file with one read call into an array sized by the file's length. An open or read
     * error is printed and the method returns null.
     */
    public final byte[] readFileBytes(File file) {
        //init array with file length
        byte[] bytesArray = new byte[(int) file.length()];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fis.read(bytesArray); //read file into bytes[]
            return bytesArray;
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found.");
            e.printStackTrace();
        } catch (IOException e1) {
            System.out.println("Error Reading The File.");
            e1.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
        }

        return null;
    }

    public final void incrementEmailCount() {
        SharedPreferences s = context.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        int emailCount = s.getInt("count_email", 0);
        emailCount++;
        // Reads the count_email value in the MyPref file (0 when absent), adds one and writes it
        // back; commit writes synchronously before returning.
        s.edit().putInt("count_email", emailCount).commit();
    }

    /**
     * Passes Boolean true or false to the callback, or does nothing once cancel has cleared it.
     */
    public final void notifyCallback(boolean status) {
        if (status) {
            if (callback != null) {
                callback.onAction(new Boolean(true));
            }
        } else {
            if (callback != null) {
                callback.onAction(new Boolean(false));
            }
        }
    }
}
