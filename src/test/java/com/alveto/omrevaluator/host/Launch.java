/*
 * Runs HostRun through JUnitCore outside the build's test runner, prints each failure with its
 * trace to stderr, and exits with 0 on success or 1 otherwise.
 */
package com.alveto.omrevaluator.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start command (README): runs HostRun outside Surefire. */
public class Launch {
  public static void main(String[] args) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    Result r = JUnitCore.runClasses(HostRun.class);
    r.getFailures().forEach(f -> { System.err.println(f); System.err.println(f.getTrace()); });
    System.exit(r.wasSuccessful() ? 0 : 1);
  }
}
