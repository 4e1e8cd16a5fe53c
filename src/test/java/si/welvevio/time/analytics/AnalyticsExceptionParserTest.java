/*
 * Checks that the analytics description of a crash starts with the thread name and the exception
 * line, and then holds the stack frames in the "\tat" form and the cause's "Caused by:" line.
 */
package si.welvevio.time.analytics;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class AnalyticsExceptionParserTest {

    @Test
    public void theDescriptionHasTheThreadAndTheWholeStackTrace() {
        Exception crash = new IllegalStateException("boom", new ArithmeticException("cause"));

        String description = new AnalyticsExceptionParser().getDescription("worker-1", crash);

        assertTrue(description, description.startsWith("Thread: worker-1, Exception: java.lang.IllegalStateException: boom"));
        assertTrue(description, description.contains("\tat " + getClass().getName() + ".theDescriptionHasTheThreadAndTheWholeStackTrace("));
        assertTrue(description, description.contains("Caused by: java.lang.ArithmeticException: cause"));
    }
}
