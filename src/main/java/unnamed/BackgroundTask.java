package unnamed;

import android.os.AsyncTask;

/**
 * Runs one step off the main thread, then the next step on the main thread.
 */
public class BackgroundTask extends AsyncTask<Void, Void, Void> {
    private final Runnable backgroundStep;
    private final Runnable completionStep;

    public BackgroundTask(Runnable backgroundStep, Runnable completionStep) {
        this.backgroundStep = backgroundStep;
        this.completionStep = completionStep;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (backgroundStep != null) {
            backgroundStep.run();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (completionStep != null) {
            completionStep.run();
        }
    }
}
