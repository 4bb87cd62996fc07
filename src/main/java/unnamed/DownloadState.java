package unnamed;

/**
 * Completion flags that a worker thread polls while a Firebase task finishes on the main thread.
 */
public class DownloadState {
    public volatile boolean done;
    public volatile boolean success;
    public final long startTime = System.currentTimeMillis();
}
