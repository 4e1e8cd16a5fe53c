/*
 * Shows one day's timelines for a list of users and reloads them from the server whenever the top
 * day navigation reports a date. onCreateView finds the list view, then onActivityCreated builds a
 * TopDayNavigationManager with this fragment as listener and the last date shown, and calls its
 * onRefreshClicked. refreshData posts an encrypted date request. Its response callback turns the
 * returned timeline array into a list and binds it through one adapter, which is created on the
 * first response and repopulated after that. The selected date is kept in a static field, so it
 * outlives this fragment instance.
 */
package si.welvevio.time.summary.oneday;

import android.content.pm.ActivityInfo;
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
import si.welvevio.time.api.calculations.onedaymyteam.OneDayMyTeamResponse;
import si.welvevio.time.api.common.DateRequest;
import si.welvevio.time.api.common.TimeLineData;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.navigation.AbstractTopNavigationManager;
import si.welvevio.time.navigation.SummaryMenuViewManager;
import si.welvevio.time.navigation.TopDayNavigationManager;
import si.welvevio.time.summary.ISummaryModeType;

public class OneDayFragment extends AbstractWelvevioFragment implements TopDayNavigationManager.DayNavigationListener, ISummaryModeType {

    /**
     * Static, so every instance shares it and a recreated fragment hands the last refreshed date
     * to its navigation manager; it stays null until refreshData first runs.
     */
    private static LocalDate _currentDate;

    private TopDayNavigationManager _dayNavigationManager;

    /**
     * Created by the first response callback and reused afterwards, so later refreshes replace its
     * items instead of building a new adapter.
     */
    private OneDayListAdapter _listAdapter;

    private ListView _listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_oneday, container, false);

        _listView = (ListView) view.findViewById(R.id.list_oneday);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment passes itself as the listener, and its refreshData override is the
        // DayNavigationListener method; passing _currentDate lets navigation resume on the last
        // day requested.
        _dayNavigationManager = new TopDayNavigationManager(this, true, _currentDate);
        _dayNavigationManager.onRefreshClicked();
    }

    @Override
    public void refreshData(LocalDate date) {
        // Stored before the request is sent, so the remembered date changes even if the request
        // then fails.
        _currentDate = date;

        DateRequest request = new DateRequest();
        request.Date = DateTimeHelper.toDateString(date);

        ApiRequestCallback<OneDayMyTeamResponse> callback = new ApiRequestCallback<OneDayMyTeamResponse>(this, OneDayMyTeamResponse.class) {
            @Override
            public void activityCallback(OneDayMyTeamResponse result) {
                ArrayList<TimeLineData> items = CommonHelper.arrayToList(result.UsersTimeLineData);

                // Creation waits for the first response because it needs the main activity and the
                // first item list; after that, repopulateAdapter only swaps the items.
                if(_listAdapter == null) {
                    _listAdapter = new OneDayListAdapter(getMainActivity(), R.layout.oneday_list_item, items);
                } else {
                    _listAdapter.repopulateAdapter(items);
                }

                // Runs on every response, so the list view is rebound even when the same adapter
                // was only repopulated.
                _listView.setAdapter(_listAdapter);
            }
        };

        Retrofit retrofit = getMainActivity().Retrofit();
        // Without a Retrofit instance no request is sent, and the callback is invoked directly
        // with a null result and code NETWORK_ERROR.
        if(retrofit == null) {
            callback.callback(null, AjaxStatus.NETWORK_ERROR);
        } else {
            ApiUrlInterfaces.GetOneDayData requestService = retrofit.create(ApiUrlInterfaces.GetOneDayData.class);
            // Sends the account's user id, the language code of the device's default locale and
            // the request encrypted by the main activity; enqueue runs it asynchronously, with
            // GetCallback wrapping the ApiRequestCallback.
            requestService.Post(getMainActivity().GetUserAccount().userId, Locale.getDefault().getLanguage(), getMainActivity().GetEncryptedRequestData(request))
                    .enqueue(ApiUrlInterfaces.GetCallback(callback));
        }
    }

    @Override
    public AbstractTopNavigationManager getTopNavigationManager() {
        return _dayNavigationManager;
    }

    /**
     * Fixed to landscape; the getters below likewise return constants that mark this screen as the
     * ONE_DAY summary mode under the summary tab.
     */
    @Override
    public int getDesiredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public int getSummaryModeType() {
        return SummaryMenuViewManager.ONE_DAY;
    }

    @Override
    public int getTabNavType() {
        return WelvevioMainActivity.TAB_NAV_SUMMARY;
    }

    @Override
    public boolean isUserModeMyFragment() {
        return false;
    }
}
