/*
 * Shows today's presence list for a group and, for users allowed to clock for a group, opens a
 * group clocking dialog. onActivityCreated creates the today-only navigation manager and asks it
 * to refresh. refreshData posts the signed-in account's user id with an encrypted request. Its
 * callback fills the list, caches the presence array in user stored data and updates the date
 * display. onlineModeState hides the content while offline, and populatePresenceList shows it
 * again once a non-empty list arrives. A completed clock-in reloads the list and stops location
 * updates.
 */
package si.welvevio.time.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import retrofit2.Retrofit;

import si.welvevio.time.AbstractWelvevioFragment;
import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.api.work.grouppresence.GroupPresenceResponse;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.clocking.AbstractClockingFragment;
import si.welvevio.time.clocking.group.GroupClockingFragment;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.navigation.TopTodayOnlyNavigationManager;
import si.welvevio.time.storeddata.UserStoredData;
import si.welvevio.time.storeddata.UserStoredDataHelper;

public class GroupPresenceFragment extends AbstractWelvevioFragment implements TopTodayOnlyNavigationManager.TodayOnlyNavigationListener, ApiRequestCallback.OnlineModeStatusListener {
    /**
     * Created in onActivityCreated; the refresh callback and onlineModeState both use it, so
     * neither may run before then.
     */
    private TopTodayOnlyNavigationManager _todayOnlyNavigationManager;
    private ListView _listView;
    /**
     * Stays null until the first response arrives; after that the same adapter is reused and only
     * its data is replaced.
     */
    private GroupPresenceAdapter _listAdapter;
    private View _mainContentLayout;
    private Button _btnClockIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_group_presence, container, false);

        this._listView = view.findViewById(R.id.list_group_presence);

        this._mainContentLayout = view.findViewById(R.id.group_presence_main_content);

        this._btnClockIn = view.findViewById(R.id.button_clock_in);
        // The listener field is set by its initializer when the fragment is constructed, so it is
        // already non-null when onCreateView runs.
        this._btnClockIn.setOnClickListener(onBtnClockInClickListener);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this._todayOnlyNavigationManager = new TopTodayOnlyNavigationManager(this);
        this._todayOnlyNavigationManager.showSettingsIcon();
        // Starts the first load through the navigation manager once it exists.
        this._todayOnlyNavigationManager.onRefreshClicked();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, so a permission saved while another screen was open takes effect
        // when the user returns here.
        int buttonsVisibility = UserStoredDataHelper.getUserStoredData(getActivity()).userPermissions.GroupClockingAllowed ? View.VISIBLE : View.GONE;

        this._btnClockIn.setVisibility(buttonsVisibility);
    }

    @Override
    public boolean isUserModeMyFragment() {
        return false;
    }

    @Override
    public void refreshData() {
        ApiRequestCallback<GroupPresenceResponse> apiRequestCallback = new ApiRequestCallback<GroupPresenceResponse>(this, GroupPresenceResponse.class) {
            @Override
            public void activityCallback(GroupPresenceResponse response) {
                // The list copy feeds the adapter, and the original array is what gets stored
                // below.
                ArrayList<GroupPresenceDataResponse> groupPresenceList = CommonHelper.arrayToList(response.UsersPresence);
                populatePresenceList(groupPresenceList);

                UserStoredData userStoredData = UserStoredDataHelper.getUserStoredData(getActivity());
                // Only the presence field is overwritten; the rest of the stored user data is
                // saved back unchanged.
                userStoredData.groupPresenceData = response.UsersPresence;

                UserStoredDataHelper.saveUserStoredData(getActivity(), userStoredData);

                _todayOnlyNavigationManager.updateDateDisplay();
            }
        };

        Retrofit retrofit = getMainActivity().Retrofit();

        if (retrofit == null) {
            // With no Retrofit instance, no request is sent. The failure is reported through the
            // same callback with a null response and code NETWORK_ERROR.
            apiRequestCallback.callback(null, AjaxStatus.NETWORK_ERROR);
            return;
        }

        // The response is wrapped by ApiUrlInterfaces.GetCallback, which hands it to
        // apiRequestCallback. The request payload is built from null, so only the user id selects
        // the data.
        retrofit.create(ApiUrlInterfaces.GetPresenceData.class)
                .Post(getMainActivity().GetUserAccount().userId, getMainActivity().GetEncryptedRequestData(null)).enqueue(ApiUrlInterfaces.GetCallback(apiRequestCallback));
    }

    @Override
    public void onlineModeState(boolean online) {
        this._todayOnlyNavigationManager.setOnlineMode(online);

        // While offline, the whole list area is hidden, not only the refresh controls.
        int contentVisibility = online ? View.VISIBLE : View.GONE;

        this._mainContentLayout.setVisibility(contentVisibility);
    }

    private void populatePresenceList(ArrayList<GroupPresenceDataResponse> groupPresenceList) {
        // If the adapter exists, repopulateAdapter replaces its rows; otherwise a new adapter is
        // created for the group_presence_list_item layout.
        if (this._listAdapter == null) {
            this._listAdapter = new GroupPresenceAdapter(getMainActivity(), R.layout.group_presence_list_item, groupPresenceList);
        } else {
            this._listAdapter.repopulateAdapter(groupPresenceList);
        }

        this._listView.setAdapter(this._listAdapter);

        // Example: content was hidden by onlineModeState(false), and then a response with 3
        // entries arrives, so it becomes visible. With 0 entries it stays hidden.
        if (this._mainContentLayout.getVisibility() == View.GONE && groupPresenceList.size() > 0) {
            this._mainContentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getTabNavType() {
        return WelvevioMainActivity.TAB_NAV_HOME;
    }

    private View.OnClickListener onBtnClockInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Location updates start before the dialog opens and are stopped in onClockInComplete.
            WelvevioMainActivity.locationService.startLocationUpdates();

            GroupClockingFragment  groupClockingFragment = new GroupClockingFragment();
            groupClockingFragment.setOnClockInCompleteClickListener(onClockInCompleteClickListener);

            showDialogFragment(groupClockingFragment);
        }
    };

    private AbstractClockingFragment.OnClockInCompleteClickListener onClockInCompleteClickListener = new AbstractClockingFragment.OnClockInCompleteClickListener() {
        @Override
        public void onClockInComplete() {
            // Reloads presence so the member who just clocked shows the new state.
            refreshData();

            WelvevioMainActivity.locationService.stopLocationUpdates();
        }
    };
}
