package com.alveto.omrevaluator.exams;

/**
 * Calls triggerUploadExam with the fetch callback's activity and forceUpload flag.
 */
public class TriggerUploadRunnable implements Runnable {
    public final ExamFetchCallback parent;

    public TriggerUploadRunnable(ExamFetchCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ExamDetailActivity.triggerUploadExam(parent.activity, parent.forceUpload);
    }
}
