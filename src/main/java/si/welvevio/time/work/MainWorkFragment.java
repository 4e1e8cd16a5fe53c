/*
 * Day view of the signed-in user's work. For today, fillData fetches home screen data, saves the
 * user's name, reference, event definitions and permissions, notifies the permissions listener and
 * shows the timeline, hours summary and clocking events. Other dates load day details only. The
 * clock-in button shows only for today and only when the stored permissions allow clocking.
 * onCreate registers a sync-completion callback with the StoredClockingEventsSyncManager
 * singleton, and onDestroy clears it only if the manager still holds this fragment's callback. The
 * clocking dialog receives the last loaded clocking events and the navigation manager's offline
 * state.
 */
package si.welvevio.time.work;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Retrofit;

import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.common.ClockingEvent;
import si.welvevio.time.api.common.TimeLineData;
import si.welvevio.time.api.common.WorkHoursSummary;
import si.welvevio.time.api.work.detail.day.DetailDayWorkResponse;
import si.welvevio.time.api.work.home.DefaultTodayWorkDataResponse;
import si.welvevio.time.api.work.home.DefaultWorkResponse;
import si.welvevio.time.api.work.home.DetailDayWorkRequest;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.clocking.AbstractClockingFragment;
import si.welvevio.time.clocking.StoredClockingEventsSyncManager;
import si.welvevio.time.clocking.single.ClockingFragment;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.navigation.TopDrawerManager;
import si.welvevio.time.storeddata.UserStoredData;
import si.welvevio.time.storeddata.UserStoredDataHelper;

public class MainWorkFragment extends AbstractMainWorkFragment {
    /**
     * Set only from today's home screen response; it stays null until that arrives and is passed
     * to the clocking dialog.
     */
    private ClockingEvent[] _clockingEvents;
    /**
     * Kept as a field so onDestroy can compare it by identity with what the manager holds.
     */
    private Function0<Unit> _onSyncCompleted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-fill after stored offline clocking events are synced, so the screen shows the server
        // state; a sync can end after this fragment was replaced, and then nothing is re-filled.
        _onSyncCompleted = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (isAdded())
                    fillData();
                return null;
            }
        };
        StoredClockingEventsSyncManager.INSTANCE.setOnSyncCompleted(_onSyncCompleted);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released, so the manager keeps no destroyed fragment; a newer day view keeps its own.
        if (StoredClockingEventsSyncManager.INSTANCE.getOnSyncCompleted() == _onSyncCompleted)
            StoredClockingEventsSyncManager.INSTANCE.setOnSyncCompleted(null);
    }

    private void fillData() {
        // Clears the screen first so data from a previously shown date is not left visible while
        // loading. A null date is treated as today in updateHomeScreenData.
        updateHomeScreenData(new TimeLineData(), new WorkHoursSummary(), null, null);

        ApiRequestCallback<DefaultWorkResponse> apiRequestCallback = new ApiRequestCallback<DefaultWorkResponse>(this, DefaultWorkResponse.class) {
            @Override
            public void activityCallback(DefaultWorkResponse response) {
                // An answer that comes after this day view was replaced has no activity to save
                // or show it with.
                if (!isAdded())
                    return;
                // Must be saved before updateHomeScreenData below, because that method reads
                // userPermissions from stored data to decide the clock-in button's visibility.
                saveUserStoredData(response);
                _onUserPermissionsReceivedListener.onUserPermissionsReceived(response.UserPermissions);
                _userNameRefLayout.refreshDisplay();

                DefaultTodayWorkDataResponse todayWorkData = response.DefaultTodayWorkDataResponse;
                // Cached for the clock-in dialog, which is opened later from
                // onBtnClockInClickListener.
                _clockingEvents = todayWorkData.ClockingEvents;

                updateHomeScreenData(todayWorkData.TimeLineData, todayWorkData.WorkHoursSummaryData, todayWorkData.ClockingEvents, null);
            }
        };

        Retrofit retrofit = getMainActivity().Retrofit();

        if (retrofit == null) {
            apiRequestCallback.callback(null, AjaxStatus.NETWORK_ERROR);
            return;
        }

        ApiUrlInterfaces.GetHomeScreenData homeScreenDataService = retrofit.create(ApiUrlInterfaces.GetHomeScreenData.class);
        String requestData = getMainActivity().GetEncryptedRequestData(null);
        Call<String> homeScreenDataCall;

        // The encrypted payload is built from null; the server selects the data by the account's
        // user id.
        homeScreenDataCall = homeScreenDataService.Post(getMainActivity().GetUserAccount().userId, requestData);
        homeScreenDataCall.enqueue(ApiUrlInterfaces.GetCallback(apiRequestCallback));
    }

    @Override
    protected void updateHomeScreenData(TimeLineData timeLineData, WorkHoursSummary workHoursSummary, ClockingEvent[] clockingEvents, LocalDate date) {
        super.updateHomeScreenData(timeLineData, workHoursSummary, clockingEvents, date);

        // Cases: a date of yesterday hides the button, and a null date with null stored
        // permissions hides it. A null date, or today's date, with ClockingAllowed true shows it.
        if ((date != null && !DateTimeHelper.isToday(date)) || UserStoredDataHelper.getUserStoredData(getActivity()).userPermissions == null || !UserStoredDataHelper.getUserStoredData(getActivity()).userPermissions.ClockingAllowed) {
            _btnClockIn.setVisibility(View.GONE);
        } else {
            _btnClockIn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies only these five fields into the stored record; other stored fields such as
     * groupPresenceData are kept as they were.
     */
    private void saveUserStoredData(DefaultWorkResponse response) {
        UserStoredData userStoredData = UserStoredDataHelper.getUserStoredData(getActivity());

        userStoredData.userReferenceId = response.UserReferenceId;
        userStoredData.userName = response.UserName;
        userStoredData.eventDefinitions = response.EventDefinitions;
        userStoredData.groupClockingPermissions = response.DefaultTodayWorkDataResponse.GroupClockingPermissions;
        userStoredData.userPermissions = response.UserPermissions;

        UserStoredDataHelper.saveUserStoredData(getActivity(), userStoredData);
    }

    @Override
    public boolean isUserModeMyFragment() {
        return true;
    }

    @Override
    protected void onRefreshData(LocalDate date) {
        // Only today goes through fillData, which also refreshes stored user data and permissions;
        // other dates leave stored data untouched.
        if (DateTimeHelper.isToday(date)) {
            fillData();
        } else {
            final DetailDayWorkRequest detailDayWorkRequest = new DetailDayWorkRequest();
            detailDayWorkRequest.Date = DateTimeHelper.toDateString(date);

            ApiRequestCallback<DetailDayWorkResponse> apiRequestCallback = new ApiRequestCallback<DetailDayWorkResponse>(this, DetailDayWorkResponse.class) {
                @Override
                public void activityCallback(DetailDayWorkResponse response) {
                    // The non-null past date passed here makes updateHomeScreenData hide the
                    // clock-in button.
                    updateHomeScreenData(response.TimeLineData, response.WorkHoursSummaryData, response.DailyEvents, date);
                }
            };

            Retrofit retrofit = getMainActivity().Retrofit();

            if (retrofit == null) {
                apiRequestCallback.callback(null, AjaxStatus.NETWORK_ERROR);
                return;
            }

            // The date travels in the encrypted body, and the user id is the signed-in account's.
            Call<String> getUserDayDetailsCall = retrofit.create(ApiUrlInterfaces.GetUserDayDetails.class).Post(getMainActivity().GetUserAccount().userId, getMainActivity().GetEncryptedRequestData(detailDayWorkRequest));
            getUserDayDetailsCall.enqueue(ApiUrlInterfaces.GetCallback(apiRequestCallback));
        }
    }

    @Override
    public void onTimeUnitChanged(int timeUnit) {
        // Only WEEK switches to the week fragment. Any other value leaves the day view in
        // place.
        if (timeUnit == TopDrawerManager.WEEK) {
            _fragmentChangeListener.onChangeFragment(WeekWorkFragment.class);
        }
    }

    @Override
    public void onlineModeState(boolean online) {
        // Offline state goes to the day navigation and drawer, and the three content areas are
        // hidden together.
        this._dayNavigationManager.setOnlineMode(online);
        this._drawerManager.setOnlineMode(online);

        int contentVisibility = online ? View.VISIBLE : View.GONE;

        this._workMainLayout.setVisibility(contentVisibility);
        this._timeLineLayout.setVisibility(contentVisibility);
        this._workDetailsLayout.setVisibility(contentVisibility);
    }

    @Override
    protected View.OnClickListener getOnBtnClockInClickListener() {
        return onBtnClockInClickListener;
    }

    private View.OnClickListener onBtnClockInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WelvevioMainActivity.locationService.startLocationUpdates();

            // _clockingEvents may still be null if today's data has not loaded yet.
            ClockingFragment clockInFragment = ClockingFragment.newInstance(_clockingEvents, _dayNavigationManager.isOffline());
            clockInFragment.setOnClockInCompleteClickListener(onClockInCompleteClickListener);

            showDialogFragment(clockInFragment);
        }
    };

    private AbstractClockingFragment.OnClockInCompleteClickListener onClockInCompleteClickListener = new AbstractClockingFragment.OnClockInCompleteClickListener() {
        @Override
        public void onClockInComplete() {
            // Reloads today's data after clocking, whatever date the navigation shows.
            fillData();

            WelvevioMainActivity.locationService.stopLocationUpdates();
        }
    };
}
