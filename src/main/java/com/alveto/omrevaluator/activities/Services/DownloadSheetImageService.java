/*
 * Downloads a student's scanned answer-sheet pages from Firebase Storage into the exam's local
 * folder when the local copy is missing or was replaced by a newer upload. startDownload queues an
 * intent. onHandleIntent goes on only for a cloud account with an active purchase.
 * requestSheetImages then asks the server for that roll number's image records and hands them to
 * downloadMissingImages, which starts an asynchronous download for each stale page. Each
 * successful download replaces the local sheet-image row and broadcasts UPDATE_SHEET_IMAGE so
 * listeners can refresh that page.
 */
package com.alveto.omrevaluator.activities.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alveto.omrevaluator.clients.SyncClients.GetSheetImagesRequest;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.database.SheetImageModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.serializable.ArchivedResult.SheetImageDto;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.scanner.SheetDimension;
import com.alveto.omrevaluator.templateui.scansheet.CheckedSheetImageActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.Constants;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import unnamed.OmrEvaluatorUtils;
import unnamed.ResultCallback;

public class DownloadSheetImageService extends IntentService{

    /**
     * Holds the service itself, set in the constructor, so the success lambda can reach it through
     * getServiceContext.
     */
    Context context;

    public DownloadSheetImageService() {
        super("DownloadImageService");
        this.context = this;
    }

    /**
     * The action string and the extra keys EXAM_ID, ROLL_NUMBER and PAGE_INDEX form the contract
     * with whatever receiver listens for page updates.
     */
    private void sendImageUpdateBroadcast(ExamId examId, int rollNumber, int pageIndex) {
        Intent intent = new Intent("UPDATE_SHEET_IMAGE");
        intent.putExtra("EXAM_ID", examId);
        intent.putExtra("ROLL_NUMBER", rollNumber);
        intent.putExtra("PAGE_INDEX", pageIndex);
        this.sendBroadcast(intent);
    }

    /**
     * The remote object is named SHEET_IMAGES_FOLDER/orgId/cloudId/uploadId_roll_page.jpg. For
     * example, upload id 1700, roll 12 and page 0 end in 1700_12_0.jpg, the same shape
     * SyncImageService uses when uploading.
     */
    private void downloadSheetImage(ExamId currentExamId, SheetImageDto sheetImageDto) {

        TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(this).getTemplateJson(currentExamId);
        String rootFolder = templateDataJsonModel.getFolderPath();
        String orgId = OrgProfile.getInstance(this).getOrgId();
        try {
            File folderFile = new File(rootFolder);
            // The folder is created first so that getFile has a directory to write the local file
            // into.
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
            FirebaseStorage storage = FirebaseStorage.getInstance("gs://sheet-store.example");
            String filePath = CheckedSheetImageActivity.buildImagePath(rootFolder, sheetImageDto.rollNumber, sheetImageDto.pageIndex);
            // getFile returns at once and the listeners fire later, possibly after onHandleIntent
            // has returned. A failed download is ignored and leaves the local row untouched.
            storage.getReference().child(Constants.SHEET_IMAGES_FOLDER + "/" + orgId + "/" + templateDataJsonModel.getCloudId() + "/" + sheetImageDto.uploadId + "_" + sheetImageDto.rollNumber + "_" + sheetImageDto.pageIndex + ".jpg").getFile(new File(filePath))
                    .addOnFailureListener(exception -> {
                    })
                    .addOnSuccessListener(taskSnapshot -> {
                        ResultRepository resultRepository = ResultRepository.getInstance(DownloadSheetImageService.this.getServiceContext());
                        // The old row is deleted before saving, so one row remains per exam, roll
                        // and page. It is saved as synced with the remote upload id, so
                        // downloadMissingImages skips it until the server reports a different id.
                        resultRepository.deleteSheetImage(currentExamId, sheetImageDto.rollNumber, sheetImageDto.pageIndex);
                        // The sheet dimensions arrive as JSON and are parsed with Gson into
                        // SheetDimension. The model's fourth-from-last field is passed as null,
                        // and filePath points at the file just written.
                        SheetImageModel sheetImageModel = new SheetImageModel(currentExamId.getExamName(), sheetImageDto.rollNumber, null, currentExamId.getClassName(), currentExamId.getExamDate(), new Gson().fromJson(sheetImageDto.sheetDimensionJson, SheetDimension.class), filePath, sheetImageDto.pageIndex);
                        sheetImageModel.setUploadId(sheetImageDto.uploadId);
                        sheetImageModel.setSynced(true);
                        resultRepository.saveOrUpdateSheetImage(sheetImageModel);
                        DownloadSheetImageService.this.notifyImageUpdate(currentExamId, sheetImageDto.rollNumber, sheetImageDto.pageIndex);
                    })
                    .addOnProgressListener(taskSnapshot -> {
                    });
        } catch (Exception e) {
            // Any exception while preparing the download, such as a missing template row, is
            // printed and only this page is skipped.
            e.printStackTrace();
        }
    }

    private Context getServiceContext() {
        return this.context;
    }

    private void notifyImageUpdate(ExamId currentExamId, int rollNumber, int pageIndex) {
        this.sendImageUpdateBroadcast(currentExamId, rollNumber, pageIndex);
    }

    /**
     * A repository lookup is made for every record to decide whether that page needs fetching.
     */
    private void downloadMissingImages(ExamId currentExamId, ArrayList<SheetImageDto> sheetImageDtos) {
        for (SheetImageDto sheetImageDto : sheetImageDtos) {
            ResultRepository resultRepository = ResultRepository.getInstance(this);
            SheetImageModel sheetImageModel = resultRepository.getSheetImage(currentExamId, sheetImageDto.rollNumber, sheetImageDto.pageIndex);
            // A page is fetched when there is no local row, or when the local row is synced but
            // carries a different upload id. A local row that is not yet synced holds a scan still
            // waiting for upload and is never overwritten here.
            if (sheetImageModel == null || (sheetImageModel.isSynced() && sheetImageModel.getUploadId() != sheetImageDto.uploadId)) {
                this.downloadSheetImage(currentExamId, sheetImageDto);
            }
        }
    }

    private void requestSheetImages(ExamId examId, int rollNumber) {
        TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(this).getTemplateJson(examId);
        // Nothing is requested unless the template has both cloud sync and image sync switched on.
        if (templateDataJsonModel.isCloudSyncOn() && templateDataJsonModel.isSyncImages()) {
            // This is the number of page layouts in the template. A two-page template needs
            // exactly two records, and a shorter or longer list is dropped without downloading
            // anything.
            int matrixSize = templateDataJsonModel.getSheetTemplate().getPageLayouts().length;
            new GetSheetImagesRequest(this, templateDataJsonModel.getCloudId(), rollNumber, new ResultCallback() {
                @Override
                public void onResult(boolean isSuccessful, int statusCode, Object object) {
                    if (isSuccessful && object != null) {
                        // The callback object is cast to a list of SheetImageDto, one per page.
                        ArrayList<SheetImageDto> images = (ArrayList<SheetImageDto>) object;
                        if (images.size() == matrixSize) {
                            DownloadSheetImageService.this.downloadMissingImages(examId, images);
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isSubscribed = OmrEvaluatorUtils.hasActivePurchase(this);
        PurchaseAccount purchaseAccount = OmrEvaluatorUtils.loadPurchaseAccount(this);
        // A null intent or no stored purchase account ends the call with nothing done.
        if (intent != null && purchaseAccount != null) {
            if (purchaseAccount.getAccountType().equals(Constants.CLOUD_ACCOUNT_TYPE) && isSubscribed) {
                ExamId currentExamId = (ExamId) intent.getSerializableExtra("EXAM_ID");
                // A default of -1 marks a missing roll number, which the check below rejects along
                // with a missing exam id.
                int rollNumber = intent.getIntExtra("ROLL_NUMBER", -1);
                if ("ACTION_DOWNLOAD_IMAGES".equals(intent.getAction())) {
                    if (currentExamId != null && rollNumber>-1) {
                        this.requestSheetImages(currentExamId, rollNumber);
                    }
                }
            }
        }
    }

    /**
     * The exam id and roll number are put in the intent under the same keys that onHandleIntent
     * reads back.
     */
    public static void startDownload(Context context, ExamId examId, int rollNumber) {
        Intent intent = new Intent(context, DownloadSheetImageService.class);
        intent.setAction("ACTION_DOWNLOAD_IMAGES");
        intent.putExtra("EXAM_ID", examId);
        intent.putExtra("ROLL_NUMBER", rollNumber);
        context.startService(intent);
    }
}
