/*
 * Runnable that, when run, hands the stored token and runtime extras to the processor's startWork.
 */
package unnamed;

import androidx.work.WorkerParameters;

public final class StartWorkRunnable implements Runnable {

    public final Processor mProcessor;
    public final WorkRecord mStartStopToken;
    public final WorkerParameters.RuntimeExtras mRuntimExtras;

    public StartWorkRunnable(Processor processor, WorkRecord startStopToken, WorkerParameters.RuntimeExtras runtimeExtras) {
        // The processor and token go through the not-null check; runtime extras do not and are
        // passed on as given.
        ParameterChecks.checkNotNullParameter(processor, "processor");
        ParameterChecks.checkNotNullParameter(startStopToken, "startStopToken");
        mProcessor = processor;
        mStartStopToken = startStopToken;
        mRuntimExtras = runtimeExtras;
    }

    @Override
    public void run() {
        mProcessor.startWork(mStartStopToken, mRuntimExtras);
    }
}
