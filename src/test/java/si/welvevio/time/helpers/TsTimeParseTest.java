/*
 * Checks DateTimeHelper.tryParseStringToTsTime, which either returns true and rewrites the
 * StringBuilder in place to sign, hours, colon, minutes, or returns false and leaves the text as
 * typed. The cases show minutes above 59 carried into hours, digit-only input split with the last
 * two digits as minutes, and a comma accepted in place of the colon.
 */
package si.welvevio.time.helpers;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The signed hours value of a balance-correction request (view type 3). */
public class TsTimeParseTest {

    private static String parsed(String typed) {
        StringBuilder value = new StringBuilder(typed);
        // The typed text is the assertion message, so a refused input names itself in the failure.
        assertTrue(typed, DateTimeHelper.tryParseStringToTsTime(value));
        return value.toString();
    }

    @Test
    public void acceptedFormsAreRewrittenToSignedHoursAndMinutes() {
        assertEquals("+0:0", parsed("+00:00"));
        assertEquals("+1:30", parsed("1:30"));
        assertEquals("-0:45", parsed("-0:45"));
        // Ninety minutes carry into the hours: 1:90 becomes 2:30.
        assertEquals("+2:30", parsed("1:90"));
        assertEquals("+5:0", parsed("5"));
        assertEquals("-12:0", parsed("-12"));
        // Three or four digits split before the last two: 105 is 1 hour 5 minutes, and 190 reads
        // as 1:90 and carries to 2:30.
        assertEquals("+1:5", parsed("105"));
        assertEquals("+12:45", parsed("1245"));
        assertEquals("+2:30", parsed("190"));
        assertEquals("+1:30", parsed("1,30"));
    }

    @Test
    public void refusedFormsLeaveTheTextAsTyped() {
        for (String typed : new String[] { "", "+", "1-2", "+-1", "--1", "1+", "1:", ":30", "1:2:3", "abc", "1:ab" }) {
            StringBuilder value = new StringBuilder(typed);
            assertFalse(typed, DateTimeHelper.tryParseStringToTsTime(value));
            assertEquals(typed, value.toString());
        }
    }
}
