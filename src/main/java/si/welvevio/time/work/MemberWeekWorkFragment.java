/*
 * Week view for the member whose id MemberMainWorkFragment holds. Each refresh hides the name
 * layout, requests week details for the start and end dates and that member, and shows the
 * returned timelines. The name and reference come from the first timeline. Tapping a day sets the
 * date through MemberMainWorkFragment's static setCurrentDate and switches to the member day view.
 */
package si.welvevio.time.work;

import android.view.View;

import com.androidquery.callback.AjaxStatus;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Retrofit;

import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.api.common.TimeLineData;
import si.welvevio.time.api.work.detail.week.DetailWeekWorkRequest;
import si.welvevio.time.api.work.detail.week.DetailWeekWorkResponse;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.navigation.TopDrawerManager;

public class MemberWeekWorkFragment extends AbstractWeekWorkFragment {
    @Override
    protected void onRefreshData(LocalDate startDate, LocalDate endDate) {
        // Hidden while loading; updateTimeLines fills it again only when at least one timeline is
        // returned.
        this._userNameRefLayout.setVisibility(View.INVISIBLE);
        final DetailWeekWorkRequest detailWeekWorkRequest = new DetailWeekWorkRequest();
        detailWeekWorkRequest.StartDate = DateTimeHelper.toDateString(startDate);
        detailWeekWorkRequest.EndDate = DateTimeHelper.toDateString(endDate);
        // Read from the static id set for the member day view, so both views show the same user.
        detailWeekWorkRequest.UserId = MemberMainWorkFragment.getUserId();

        ApiRequestCallback<DetailWeekWorkResponse> apiRequestCallback = new ApiRequestCallback<DetailWeekWorkResponse>(this, DetailWeekWorkResponse.class) {
            @Override
            public void activityCallback(DetailWeekWorkResponse response) {
                updateTimeLines(response.WeekTimeLines);
            }
        };

        Retrofit retrofit = getMainActivity().Retrofit();

        if (retrofit == null) {
            apiRequestCallback.callback(null, AjaxStatus.NETWORK_ERROR);
            return;
        }

        Call<String> getUserWeekDetailsCall = retrofit.create(ApiUrlInterfaces.GetUserWeekDetails.class).Post(getMainActivity().GetUserAccount().userId, getMainActivity().GetEncryptedRequestData(detailWeekWorkRequest));
        getUserWeekDetailsCall.enqueue(ApiUrlInterfaces.GetCallback(apiRequestCallback));
    }

    @Override
    protected void updateTimeLines(TimeLineData[] timeLines) {
        super.updateTimeLines(timeLines);

        // With a null or empty array, the name layout stays as set at the start of the refresh,
        // which is invisible.
        if (timeLines != null && timeLines.length > 0) {
            TimeLineData firstTimeline = timeLines[0];

            this._userNameRefLayout.updateDisplay(firstTimeline.UserName, firstTimeline.UserReferenceId);
        }
    }

    @Override
    protected void onTimeLineClick(LocalDate date) {
        // The date is passed through a static setter because the next fragment is created from its
        // class alone.
        MemberMainWorkFragment.setCurrentDate(date);
        _fragmentChangeListener.onChangeFragment(MemberMainWorkFragment.class);
    }

    @Override
    public boolean isUserModeMyFragment() {
        return false;
    }

    @Override
    public void onTimeUnitChanged(int timeUnit) {
        // Only DAY returns to the member day view.
        if (timeUnit == TopDrawerManager.DAY) {
            _fragmentChangeListener.onChangeFragment(MemberMainWorkFragment.class);
        }
    }
}
