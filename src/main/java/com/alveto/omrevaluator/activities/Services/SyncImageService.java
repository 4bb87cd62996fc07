/*
 * Uploads locally stored sheet images that are not yet synced to Firebase Storage and registers
 * each upload with the server, one image at a time on the IntentService worker thread. startSync
 * queues ACTION_SYNC_IMAGE. onHandleIntent goes on only for a cloud account with an active
 * purchase, then walks each exam returned by getAllImageSyncedActivatedExams. uploadImage and
 * submitSheetDto turn asynchronous callbacks into blocking calls by polling a DownloadState every
 * 100 ms. A row is marked synced with its upload id only when both calls succeed, and each
 * progress change is broadcast as UPDATE_IMAGE_SYNC_STATUS.
 */
package com.alveto.omrevaluator.activities.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.database.SheetImageModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.serializable.ArchivedResult.SheetImageDto;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.List;

import unnamed.Constants;
import unnamed.DownloadState;
import unnamed.OmrEvaluatorUtils;
import unnamed.ResultCallback;
import unnamed.SheetImageUploadRequest;

public class SyncImageService extends IntentService {

    Context context;
    /**
     * This static field is shared with other classes. It stays null until an exam with unsynced
     * images is found, and it is replaced for each such exam, so it describes the latest one only.
     */
    public static SyncProgress progress = null;

    public SyncImageService() {
        super("SyncImageService");
        this.context = this;
    }

    public static void startSync(Context context) {
        Intent intent = new Intent(context, SyncImageService.class);
        intent.setAction("ACTION_SYNC_IMAGE");
        context.startService(intent);
    }

    private void broadcastStatusUpdate() {
        Intent intent = new Intent("UPDATE_IMAGE_SYNC_STATUS");
        sendBroadcast(intent);
    }

    private void syncAllExams() {
        List<TemplateDataJsonModel> allImageSyncedExams = TemplateRepository.getInstance(context).getAllImageSyncedActivatedExams();
        for (TemplateDataJsonModel templateDataJsonModel : allImageSyncedExams) {
            syncExamImages(templateDataJsonModel);
        }
    }

    private void syncExamImages(TemplateDataJsonModel templateDataJsonModel) {
        String orgId = OrgProfile.getInstance(this).getOrgId();
        ResultRepository resultRepository = ResultRepository.getInstance(this);
        List<SheetImageModel> imageModels = resultRepository.getAllNonSyncImages(templateDataJsonModel.getExamId());

        // An exam with no unsynced images leaves progress holding the previous exam's counts.
        if (imageModels.size() > 0) {
            progress = new SyncProgress(templateDataJsonModel.getExamId(), imageModels.size(), 0, 0, true);
        }

        for (SheetImageModel imageModel : imageModels) {
            try {
                // The upload id goes into both the storage file name and the server record, which
                // lets DownloadSheetImageService rebuild the same path and compare ids.
                long uploadId = System.currentTimeMillis();
                if (uploadImage(imageModel, templateDataJsonModel.getCloudId(), orgId, uploadId)) {
                    SheetImageDto sheetImageDto = new SheetImageDto(templateDataJsonModel.getCloudId(), imageModel.getRollNo(), imageModel.getPageIndex(), uploadId, imageModel.getSheetDimensionJson());
                    boolean isSubmitted = submitSheetDto(sheetImageDto);
                    if (isSubmitted) {
                        imageModel.setSynced(true);
                        imageModel.setUploadId(uploadId);
                        resultRepository.saveOrUpdateSheetImage(imageModel);
                        updateProgress(1, 0, true);
                    } else {
                        updateProgress(0, 1, true);
                    }
                } else {
                    updateProgress(0, 1, true);
                }

            } catch (Exception e) {
                updateProgress(0, 1, true);
            }

        }
        // The final call sets the done field to false, since that field receives the isRunning
        // argument.
        updateProgress(0, 0, false);
    }

    /**
     * Adds the deltas to the running counts, so 3 synced plus 1 gives 4. done takes isRunning:
     * true while images are being processed and false at the end of an exam. The broadcast is sent
     * even when progress is null.
     */
    private void updateProgress(int synced, int failed, boolean isRunning) {
        if (progress != null) {
            progress.synced = progress.synced + synced;
            progress.failed += failed;
            progress.done = isRunning;
        }
        broadcastStatusUpdate();
    }

    private boolean uploadImage(SheetImageModel imageModel, long cloudId, String orgId, long uploadId) {
        FirebaseStorage storage = FirebaseStorage.getInstance("gs://sheet-store.example");
        // A missing org id or a missing local file returns false, which the caller counts as a
        // failed image.
        if (orgId == null || storage == null) {
            return false;
        }
        File folderFile = new File(imageModel.getImagePath());
        if (!folderFile.exists()) {
            return false;
        }
        UploadTask uploadTask = storage.getReference().child(Constants.SHEET_IMAGES_FOLDER + "/" + orgId + "/" + cloudId + "/" + uploadId + "_" + imageModel.getRollNo() + "_" + imageModel.getPageIndex() + ".jpg").putFile(Uri.fromFile(folderFile));
        DownloadState state = new DownloadState();
        uploadTask.addOnFailureListener(exception -> {
                    // Handle unsuccessful uploads
                    state.done = true;
                    state.success = false;
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        state.done = true;
                        state.success = true;
                    }
                })
                .addOnProgressListener(taskSnapshot -> {
                    //nothing to do here
                });
        // Firebase task listeners run on another thread, so this worker thread waits. It stops
        // when a listener sets done or 600000 ms (ten minutes) have passed since state.startTime,
        // then returns whatever success holds.
        while (true) {
            if (System.currentTimeMillis() - state.startTime >= 600000L) {
                break;
            }
            if (state.done){
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return state.success;
    }

    private boolean submitSheetDto(SheetImageDto sheetImageDto) {
        DownloadState state = new DownloadState();
        new SheetImageUploadRequest(this, sheetImageDto, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccessful, int statusCode, Object object) {
                // Success requires both the success flag and HTTP status 200. Any other outcome
                // ends the wait with success false.
                if (isSuccessful && statusCode == 200) {
                    state.done = true;
                    state.success = true;
                } else {
                    state.done = true;
                    state.success = false;
                }
            }
        });
        while (true) {
            if (System.currentTimeMillis() - state.startTime >= 600000L) {
                break;
            }
            if (state.done){
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return state.success;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isSubscribed = OmrEvaluatorUtils.hasActivePurchase(this);
        PurchaseAccount purchaseAccount = OmrEvaluatorUtils.loadPurchaseAccount(this);
        if (intent != null && purchaseAccount != null) {
            if (purchaseAccount.getAccountType().equals(Constants.CLOUD_ACCOUNT_TYPE) && isSubscribed) {
                // Sync runs only when no progress exists or progress.done is false, meaning the
                // last recorded exam run has reached its final updateProgress.
                if (progress == null || !progress.done) {
                    if ("ACTION_SYNC_IMAGE".equals(intent.getAction())) {
                        this.syncAllExams();
                    }
                }

            }
        }
    }

    /**
     * The counts start from the given values. synced and failed grow by one per image toward total
     * through updateProgress.
     */
    public class SyncProgress {
        public ExamId examId;
        public int total;
        public int synced;
        public int failed;
        public boolean done;

        public SyncProgress(ExamId examId, int total, int synced, int failed, boolean done) {
            this.examId = examId;
            this.total = total;
            this.synced = synced;
            this.failed = failed;
            this.done = done;
        }
    }
}
