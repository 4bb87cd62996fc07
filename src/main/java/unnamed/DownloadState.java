package unnamed;

/**
 * Completion flags that a worker thread polls while a Firebase task finishes on the main thread.
 * Callers use either done or finished, and startMillis or startTime, for the same meaning.
 */
public class DownloadState {
    public volatile boolean done;
    public volatile boolean finished;
    public volatile boolean success;
    public final long startMillis = System.currentTimeMillis();
    public final long startTime = startMillis;
}
