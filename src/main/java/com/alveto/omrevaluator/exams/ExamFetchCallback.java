/*
 * Takes the outcome of fetching an exam file. On success it may refresh the stored template from
 * the fetched exam, then hands SyncResultsRunnable and TriggerUploadRunnable to a BackgroundTask.
 * An unsuccessful result does nothing.
 */
package com.alveto.omrevaluator.exams;

import com.alveto.omrevaluator.clients.SyncClients.Models.ExamPartialResponse;
import com.alveto.omrevaluator.clients.SyncClients.Models.Published;
import com.alveto.omrevaluator.clients.SyncClients.Models.SyncExamFile;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import unnamed.BackgroundTask;
import com.google.gson.Gson;
import unnamed.ResultCallback;

public class ExamFetchCallback implements ResultCallback {
    public final ExamDetailActivity activity;
    public final TemplateDataJsonModel model;
    public final boolean forceUpload;


    public ExamFetchCallback(ExamDetailActivity parent, TemplateDataJsonModel model, boolean forceUpload) {
        activity = parent;
        this.model = model;
        this.forceUpload = forceUpload;
    }

    @Override
    public void onResult(boolean isSuccess, int code, Object result) {
        if(isSuccess){
            SyncExamFile examFile = (SyncExamFile) result;
            TemplateDataJsonModel localModel = TemplateRepository.getInstance(activity).getTemplateJson(activity.examId);
            // The fetched template overwrites local data only when the stored row is already
            // synced, so a row saved through saveOrUpdateTemplateJson, which clears the flag,
            // keeps its local edits. The code expects a stored row for activity.examId.
            if(examFile.getExam()!=null&&localModel.isSynced()){
                ExamPartialResponse exam = examFile.getExam();
                SheetTemplate2 sheetTemplate = new Gson().fromJson(exam.getTemplate(), SheetTemplate2.class);
                model.setSheetTemplate(sheetTemplate);
                // Published is true only for Published.PUBLISHED; any other status stores false.
                // The constructor's model is updated and saved as synced.
                model.setPublished(exam.getPublished()== Published.PUBLISHED);
                model.setLastUpdatedOn(exam.getUpdatedOn());
                TemplateRepository.getInstance(activity).saveOrUpdateTemplateJsonAsSynced(model);
            }
            // Runs whether or not the template was refreshed, including when the fetched file has
            // no exam.
            new BackgroundTask(new SyncResultsRunnable(this, examFile), new TriggerUploadRunnable(this)).execute();
        }
    }
}
