package com.soldaza.phone;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's run listener (pom.xml): before the first test it gives the JVM a default handler for
 * errors left uncaught on worker threads, which prints them, as a JVM does with none. The analytics
 * SDK that PhoneApplication starts puts its crash handler in front of the default one and, finding
 * none, ends the process (exit code 10): a test's leftover background work failing after that test
 * ended would otherwise end the whole run.
 */
public class LateErrorsReported extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
    }
}
