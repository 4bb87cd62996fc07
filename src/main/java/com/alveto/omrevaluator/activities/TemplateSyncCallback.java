/*
 * Handles the result of an exam sync request for a ResultActivity. On success it may replace the
 * local template with the server's copy. It then hands the returned file to ResultSyncRunnable
 * through a BackgroundTask, whose completion step ResultSyncCompletion reports back to the
 * activity. Both runnables read the activity and refresh flag stored here.
 */
package com.alveto.omrevaluator.activities;

import com.alveto.omrevaluator.Clients.SyncClients.Models.ExamPartialResponse;
import com.alveto.omrevaluator.Clients.SyncClients.Models.Published;
import com.alveto.omrevaluator.Clients.SyncClients.Models.SyncExamFile;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.TemplateDataJsonModel;
import com.alveto.omrevaluator.Template.SheetTemplate2;

import unnamed.BackgroundTask;
import unnamed.AsyncResultCallback;
import com.google.gson.Gson;

public class TemplateSyncCallback implements AsyncResultCallback {
    public final ResultActivity activity;
    public final TemplateDataJsonModel templateModel;
    public final boolean refresh;

    public TemplateSyncCallback(ResultActivity activity, TemplateDataJsonModel templateDataJsonModel, boolean refresh) {
        this.activity = activity;
        this.templateModel = templateDataJsonModel;
        this.refresh = refresh;
    }

    @Override
    public void onResult(boolean b, int i, Object o) {
        // When b is false nothing is updated, and neither the result merge nor the completion step
        // is scheduled.
        if (b) {
            // A successful result is expected to carry a SyncExamFile.
            SyncExamFile examFile = (SyncExamFile) o;
            TemplateDataJsonModel templateJson = TemplateRepository.getInstance(ResultActivity.getActivityContext(activity)).getTemplateJson(activity.examId);
            // The synced check uses the template freshly read from the repository, while the
            // update goes into the templateModel given to the constructor. Local templates not
            // marked synced keep their content.
            if (examFile.getExam() != null && templateJson.isSynced()) {
                ExamPartialResponse exam = examFile.getExam();
                SheetTemplate2 sheetTemplate = new Gson().fromJson(exam.getTemplate(), SheetTemplate2.class);
                templateModel.setSheetTemplate(sheetTemplate);
                // Only the PUBLISHED status counts as published; any other value stores false.
                templateModel.setPublished(exam.getPublished() == Published.PUBLISHED);
                templateModel.setLastUpdatedOn(exam.getUpdatedOn());
                TemplateRepository.getInstance(ResultActivity.getActivityContext(activity)).saveOrUpdateTemplateJsonAsSynced(templateModel);
            }
            // Results are merged whether or not the template branch above ran.
            Runnable completion = new ResultSyncCompletion(this);
            Runnable runnable = new ResultSyncRunnable(this, examFile);
            BackgroundTask backgroundTask = new BackgroundTask(runnable, completion);
            backgroundTask.execute();
        }
    }


}
