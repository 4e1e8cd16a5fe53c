/*
 * Shows one row per user with each weekday's prevalent category, for a week range picked in the
 * top week navigation. onActivityCreated creates a TopWeekNavigationManager with this fragment as
 * listener and the last range shown, then calls its onRefreshClicked. refreshData posts an
 * encrypted request holding the range's start and end dates. The response callback turns
 * UsersWeeklyPrevalentCategories into a list for one adapter, created on the first response and
 * repopulated afterwards. Both range dates live in static fields, shared by every instance and
 * kept across fragment recreation.
 */
package si.welvevio.time.summary.personsdays;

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
import si.welvevio.time.api.calculations.personsdays.PersonsDaysItemResponse;
import si.welvevio.time.api.calculations.personsdays.PersonsDaysRequest;
import si.welvevio.time.api.calculations.personsdays.PersonsDaysResponse;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.navigation.AbstractTopNavigationManager;
import si.welvevio.time.navigation.SummaryMenuViewManager;
import si.welvevio.time.navigation.TopWeekNavigationManager;
import si.welvevio.time.summary.ISummaryModeType;

public class PersonsDaysFragment extends AbstractWelvevioFragment implements TopWeekNavigationManager.WeekNavigationListener, ISummaryModeType {

    /**
     * Null until refreshData first runs; both are written only there and together, so they
     * describe the same range.
     */
    private static LocalDate _startDate;
    private static LocalDate _endDate;

    /**
     * An instance field, unlike the dates, so a new fragment builds a fresh adapter on its first
     * response.
     */
    private PersonsDaysListAdapter _listAdapter;

    private ListView _listView;

    private TopWeekNavigationManager _weekNavigationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personsdays, container, false);

        _listView = (ListView) view.findViewById(R.id.list_persondays);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment is the WeekNavigationListener, and the stored range lets navigation resume
        // on the week last requested.
        _weekNavigationManager = new TopWeekNavigationManager(this, true, _startDate, _endDate);
        _weekNavigationManager.onRefreshClicked();
    }

    @Override
    public void refreshData(LocalDate startDate, LocalDate endDate) {
        // Saved before the request, so the remembered range changes even if the request fails.
        _startDate = startDate;
        _endDate = endDate;

        PersonsDaysRequest request = new PersonsDaysRequest();
        request.DateFrom = DateTimeHelper.toDateString(startDate);
        request.DateTo = DateTimeHelper.toDateString(endDate);

        ApiRequestCallback<PersonsDaysResponse> callback = new ApiRequestCallback<PersonsDaysResponse>(this, PersonsDaysResponse.class) {
            @Override
            public void activityCallback(PersonsDaysResponse target) {
                ArrayList<PersonsDaysItemResponse> items = CommonHelper.arrayToList(target.UsersWeeklyPrevalentCategories);

                // Creation waits for the first response, which supplies the items and needs the
                // main activity; later responses only replace the items through repopulateAdapter.
                if(_listAdapter == null) {
                    _listAdapter = new PersonsDaysListAdapter(getMainActivity(), R.layout.personsdays_list_item, items);
                } else {
                    _listAdapter.repopulateAdapter(items);
                }

                // Called on every response, so the list view is rebound even when the adapter was
                // only repopulated.
                _listView.setAdapter(_listAdapter);
            }
        };

        Retrofit retrofit = getMainActivity().Retrofit();
        // With no Retrofit instance nothing is sent, and the callback gets a null result with code
        // NETWORK_ERROR straight away.
        if(retrofit == null) {
            callback.callback(null, AjaxStatus.NETWORK_ERROR);
        } else {
            ApiUrlInterfaces.GetPersonsDaysData requestService = retrofit.create(ApiUrlInterfaces.GetPersonsDaysData.class);
            // Sends the account user id, the default locale's language code and the encrypted
            // request; enqueue runs it asynchronously, with GetCallback wrapping the
            // ApiRequestCallback.
            requestService.Post(getMainActivity().GetUserAccount().userId, Locale.getDefault().getLanguage(), getMainActivity().GetEncryptedRequestData(request))
                    .enqueue(ApiUrlInterfaces.GetCallback(callback));
        }
    }

    @Override
    public AbstractTopNavigationManager getTopNavigationManager() {
        return _weekNavigationManager;
    }

    /**
     * Constant answers: landscape orientation, the PERSONS_DAYS summary mode, the summary tab and
     * false for isUserModeMyFragment.
     */
    @Override
    public int getDesiredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public int getSummaryModeType() {
        return SummaryMenuViewManager.PERSONS_DAYS;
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
