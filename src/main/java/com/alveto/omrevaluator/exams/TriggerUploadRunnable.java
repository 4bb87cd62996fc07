package com.alveto.omrevaluator.exams;

/**
 * Calls uploadExamData with the fetch callback's activity and forceUpload flag.
 */
public class TriggerUploadRunnable implements Runnable {
    public final ExamFetchCallback parent;

    public TriggerUploadRunnable(ExamFetchCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.uploadExamData(parent.forceUpload);
    }
}
