/*
 * Abstract base for the home tab's week view. It builds one timeline row per entry in the data
 * passed to updateTimeLines. Tapping a row turns its index into a date counted from the week's
 * start and hands it to the subclass. onActivityCreated builds the drawer and a week navigation
 * manager, seeded with the static start and end dates. onResume asks that manager to refresh.
 * refreshData stores the range and delegates to onRefreshData, where subclasses fetch data and
 * call updateTimeLines.
 */
package si.welvevio.time.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.joda.time.LocalDate;

import si.welvevio.time.AbstractWelvevioSlidingTrayFragment;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.common.TimeLineData;
import si.welvevio.time.layouts.TopNavContainerLayout;
import si.welvevio.time.layouts.UserNameRefLayout;
import si.welvevio.time.navigation.AbstractTopNavigationManager;
import si.welvevio.time.navigation.TopDrawerManager;
import si.welvevio.time.navigation.TopWeekNavigationManager;

public abstract class AbstractWeekWorkFragment extends AbstractWelvevioSlidingTrayFragment
        implements TopWeekNavigationManager.WeekNavigationListener, TopDrawerManager.SlidingDrawerListener {

    /**
     * Start and end are static, so every instance shares them and a recreated fragment reopens on
     * the last week shown. Both are null until refreshData first runs.
     */
    private static LocalDate _startDate;
    private static LocalDate _endDate;
    protected UserNameRefLayout _userNameRefLayout;
    private LinearLayout _timeLinesLayout;
    private TopWeekNavigationManager _weekNavigationManager;
    private TopNavContainerLayout _topNavContainerLayout;

    private View.OnClickListener onTimeLineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // get clicked day index and calculate date
            Integer dayIndex = (Integer) view.getTag();

            // The index is added as days to the stored start. Index 2 from a Monday start gives
            // Wednesday.
            LocalDate selectedDate = _startDate.plusDays(dayIndex);

            // notify extending class
            onTimeLineClick(selectedDate);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_week_work_main, container, false);
        // --- GUI ---

        _userNameRefLayout = (UserNameRefLayout) rootView.findViewById(R.id.user_top_data_layout);
        _timeLinesLayout = (LinearLayout) rootView.findViewById(R.id.work_week_timelines);

        _topNavContainerLayout = (TopNavContainerLayout) rootView.findViewById(R.id.top_nav_container);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // create drawer manager
        _drawerManager = new TopDrawerManager(this, TopDrawerManager.WEEK);
        // set drawerManagerToNavigation container
        _topNavContainerLayout.setTopDrawerManager(_drawerManager);

        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        //                                         WEEK NAVIGATION
        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        _weekNavigationManager = new TopWeekNavigationManager(this, _startDate, _endDate);
        // show settings icon
        _weekNavigationManager.showSettingsIcon();
    }

    @Override
    public void onResume() {
        super.onResume();

        // get latest data with home screen refresh button
        _weekNavigationManager.onRefreshClicked();
    }

    @Override
    public void refreshData(LocalDate startDate, LocalDate endDate) {
        // Stored before delegating, so a row tapped later maps its index against this week's
        // start.
        _startDate = startDate;
        _endDate = endDate;

        onRefreshData(startDate, endDate);
    }

    protected abstract void onRefreshData(LocalDate startDate, LocalDate endDate);

    protected void updateTimeLines(TimeLineData[] timeLineData) {

        // clear views
        _timeLinesLayout.removeAllViews();

        // get layoutInflater service
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        // loop response data array and create
        int i = 0;
        // timeLineData must not be null. Array order sets each row's day index.
        for (TimeLineData timeLine : timeLineData) {
            // instance new timeline view
            TimeLineLayout timeLineLayout = (TimeLineLayout) layoutInflater.inflate(R.layout.time_line, _timeLinesLayout, false);
            // set timeline active
            timeLineLayout.setTimeLineMode(true);
            // update timeline data
            timeLineLayout.updateTimeLineData(timeLine);
            // remember index
            timeLineLayout.setTag(i);
            // set text view (+1) because index is 0 based and/or calendar 1 based
            timeLineLayout.showDayView(++i);
            // set onClick listener for whole line
            timeLineLayout.setOnClickListener(onTimeLineClickListener);

            // add time line layout to parent
            _timeLinesLayout.addView(timeLineLayout);
        }
    }

    protected abstract void onTimeLineClick(LocalDate selectedDate);

    @Override
    public AbstractTopNavigationManager getTopNavigationManager() {
        return _weekNavigationManager;
    }

    @Override
    public int getTabNavType() {
        return WelvevioMainActivity.TAB_NAV_HOME;
    }
}
