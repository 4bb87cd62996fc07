/*
 * Merges the student results from a fetched exam file into local result storage. ExamFetchCallback
 * runs it through a BackgroundTask. Each result is looked up by the activity's exam id plus its
 * roll number.
 */
package com.alveto.omrevaluator.exams;

import com.alveto.omrevaluator.clients.SyncClients.Models.StudentResultPartialResponse;
import com.alveto.omrevaluator.clients.SyncClients.Models.SyncExamFile;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;

import com.google.gson.Gson;

public class SyncResultsRunnable implements Runnable{
    public final ExamFetchCallback parent;
    public final SyncExamFile examFile;

    public SyncResultsRunnable(ExamFetchCallback parent, SyncExamFile examFile) {
        this.parent = parent;
        this.examFile = examFile;
    }

    @Override
    public void run() {
        // A null result list leaves local storage untouched.
        if(examFile.getStudentResults()!=null){
            ResultRepository resultRepository = ResultRepository.getInstance(parent.activity);
            for (StudentResultPartialResponse result: examFile.getStudentResults()) {
                ResultDataJsonModel localModel = resultRepository.getResult(parent.activity.examId, result.getRollNo());
                // An existing row is replaced only when it is already synced. A local row that is
                // not synced matches neither branch and keeps its data.
                if(localModel!=null&&localModel.isSynced()){
                    localModel.setResultItem(new Gson().fromJson(result.getReport(), ResultItem.class));
                    localModel.setSynced(true);
                    resultRepository.saveOrUpdateResultJsonAsSynced(localModel);
                }
                // A roll number with no local row gets a new model built from the three ExamId
                // parts and the parsed report, with two false flags, saved as synced.
                if(localModel==null){
                    ResultDataJsonModel downloadedModel = new ResultDataJsonModel(parent.activity.examId.getExamName(), result.getRollNo(), parent.activity.examId.getClassName(), parent.activity.examId.getExamDate(),
                            new Gson().fromJson(result.getReport(), ResultItem.class), false, false);
                    downloadedModel.setSynced(true);
                    resultRepository.saveOrUpdateResultJsonAsSynced(downloadedModel);
                }

            }
        }
    }
}
