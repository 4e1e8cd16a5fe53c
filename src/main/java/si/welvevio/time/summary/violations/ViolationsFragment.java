/*
 * Shows, for a single date that can only be today or earlier, the users who have violations, as a
 * list in the summary tab. onActivityCreated creates a TopDayPastOnlyNavigationManager, seeds it
 * with the static _currentDate and asks it to refresh. refreshData is the DayNavigationListener
 * callback. It stores the date and posts an encrypted day request through the activity's Retrofit
 * instance. The list is then filled from the response inside an ApiRequestCallback. The static
 * date lets a newly created fragment open on the date that was last shown.
 */
package si.welvevio.time.summary.violations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.LocalDate;

import retrofit2.Retrofit;

import si.welvevio.time.AbstractWelvevioFragment;
import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.calculations.violations.ViolationItemResponse;
import si.welvevio.time.api.calculations.violations.ViolationsResponse;
import si.welvevio.time.api.work.home.DetailDayWorkRequest;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.navigation.AbstractTopNavigationManager;
import si.welvevio.time.navigation.SummaryMenuViewManager;
import si.welvevio.time.navigation.TopDayNavigationManager;
import si.welvevio.time.navigation.TopDayPastOnlyNavigationManager;
import si.welvevio.time.summary.ISummaryModeType;

public class ViolationsFragment extends AbstractWelvevioFragment implements TopDayNavigationManager.DayNavigationListener,
        ISummaryModeType {
    /**
     * Static, so it outlives the fragment instance and is shared by all of them. It is null until
     * refreshData runs for the first time, and it is read only when the navigation manager is
     * built.
     */
    private static LocalDate _currentDate;

    /**
     * Created when the first response arrives, then reused. Later responses only repopulate it.
     */
    private ViolationsListAdapter _listAdapter;

    /**
     * Bound in onCreateView, which runs before onActivityCreated starts the first refresh, so the
     * callback can always attach the adapter.
     */
    private ListView _listView;

    private TopDayPastOnlyNavigationManager _dayPastOnlyNavigationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_violations, container, false);

        _listView = (ListView) rootView.findViewById(R.id.list_violations);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        //                                         DAY NAVIGATION
        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        _dayPastOnlyNavigationManager = new TopDayPastOnlyNavigationManager(this, _currentDate);

        // get latest data with home screen refresh button
        _dayPastOnlyNavigationManager.onRefreshClicked();
    }

    @Override
    public void refreshData(final LocalDate currentDate) {
        // Stored before the request is sent, so the date is kept for the next fragment even if the
        // request fails.
        _currentDate = currentDate;
        DetailDayWorkRequest requestBody = new DetailDayWorkRequest();
        // The request body carries only the date, formatted as a string by DateTimeHelper.
        requestBody.Date = DateTimeHelper.toDateString(currentDate);

        // execute request - process data after response
        ApiRequestCallback<ViolationsResponse> callback = new ApiRequestCallback<ViolationsResponse>(this, ViolationsResponse.class) {
            @Override
            public void activityCallback(ViolationsResponse data) {
                // Converts the response's Violators array into the ArrayList that the adapter
                // takes.
                ArrayList<ViolationItemResponse> updatedViolators = CommonHelper.arrayToList(data.Violators);

                // The first response builds the adapter with the main activity as context. Each
                // later response replaces the adapter's contents instead of building a new one.
                if (_listAdapter == null) {
                    // create list adapter
                    _listAdapter = new ViolationsListAdapter(getMainActivity(), R.layout.violation_list_item, updatedViolators);
                } else {
                    // repopulate adapter for fast update
                    _listAdapter.repopulateAdapter(updatedViolators);
                }

                // set array to listview
                _listView.setAdapter(_listAdapter);

                // if showing data for today - reboot refresh mechanism to get additional - fresh data
                if (DateTimeHelper.isToday(currentDate)) {
                    // set display to NOW to show data
                    _dayPastOnlyNavigationManager.updateDateDisplayToNow();
                }
            }
        };

        // API INTERFACE REQUEST
        Retrofit retrofit = getMainActivity().Retrofit();

        // Without a Retrofit instance, no request is sent: the callback receives null data and code
        // NETWORK_ERROR directly.
        if (retrofit == null) {
            callback.callback(null, AjaxStatus.NETWORK_ERROR);
        } else {
            ApiUrlInterfaces.GetViolations service = retrofit.create(ApiUrlInterfaces.GetViolations.class);

            // The request is sent with the user id, the device's language code and the encrypted
            // body. ApiUrlInterfaces.GetCallback routes the response into the same callback that
            // the no-Retrofit branch calls directly.
            service.Post(
                    getMainActivity().GetUserAccount().userId,
                    Locale.getDefault().getLanguage(),
                    getMainActivity().GetEncryptedRequestData(requestBody)
            ).enqueue(
                    ApiUrlInterfaces.GetCallback(callback)
            );
        }
    }

    @Override
    public AbstractTopNavigationManager getTopNavigationManager() {
        return _dayPastOnlyNavigationManager;
    }

    @Override
    public int getSummaryModeType() {
        // Marks this fragment as the VIOLATORS entry of the summary menu.
        return SummaryMenuViewManager.VIOLATORS;
    }

    @Override
    public int getTabNavType() {
        return WelvevioMainActivity.TAB_NAV_SUMMARY;
    }

    @Override
    public boolean isUserModeMyFragment() {
        // Returns false, so this fragment does not count as a user-mode "my" fragment.
        return false;
    }
}
