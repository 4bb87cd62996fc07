package unnamed;

/**
 * Shared state between a network callback and the worker thread that waits for it: the callback
 * sets done and success, the waiting loop gives up 10 minutes after startTime.
 */
public class DownloadState {
    public volatile boolean done = false;
    public volatile boolean success = false;
    public final long startTime = System.currentTimeMillis();
}
