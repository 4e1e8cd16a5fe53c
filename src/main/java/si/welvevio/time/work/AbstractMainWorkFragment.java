/*
 * Abstract base for the home tab's single-day work screen. It shows a timeline, hour statistics,
 * clocking events and a clock-in button whose listener is supplied by the subclass. onCreateView
 * binds the views, and onAttach requires the activity to implement
 * OnUserPermissionsReceivedListener. onActivityCreated builds the drawer and the day navigation
 * manager, seeded with the static _currentDate. onResume then asks that manager to refresh and
 * schedules a minimum-height adjustment. refreshData, the navigation callback, stores the date,
 * scrolls to the top and delegates to onRefreshData. Subclasses fetch the data there and pass it
 * to updateHomeScreenData.
 */
package si.welvevio.time.work;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import org.joda.time.LocalDate;

import si.welvevio.time.AbstractWelvevioSlidingTrayFragment;
import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.common.ClockingEvent;
import si.welvevio.time.api.common.TimeLineData;
import si.welvevio.time.api.common.WorkHoursSummary;
import si.welvevio.time.api.work.home.UserPermissions;
import si.welvevio.time.layouts.TopNavContainerLayout;
import si.welvevio.time.layouts.UserNameRefLayout;
import si.welvevio.time.navigation.AbstractTopNavigationManager;
import si.welvevio.time.navigation.TopDayNavigationManager;
import si.welvevio.time.navigation.TopDrawerManager;

public abstract class AbstractMainWorkFragment extends AbstractWelvevioSlidingTrayFragment implements
        TopDayNavigationManager.DayNavigationListener, TopDrawerManager.SlidingDrawerListener,
        ApiRequestCallback.OnlineModeStatusListener {

    /**
     * Static, so every instance of every subclass shares it. It can be set from outside through
     * setCurrentDate and is read only when onActivityCreated builds the navigation manager.
     */
    private static LocalDate _currentDate;

    protected View _workMainLayout;
    protected UserNameRefLayout _userNameRefLayout;
    protected WorkDetailsLayout _workDetailsLayout;
    protected Button _btnClockIn;

    private TextView _textWorkStatPlan;
    private TextView _textWorkStatAttendance;
    private TextView _textWorkStatOvertime;
    private TextView _textWorkStatVacationDays;
    private TextView _textWorkStatVacationDaysTitle;

    private TextView _textWorkStatRunningBalance;
    private TextView _textWorkStatRunningBalanceTitle;

    protected TimeLineLayout _timeLineLayout;
    /**
     * Assigned in onAttach from the hosting activity.
     */
    protected OnUserPermissionsReceivedListener _onUserPermissionsReceivedListener;

    /**
     * Created in onActivityCreated, which runs before onResume dereferences it.
     */
    protected TopDayNavigationManager _dayNavigationManager;
    private ScrollView _contentScrollView;
    private TopNavContainerLayout _topNavContainerLayout;

    /**
     * The Handler is bound to the thread that constructs the fragment. It is used only to delay
     * the minimum-height update.
     */
    private final Handler _handler = new Handler();


    public interface OnUserPermissionsReceivedListener {
        void onUserPermissionsReceived(UserPermissions permissions);
    }

    private View.OnClickListener onTimeLineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // scroll to work details
            _contentScrollView.post(scrollContentViewRunnable);
        }
    };

    private Runnable scrollContentViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Scrolls so that the top of the details layout lines up with the top of the scroll
            // view.
            _contentScrollView.scrollTo(0, _workDetailsLayout.getTop());
        }
    };

    private Runnable contentScrollViewSizeRunnable = new Runnable() {
        @Override
        public void run() {
            // set height of details layout to be at least as big as ScrollViewFull height

            _workDetailsLayout.setMinimumHeight(_contentScrollView.getHeight());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_work_main, container, false);

        _userNameRefLayout = (UserNameRefLayout) rootView.findViewById(R.id.user_name_ref_layout);

        _textWorkStatPlan = (TextView) rootView.findViewById(R.id.work_statistic_plan);
        _textWorkStatAttendance = (TextView) rootView.findViewById(R.id.work_statistic_attendance);
        _textWorkStatOvertime = (TextView) rootView.findViewById(R.id.work_statistic_overtime);
        _textWorkStatVacationDays = (TextView) rootView.findViewById(R.id.work_statistic_vacation_days);
        _textWorkStatVacationDaysTitle = (TextView) rootView.findViewById(R.id.work_statistic_vacation_days_title);

        _btnClockIn = (Button) rootView.findViewById(R.id.button_clock_in);

        _workDetailsLayout = (WorkDetailsLayout) rootView.findViewById(R.id.work_details_layout);

        _timeLineLayout = (TimeLineLayout) rootView.findViewById(R.id.work_time_line_layout);

        _workMainLayout = rootView.findViewById(R.id.work_main_content);
        _contentScrollView = (ScrollView) rootView.findViewById(R.id.work_main_scrollview);

        _topNavContainerLayout = (TopNavContainerLayout) rootView.findViewById(R.id.top_nav_container);

        _textWorkStatRunningBalance = (TextView) rootView.findViewById(R.id.work_statistic_running_balance);
        _textWorkStatRunningBalanceTitle = (TextView) rootView.findViewById(R.id.work_statistic_running_balance_title);

        // set btn on click
        _btnClockIn.setOnClickListener(getOnBtnClockInClickListener());
        // set timeline click
        _timeLineLayout.setOnClickListener(onTimeLineClickListener);

        return rootView;
    }

    protected abstract View.OnClickListener getOnBtnClockInClickListener();

    @Override
    public void onAttach(Activity activity) {
        // make sure that activity implements listener

        super.onAttach(activity);

        // A failed cast is rethrown with the activity's name, so attaching fails immediately
        // rather than later when the listener is used.
        try {
            _onUserPermissionsReceivedListener = (OnUserPermissionsReceivedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnUserPermissionsReceivedListener");
        }
    }

    /**
     * Static. It changes the date that the next onActivityCreated of any instance starts from.
     */
    public static void setCurrentDate(LocalDate currentDate) {
        _currentDate = currentDate;
    }

    /**
     * workHoursSummary is dereferenced unconditionally and must not be null. A null clockingEvents
     * leaves the details layout showing its previous events.
     */
    protected void updateHomeScreenData(TimeLineData timeLineData, WorkHoursSummary workHoursSummary,
                                        ClockingEvent[] clockingEvents, final LocalDate currentDate) {
        //--------------------------------------
        // UPDATE TIMELINE
        //--------------------------------------
        _timeLineLayout.updateTimeLineData(timeLineData);

        //--------------------------------------
        // UPDATE Text View fields for statistics
        //--------------------------------------

        // set data for work statistics
        _textWorkStatPlan.setText(workHoursSummary.PlanedHours);
        _textWorkStatAttendance.setText(workHoursSummary.GrossAttendance);
        _textWorkStatOvertime.setText(workHoursSummary.Difference);
        _textWorkStatVacationDays.setText(workHoursSummary.VacationDays);

        // running balance
        _textWorkStatRunningBalance.setText(workHoursSummary.RunningBalance);

        // A null or empty running balance hides both the value and its title.
        if (workHoursSummary.RunningBalance != null && !workHoursSummary.RunningBalance.isEmpty()) {
            _textWorkStatRunningBalance.setVisibility(View.VISIBLE);
            _textWorkStatRunningBalanceTitle.setVisibility(View.VISIBLE);
            _textWorkStatRunningBalance.setText(workHoursSummary.RunningBalance);
        } else {
            // hide running balance text and title
            _textWorkStatRunningBalance.setVisibility(View.GONE);
            _textWorkStatRunningBalanceTitle.setVisibility(View.GONE);
        }

        // The title is hidden only when a colon appears after at least one character. "8:00" gives
        // index 1, so it is hidden. "2" gives -1 and null skips the check, so both show the title.
        if (workHoursSummary.VacationDays != null && workHoursSummary.VacationDays.indexOf(':') > 0) {
            // timed vacation day
            _textWorkStatVacationDaysTitle.setVisibility(View.GONE);
        } else {
            _textWorkStatVacationDaysTitle.setVisibility(View.VISIBLE);
        }

        if (clockingEvents != null) {
            _workDetailsLayout.updateClockingEvents(clockingEvents);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // create drawer manager
        _drawerManager = new TopDrawerManager(this, TopDrawerManager.DAY);

        // set drawerManagerToNavigation container
        _topNavContainerLayout.setTopDrawerManager(_drawerManager);

        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        //                                         DAY NAVIGATION
        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        _dayNavigationManager = new TopDayNavigationManager(this, _currentDate);
        // show settings icon
        _dayNavigationManager.showSettingsIcon();

    }

    @Override
    public void onResume() {
        super.onResume();

        // get latest data with home screen refresh button
        _dayNavigationManager.onRefreshClicked();

        // update _content container minimum height after drawing of layout is complete
        _handler.postDelayed(contentScrollViewSizeRunnable, 200);
    }

    @Override
    public void refreshData(LocalDate currentDate) {
        _currentDate = currentDate;

        // scroll to top
        _contentScrollView.scrollTo(0, 0);

        onRefreshData(currentDate);
    }

    protected abstract void onRefreshData(LocalDate currentDate);

    @Override
    public AbstractTopNavigationManager getTopNavigationManager() {
        return _dayNavigationManager;
    }

    @Override
    public int getTabNavType() {
        // Places this screen under the home tab.
        return WelvevioMainActivity.TAB_NAV_HOME;
    }
}
