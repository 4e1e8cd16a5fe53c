package si.welvevio.time.clocking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import si.welvevio.time.api.clocking.AddClockingRequestData;
import si.welvevio.time.work.StoredClockingEventsHelper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StoredClockingEventsSyncManagerTest {

    @Test
    public void prepareTestDataStoresElevenOfflineWorkClockingsTwoMinutesApart() {
        StoredClockingEventsSyncManager.INSTANCE.prepareTestData();

        String stored = "";
        for (AddClockingRequestData c : StoredClockingEventsHelper.getClockingRequests(RuntimeEnvironment.getApplication()))
            stored += c.DateTime.substring(11) + " " + c.EventId + (c.IsOnline ? " online" : "") + (c.GpsLocation != null ? "" : " no GPS") + ",";
        assertEquals("12:20 66,12:22 66,12:24 66,12:26 66,12:28 66,12:30 66,12:32 66,12:34 66,12:36 66,12:38 66,12:40 66,", stored);
    }
}
