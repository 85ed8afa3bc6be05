/*
 * Runs only the test method AppStart.start through JUnitCore, prints each failure trace to stderr,
 * reports the outcome with the screenshot path, and exits with 0 on success or 1 otherwise.
 */
package cn.dradaria.notepad;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs {@link AppStart#start} (Robolectric needs a JUnit runner) in a
 * JVM on the test class path: {@code mvn -q test-compile exec:exec}.
 */
public class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppStart.class, "start"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("RunApp: " + (result.wasSuccessful() ? "started" : "FAILED")
                + ", screenshot " + AppStart.SCREENSHOT);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
