/*
 * Moves exams flagged for archiving out of the live repositories into encrypted .exm files. It can
 * also copy those files and their records to Firebase Storage and Firestore, and it removes
 * archives queued for deletion. runSync drives three passes in a fixed order: archiveExam for each
 * archiving template, uploadArchivedModel for each local archive record when signed in, then
 * deleteArchive for each pending id. Each cloud helper starts a Firebase task, then blocks the
 * worker thread, polling every 500 ms for up to ten minutes until a callback sets the shared
 * DownloadState. Progress goes out as UPDATE_EXAM_LIST broadcasts for exam-side steps and
 * UPDATE_ARCHIVE_EXAM_LIST broadcasts for archive-side ones.
 */
package com.alveto.omrevaluator.activities.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alveto.omrevaluator.clients.SyncClients.Models.ExamAction;
import com.alveto.omrevaluator.database.ArchivedLocalDataModel;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.serializable.ArchivedResult.ArchiveProgress;
import com.alveto.omrevaluator.serializable.ArchivedResult.ArchivedPendingDelete;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.Constants;
import unnamed.DownloadState;
import unnamed.ExamFileCodec;
import unnamed.OmrEvaluatorUtils;
import com.google.firebase.auth.FirebaseUser;

/**
 * IntentService hands queued intents one at a time to a single worker thread, so the blocking
 * waits in the cloud helpers do not stall the UI thread and two sync runs in this service never
 * overlap.
 */
public class ArchiveSyncService extends IntentService {

    public ArchiveSyncService() {
        super("ArchiveSyncService");
    }

    /**
     * Static bridge used from the upload progress listener to post an UPDATE_EXAM_LIST broadcast
     * through the given service instance.
     */
    public static void notifyExamProgress(ArchiveSyncService archiveSyncService, int i, String archiveId) {
        archiveSyncService.broadcastExamProgress(i, archiveId);
    }

    /**
     * Only intents carrying ACTION_SYNC_ARCHIVE start work; onHandleIntent ignores a null intent
     * or any other action.
     */
    public static void startSync(Context context) {
        Intent intent = new Intent(context, ArchiveSyncService.class);
        intent.setAction("ACTION_SYNC_ARCHIVE");
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("ACTION_SYNC_ARCHIVE".equals(action)) {
                runSync();
            }
        }
    }

    /**
     * The order matters: an exam archived in the first pass gains a local archive record that the
     * second pass can upload in the same run. A successful upload removes that local record, which
     * is what later lets deleteArchive treat an archive without a local record as one stored in
     * the cloud.
     */
    public final void runSync() {

        //Do local archiving
        TemplateRepository templateRepository = TemplateRepository.getInstance(this);
        ArrayList<TemplateDataJsonModel> localArchivingExams = templateRepository.getArchivingTemplatesJson();
        if (localArchivingExams != null && localArchivingExams.size() > 0) {
            for (TemplateDataJsonModel templateDataJsonModel : localArchivingExams) {
                archiveExam(templateDataJsonModel);

                // For cloud-synced exams the cloud id is sent through sendExamActions right after
                // archiveExam returns, whether or not every archiving step succeeded.
                if (templateDataJsonModel.isCloudSyncOn()) {
                    ArrayList<ExamAction> actions = new ArrayList<>();
                    actions.add(new ExamAction(templateDataJsonModel.getCloudId(), true, false));
                    OmrEvaluatorUtils.sendExamActions(getApplicationContext(), actions);
                }
            }
        }
        //do local , cloud sync
        boolean isSignedIn = OmrEvaluatorUtils.isSignedIn(this);
        // Uploads need a signed-in user; when signed out, local archive records stay in place and
        // a later signed-in run picks them up.
        if (isSignedIn) {
            ArrayList<ArchivedLocalDataModel> localArchivedExams = templateRepository.getArchiveLocalDataModels();
            if (localArchivedExams != null && localArchivedExams.size() > 0) {
                for (ArchivedLocalDataModel archivedLocalDataModel : localArchivedExams) {
                    uploadArchivedModel(archivedLocalDataModel);
                }
            }

        }

        // delete Archived exams
        ArrayList<String> pendingDeleteArchiveIds = ArchivedPendingDelete.getPendingArchiveIds(this);
        // deleteArchive removes an id from the ArchivedPendingDelete list only once its deletion
        // completes, so an id whose cloud step fails stays queued for the next run.
        if (pendingDeleteArchiveIds != null && pendingDeleteArchiveIds.size() > 0) {
            for (String archiveId : pendingDeleteArchiveIds) {
                deleteArchive(archiveId);
            }
        }

    }

    /*
        Upload archived exams if logged in
     */
    public final void uploadArchivedModel(ArchivedLocalDataModel archivedLocalModel) {
        String archiveId = archivedLocalModel.getTemplateId();
        // The file is uploaded first and the Firestore record second; if the file upload fails
        // nothing else happens and the local record remains for a retry. The upload's own 20 to 90
        // progress goes to the exam list, while this method reports 60, 80 and 100 on the archive
        // list.
        boolean success = uploadArchiveFile(archiveId);

        if (success) {
            broadcastArchiveProgress(60, archiveId, "CLOUD_SYNC");
            boolean addRecord = uploadArchiveRecord(archivedLocalModel);
            if (addRecord) {

                broadcastArchiveProgress(80, archiveId, "CLOUD_SYNC");

                TemplateRepository templateRepository = TemplateRepository.getInstance(this);

                //Delete Archived local
                templateRepository.deleteArchiveLocalModel(archivedLocalModel.getTemplateId());

                // Re-reads the record to confirm the delete took effect; 100 and the analytics
                // event are sent only when it is gone.
                if (templateRepository.getArchiveLocalDataModel(archivedLocalModel.getTemplateId()) == null) {
                    broadcastArchiveProgress(100, archiveId, "CLOUD_SYNC");
                    FirebaseAnalytics.getInstance(this).logEvent("ARCHIVED_EXAM_CLOUD", null);
                }
            }
        }
    }

    /*
        Local archiving
     */
    public final void archiveExam(TemplateDataJsonModel templateDataJsonModel) {

        //Prepare archiving
        String archiveId = templateDataJsonModel.getArchiveId();
        // The id is the current time in milliseconds as a string. It is set on the model here and
        // saved to the repository together with the payload once the file has been written.
        if (archiveId == null) {
            archiveId = System.currentTimeMillis() + "";
            templateDataJsonModel.setArchiveId(archiveId);
        }

        ExamId backUpExamId = new ExamId(templateDataJsonModel.getName(), templateDataJsonModel.getClassName(), templateDataJsonModel.getExamDate());
        SheetTemplate2 sheetTemplate2 = templateDataJsonModel.getSheetTemplate();
        // Get All results
        ResultRepository resultRepository = ResultRepository.getInstance(this);
        ArrayList<ResultDataJsonModel> resultDataJsonModels = resultRepository.getAllResultJson(backUpExamId);
        ArchiveProgress archiveProgress = templateDataJsonModel.getArchivePayload();

        broadcastExamProgress(20, archiveId);
        //Write archived file
        if (archiveProgress == null || !archiveProgress.isExpExm()) {
            // The file is written only when there is no payload yet or its expExm flag is false.
            // After a write the flag is set to true, progress 70 is stored and the template is
            // saved, so a rerun after a later step failed skips rewriting the file and reuses the
            // saved archive id.
            boolean success = writeArchiveFile(archiveId, backUpExamId, sheetTemplate2, resultDataJsonModels);
            if (!success) return;
            archiveProgress = templateDataJsonModel.getArchivePayload();
            archiveProgress.setExpExm(true);
            archiveProgress.setProgress(70);
            templateDataJsonModel.setArchivePayload(archiveProgress);
            TemplateRepository.getInstance(this).saveOrUpdateTemplateJson(templateDataJsonModel);
            broadcastExamProgress(70, archiveId);
        }


        //save Archived data to local Exam Db
        boolean success = saveArchiveRecord(archiveId, backUpExamId, resultDataJsonModels.size(), sheetTemplate2.getAnswerOptions().size() - 1);
        if (!success) return;

        //delete backed up data
        success = deleteExamData(backUpExamId);
        // The live exam is deleted only after the archive file and its record exist, so a failure
        // in an earlier step returns before any exam data is removed.
        if (!success) return;


        broadcastExamProgress(100, archiveId);
        FirebaseAnalytics.getInstance(this).logEvent("ARCHIVED_EXAM_LOCAL", null);

    }

    /**
     * The type extra tells receivers which flow the progress belongs to; this class sends
     * CLOUD_SYNC and DELETE.
     */
    public final void broadcastArchiveProgress(int progress, String archiveId, String type) {
        Intent intent = new Intent("UPDATE_ARCHIVE_EXAM_LIST");
        intent.putExtra("progress", progress);
        intent.putExtra("file_id", archiveId);
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }

    /**
     * Carries no type extra; it is used for local archiving steps and for file upload progress.
     */
    public final void broadcastExamProgress(int progress, String templateId) {
        Intent intent = new Intent("UPDATE_EXAM_LIST");
        intent.putExtra("progress", progress);
        intent.putExtra("file_id", templateId);
        sendBroadcast(intent);
    }

    /**
     * Builds the exam file from the template, results and exam id, encrypts it with ExamFileCodec
     * and writes it to Constants.ARCHIVE_FOLDER/<archiveId>.exm under the external files dir; any
     * exception, including one from the codec, makes it return false.
     */
    public final boolean writeArchiveFile(String archiveId, ExamId backUpExamId, SheetTemplate2 sheetTemplate2, ArrayList<ResultDataJsonModel> resultDataJsonModels) {
        boolean success = true;
        File folder = new File(getApplicationContext().getExternalFilesDir(Constants.EXTERNAL_DIR_TYPE), Constants.ARCHIVE_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String fileName = archiveId + ".exm";
        File archiveFile = new File(folder, fileName);

        FileOutputStream stream = null;
        try {
            byte[] raw = ExamFileCodec.encryptModel(ExamFileCodec.createExamFile(sheetTemplate2, resultDataJsonModels, backUpExamId));
            stream = new FileOutputStream(archiveFile);
            stream.write(raw);
            stream.flush();
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
            //Delete file if exception occurs
            archiveFile.deleteOnExit();
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    public final boolean saveArchiveRecord(String archiveId, ExamId examId, int resultsSize, int sheetSize) {
        boolean success = true;
        File folder = new File(getApplicationContext().getExternalFilesDir(Constants.EXTERNAL_DIR_TYPE), Constants.ARCHIVE_FOLDER);

        if (!folder.exists()) {
            folder.mkdirs();
        }
        String fileName = archiveId + ".exm";
        File archiveFile = new File(folder, fileName);
        // length() is 0 for a missing file; the size is bytes divided by 1024 with truncation, so
        // a 5,000-byte file gives 4 and the record stores 4 * 2 = 8.
        int sizeMb = (int) (archiveFile.length() / 1024);
        ArchivedLocalDataModel archivedLocalDataModel = new ArchivedLocalDataModel(archiveId, examId.getExamName(), examId.getClassName(), examId.getExamDate(), OmrEvaluatorUtils.getCurrentDate(), sizeMb * 2, 1, resultsSize, sheetSize);


        TemplateRepository templateRepository = TemplateRepository.getInstance(this);
        templateRepository.saveOrUpdateArchiveLocalDataModel(archivedLocalDataModel);
        // Success is judged by reading the record back after the save, not by a return value from
        // the save.
        archivedLocalDataModel = templateRepository.getArchiveLocalDataModel(archiveId);
        if (archivedLocalDataModel == null) {
            success = false;
        }
        return success;
    }

    /**
     * Returns whatever deleteTemplateJson reports; the initial false is always overwritten.
     */
    public final boolean deleteExamData(ExamId backUpExamId) {
        boolean success = false;
        TemplateRepository templateRepository = TemplateRepository.getInstance(this);

        //delete template data
        success = templateRepository.deleteTemplateJson(backUpExamId);
        return success;
    }

    /*
        Delete Archived Exams
     */
    public final void deleteArchive(String archiveId) {

        // A missing local record means the archive was already uploaded, so the cloud file, the
        // local copy and the Firestore field are removed in that order; otherwise only the local
        // file and the local record are removed. Either way progress goes 40, 70, 100 under type
        // DELETE, and the id leaves the pending list at the end.
        boolean success;

        TemplateRepository templateRepository = TemplateRepository.getInstance(this);
        ArchivedLocalDataModel archivedLocalDataModel = templateRepository.getArchiveLocalDataModel(archiveId);
        //Delete Cloud archived record

        if (archivedLocalDataModel == null) {
            // A failure to delete the cloud file or the Firestore field returns early and keeps
            // the id pending; the result of the local file delete is not checked.
            success = deleteCloudArchiveFile(archiveId);
            if (!success) return;
            broadcastArchiveProgress(40, archiveId, "DELETE");

            //Delete Archived file local
            deleteLocalArchiveFile(archiveId);
            broadcastArchiveProgress(70, archiveId, "DELETE");
            success = deleteCloudArchiveRecord(archiveId);
            if (!success) return;

        } else {
            //Delete Archived file local
            deleteLocalArchiveFile(archiveId);
            broadcastArchiveProgress(40, archiveId, "DELETE");

            templateRepository.deleteArchiveLocalModel(archiveId);
            broadcastArchiveProgress(70, archiveId, "DELETE");
        }
        ArchivedPendingDelete.deletArchiveId(this, archiveId);
        broadcastArchiveProgress(100, archiveId, "DELETE");
        FirebaseAnalytics.getInstance(this).logEvent("ARCHIVED_EXAM_DELETE", null);
    }

    public final boolean deleteLocalArchiveFile(String archiveId) {
        boolean success = true;

        File folder = new File(getApplicationContext().getExternalFilesDir(Constants.EXTERNAL_DIR_TYPE), Constants.ARCHIVE_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String fileName = archiveId + ".exm";
        File archiveFile = new File(folder, fileName);
        // A missing file counts as success; only an existing file whose delete fails yields false.
        if (archiveFile.exists()) {
            success = archiveFile.delete();
        }
        return success;
    }

    public final boolean deleteCloudArchiveFile(String archiveId) {
        boolean success;
        FirebaseStorage cloudStorageClient = FirebaseStorage.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || cloudStorageClient == null) {
            return false;
        }
        String fileName = archiveId + ".exm";
        // Same Storage path that uploadArchiveFile writes to: folder, user uid, then the .exm file
        // name.
        Task<Void> task = cloudStorageClient.getReference().child(Constants.ARCHIVE_FOLDER
                + "/" + user.getUid() + "/" + fileName).delete();
        DownloadState state = new DownloadState();

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Both failure branches mark the task done and successful, including the
                // missing-object case, so DownloadState's starting value decides the result only
                // when the wait expires with no callback.
                if (e.getMessage().equals("Object does not exist at location.")) {
                    state.done = true;
                    state.success = true;
                } else {
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("ERROR_STORAGE_DELETE", null);
                    state.done = true;
                    state.success = true;
                }

            }
        })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        state.done = true;
                        state.success = true;
                    }
                });

        // Task listeners added without an executor run on the main thread, so this worker-thread
        // loop can poll the flags they set; 600000 ms is ten minutes, checked every 500 ms.
        while (System.currentTimeMillis() - state.startTime < 600000L) {
            if (state.done)
                break;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        success = state.success;
        return success;
    }

    public final boolean deleteCloudArchiveRecord(String archiveId) {
        boolean success;
        com.google.firebase.firestore.FirebaseFirestore firestore = com.google.firebase.firestore.FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        final DownloadState state = new DownloadState();

        // FieldValue.delete() removes only this archive's field from the user's ArchivedExams
        // document, leaving other archives in it untouched; update fails if the document does not
        // exist, which yields false here.
        Map<String, Object> recordMap = new HashMap<>();
        recordMap.put(archiveId, FieldValue.delete());

        firestore.collection("ArchivedExams")
                .document(user.getUid())
                .update(recordMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        state.done = true;
                        state.success = true;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        state.done = true;
                        state.success = false;
                    }
                });

        while (System.currentTimeMillis() - state.startTime < 600000L) {
            if (state.done)
                break;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        success = state.success;
        return success;
    }

    /**
     * Returns false without uploading when no user is signed in or the archive file is missing, so
     * that archive's local record stays for the next run.
     */
    public final boolean uploadArchiveFile(final String archiveId) {
        FirebaseStorage cloudStorageClient = FirebaseStorage.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || cloudStorageClient == null) {
            return false;
        }

        File folder = new File(getApplicationContext().getExternalFilesDir(Constants.EXTERNAL_DIR_TYPE), Constants.ARCHIVE_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String fileName = archiveId + ".exm";
        File archiveFile = new File(folder, fileName);
        if (!archiveFile.exists()) {
            return false;
        }
        UploadTask uploadTask = cloudStorageClient.getReference().child(Constants.ARCHIVE_FOLDER + "/" + user.getUid() + "/" + fileName).putFile(Uri.fromFile(archiveFile));

        final DownloadState state = new DownloadState();

        // The success and failure listeners end the wait below, while the progress listener maps
        // bytes sent onto 20 to 90 on the exam list.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                state.done = true;
                state.success = false;
            }
        })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        state.done = true;
                        state.success = true;
                    }
                })
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                        // Maps the ratio of bytes transferred to total bytes from 0..1 onto 20..90. For example, 0.5
                        // gives 70 * 0.5 + 20 = 55.
                        double localProgress = (taskSnapshot.getBytesTransferred() * 1.0) / (taskSnapshot.getTotalByteCount());
                        double progress = 70 * localProgress + 20;
                        notifyExamProgress(ArchiveSyncService.this, (int) progress, archiveId);
                    }
                });

        while (System.currentTimeMillis() - state.startTime < 600000L) {
            if (state.done)
                break;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return state.success;
    }

    public final boolean uploadArchiveRecord(ArchivedLocalDataModel archivedLocalDataModel) {
        com.google.firebase.firestore.FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Map<String, Object> record = new HashMap<>();
        // Writes the local model as a field keyed by its template id and merges it, so fields from
        // earlier uploads in the same document are kept; deleteCloudArchiveRecord removes the same
        // key.
        record.put(archivedLocalDataModel.getTemplateId(), archivedLocalDataModel);
        final DownloadState state = new DownloadState();
        firestore.collection("ArchivedExams").document(user.getUid())
                .set(record, SetOptions.merge())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        state.done = true;
                        state.success = false;
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {

                    @Override
                    public void onSuccess(Void aVoid) {
                        state.done = true;
                        state.success = true;
                    }
                });

        while (System.currentTimeMillis() - state.startTime < 600000L) {
            if (state.done)
                break;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return state.success;
    }


}
