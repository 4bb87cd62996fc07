/*
 * Merges the student results carried by a synced exam file into the local result store, for the
 * exam held by the owning callback's activity. Each server result is matched to a local one by
 * exam and roll number. Only two cases write: an existing local result already marked synced is
 * refreshed from the server report, and a missing one is created from it. Local results that exist
 * but are not marked synced are left untouched.
 */
package com.alveto.omrevaluator.activities;

import com.alveto.omrevaluator.Clients.SyncClients.Models.StudentResultPartialResponse;
import com.alveto.omrevaluator.Clients.SyncClients.Models.SyncExamFile;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.ResultRepository;
import com.alveto.omrevaluator.DataBaseUtil.ResultDataJsonModel;
import com.alveto.omrevaluator.adapters.ResultItem2;

import com.google.gson.Gson;

public class ResultSyncRunnable implements Runnable {
    public final TemplateSyncCallback owner;
    public final SyncExamFile file;

    public ResultSyncRunnable(TemplateSyncCallback owner, SyncExamFile file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        // A file with no student results writes nothing and returns at once.
        if (file.getStudentResults() == null) {
            return;
        }
        ResultRepository repository = ResultRepository.getInstance(ResultActivity.getActivityContext(owner.activity));

        for (StudentResultPartialResponse result : file.getStudentResults()) {
            ResultDataJsonModel localResult = repository.getResult(owner.activity.examId, result.getRollNo());
            if (localResult != null && localResult.isSynced()) {
                ResultItem2 item = new Gson().fromJson(result.getReport(),ResultItem2.class);
                localResult.setResultItem(item);
                localResult.setSynced(true);
                repository.saveOrUpdateResultJsonAsSynced(localResult);
            }

            // A new result takes the exam name, class and date from the activity's exam id. Both
            // trailing constructor flags start false, and then only the synced flag is set before
            // saving.
            if (localResult == null) {
                ResultDataJsonModel newLocalResult = new ResultDataJsonModel(
                        owner.activity.examId.getExamName(),
                        result.getRollNo(),
                        owner.activity.examId.getClassName(),
                        owner.activity.examId.getExamDate(),
                        new Gson().fromJson(result.getReport(), ResultItem2.class),
                        false,
                        false);
                newLocalResult.setSynced(true);
                repository.saveOrUpdateResultJsonAsSynced(newLocalResult);
            }
        }
    }
}
