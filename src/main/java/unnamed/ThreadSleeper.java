/*
 * Blocks the calling thread for the given milliseconds using Thread.sleep.
 */
package unnamed;

public class ThreadSleeper implements Sleeper {
    @Override
    public void sleep(int timeInMs) throws InterruptedException {
        Thread.sleep(timeInMs);
    }
}
