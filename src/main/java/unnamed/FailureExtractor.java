/*
 * Returns what the future's tryInternalFastPathGetFailure reports, passing the TaskFuture call
 * through unchanged.
 */
package unnamed;

public abstract class FailureExtractor {
  public static Throwable getFailure(TaskFuture taskFuture) {
    return taskFuture.tryInternalFastPathGetFailure();
  }
}
