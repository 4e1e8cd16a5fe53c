/*
 * Read-only day view of another user's work, chosen by a static user id that
 * MemberWeekWorkFragment also reads. Each refresh hides the name layout and requests day details
 * for that user and date. The response's timeline and summary are shown, and the name and
 * reference come from the timeline data. setUserId must be called before this fragment refreshes.
 * Clocking is never offered: the button is hidden and no click listener is supplied.
 */
package si.welvevio.time.work;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Retrofit;

import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.api.common.ClockingEvent;
import si.welvevio.time.api.common.TimeLineData;
import si.welvevio.time.api.common.WorkHoursSummary;
import si.welvevio.time.api.work.detail.day.DetailDayWorkResponse;
import si.welvevio.time.api.work.home.DetailDayWorkRequest;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.navigation.TopDrawerManager;

public class MemberMainWorkFragment extends AbstractMainWorkFragment {
    /**
     * Static, so it outlives fragment instances; navigation names fragments only by class, and the
     * week view reads it through getUserId.
     */
    private static String _userId;

    public static String getUserId() {
        return _userId;
    }

    public static void setUserId(String userId) {
        MemberMainWorkFragment._userId = userId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hidden once the activity exists; getOnBtnClockInClickListener also returns null for this
        // view.
        this._btnClockIn.setVisibility(View.GONE);
    }

    @Override
    protected void onRefreshData(LocalDate date) {
        // INVISIBLE keeps the layout's space while the new day loads; updateHomeScreenData fills
        // it from the response.
        this._userNameRefLayout.setVisibility(View.INVISIBLE);
        final DetailDayWorkRequest detailDayWorkRequest = new DetailDayWorkRequest();
        detailDayWorkRequest.Date = DateTimeHelper.toDateString(date);
        // The member's id goes in the encrypted body, while the Post path argument below is still
        // the signed-in account's id.
        detailDayWorkRequest.UserId = _userId;

        ApiRequestCallback<DetailDayWorkResponse> apiRequestCallback = new ApiRequestCallback<DetailDayWorkResponse>(this, DetailDayWorkResponse.class) {
            @Override
            public void activityCallback(DetailDayWorkResponse response) {
                updateHomeScreenData(response.TimeLineData, response.WorkHoursSummaryData, response.DailyEvents, date);
            }
        };

        Retrofit retrofit = getMainActivity().Retrofit();

        if (retrofit == null) {
            apiRequestCallback.callback(null, AjaxStatus.NETWORK_ERROR);
            return;
        }

        Call<String> getUserDayDetailsCall = retrofit.create(ApiUrlInterfaces.GetUserDayDetails.class).Post(getMainActivity().GetUserAccount().userId, getMainActivity().GetEncryptedRequestData(detailDayWorkRequest));
        getUserDayDetailsCall.enqueue(ApiUrlInterfaces.GetCallback(apiRequestCallback));
    }

    @Override
    protected void updateHomeScreenData(TimeLineData timeLineData, WorkHoursSummary workHoursSummary, ClockingEvent[] clockingEvents, LocalDate date) {
        super.updateHomeScreenData(timeLineData, workHoursSummary, clockingEvents, date);

        // The name shown is taken from the response's timeline data, not from stored user data.
        this._userNameRefLayout.updateDisplay(timeLineData.UserName, timeLineData.UserReferenceId);
    }

    @Override
    public boolean isUserModeMyFragment() {
        return false;
    }

    @Override
    public void onTimeUnitChanged(int timeUnit) {
        if (timeUnit == TopDrawerManager.WEEK) {
            _fragmentChangeListener.onChangeFragment(MemberWeekWorkFragment.class);
        }
    }

    @Override
    protected View.OnClickListener getOnBtnClockInClickListener() {
        return null;
    }

    /**
     * Intentionally empty: the offline state changes nothing on this member view.
     */
    @Override
    public void onlineModeState(boolean online) {

    }
}
