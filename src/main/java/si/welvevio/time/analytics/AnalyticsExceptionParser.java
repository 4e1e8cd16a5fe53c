/*
 * Formats an uncaught exception for analytics as the thread name followed by the full stack trace.
 */
package si.welvevio.time.analytics;

import com.google.android.gms.analytics.ExceptionParser;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class AnalyticsExceptionParser implements ExceptionParser {

    @Override
    public String getDescription(String thread, Throwable throwable) {
        return "Thread: " + thread + ", Exception: " + ExceptionUtils.getStackTrace(throwable);
    }
}
