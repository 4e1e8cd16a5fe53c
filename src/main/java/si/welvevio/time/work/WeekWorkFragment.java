/*
 * Week view of work time lines. A refresh builds a request from the start and end dates, encrypts
 * it through the main activity and posts it with the user's id; the response's week time lines are
 * passed to updateTimeLines. Clicking a line opens the day fragment on that date, and switching
 * the time unit to DAY opens the same fragment.
 */
package si.welvevio.time.work;

import com.androidquery.callback.AjaxStatus;

import org.joda.time.LocalDate;

import retrofit2.Retrofit;

import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.api.work.detail.week.DetailWeekWorkRequest;
import si.welvevio.time.api.work.detail.week.DetailWeekWorkResponse;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.navigation.TopDrawerManager;

public class WeekWorkFragment extends AbstractWeekWorkFragment {
    @Override
    protected void onRefreshData(final LocalDate startDate, final LocalDate endDate) {
        DetailWeekWorkRequest request = new DetailWeekWorkRequest();
        request.StartDate = DateTimeHelper.toDateString(startDate);
        request.EndDate   = DateTimeHelper.toDateString(endDate);

        // Built before the Retrofit check so the same callback handles both the no-Retrofit case
        // and the real response. activityCallback gets the parsed response and passes only its
        // WeekTimeLines on.
        ApiRequestCallback<DetailWeekWorkResponse> callback = new ApiRequestCallback<DetailWeekWorkResponse>(this, DetailWeekWorkResponse.class) {
            @Override
            public void activityCallback(DetailWeekWorkResponse result) {
                WeekWorkFragment.this.updateTimeLines(result.WeekTimeLines);
            }
        };

        Retrofit retrofit = getMainActivity().Retrofit();

        if (retrofit == null) {
            // With no Retrofit instance the callback gets a null result and code NETWORK_ERROR, and no
            // request is sent.
            callback.callback(null, AjaxStatus.NETWORK_ERROR);
            return;
        }

        ApiUrlInterfaces.GetUserWeekDetails service = retrofit.create(ApiUrlInterfaces.GetUserWeekDetails.class);

        // The request object is encrypted into a string before sending; the plain object is never
        // posted.
        String encRequest = getMainActivity().GetEncryptedRequestData(request);
        // enqueue runs asynchronously; GetCallback wraps the ApiRequestCallback into the callback
        // type enqueue expects.
        service.Post(getMainActivity().GetUserAccount().userId, encRequest).enqueue(ApiUrlInterfaces.GetCallback(callback));
    }

    @Override
    protected void onTimeLineClick(LocalDate lineDay) {
        // The static date is set before the switch so MainWorkFragment opens on the clicked day.
        MainWorkFragment.setCurrentDate(lineDay);
        _fragmentChangeListener.onChangeFragment(MainWorkFragment.class);
    }

    @Override
    public void onTimeUnitChanged(int timeUnit) {
        // Only DAY switches fragments; every other value is ignored.
        switch(timeUnit) {
            case TopDrawerManager.DAY:
                _fragmentChangeListener.onChangeFragment(MainWorkFragment.class);
                break;
        }
    }

    @Override
    public boolean isUserModeMyFragment() {
        // Always true, whatever the state of the fragment.
        return true;
    }
}
