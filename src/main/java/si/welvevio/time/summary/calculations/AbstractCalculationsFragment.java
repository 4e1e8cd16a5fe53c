/*
 * Base fragment for the calculations summary. It shows planned hours, attendance, difference,
 * vacation days and a category graph with its legend, taken from a CalculationsResponse.
 * Subclasses give the initial drawer selection and build the navigation manager. onActivityCreated
 * wires the drawer, the people autocomplete manager and that navigation manager, in that order.
 * refreshData starts a load through the navigation manager, and results arrive through updateData.
 * In team mode with no person selected, the content is hidden and a no-selection text is shown
 * instead.
 */
package si.welvevio.time.summary.calculations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import si.welvevio.time.AbstractWelvevioSlidingTrayFragment;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.calculations.CalculationsResponse;
import si.welvevio.time.api.calculations.GraphData;
import si.welvevio.time.api.calculations.SummaryData;
import si.welvevio.time.api.common.WorkHoursSummary;
import si.welvevio.time.helpers.ResourcesHelper;
import si.welvevio.time.layouts.TopNavContainerLayout;
import si.welvevio.time.navigation.AbstractTopNavigationManager;
import si.welvevio.time.navigation.SummaryMenuViewManager;
import si.welvevio.time.navigation.TopDrawerManager;
import si.welvevio.time.navigation.UserModeViewManager;
import si.welvevio.time.summary.ISummaryModeType;

/**
 * Fragment, showing work calculations
 */
public abstract class AbstractCalculationsFragment extends AbstractWelvevioSlidingTrayFragment implements TopDrawerManager.SlidingDrawerListener,
        UserModeViewManager.OnUserModeChangedListener, CalculationsPeopleAutocompleteManager.OnSelectedAutocompletePersonListener,
        ISummaryModeType {

    /**
     * Created in onActivityCreated. Subclasses read the selected person from it when building
     * requests.
     */
    protected CalculationsPeopleAutocompleteManager _peopleAutocompleteManager;
    private ScrollView _contentScrollView;
    private View _textTeamNoSelection;
    private View _userNameLayout;

    private TextView _textCalcPlan;
    private TextView _textCalcAttendance;
    private TextView _textCalcAttendanceGraph;
    private TextView _textCalcAttendanceGraphInnerLabel;
    private TextView _textCalcOvertime;
    private TextView _textCalcVacationsSpent;
    private TextView _textCalcRunningBalance;
    private CalculationsGraphLegendLayout _graphLegendLayout;
    private CalculationsGraphView _graphView;

    /**
     * Built by the subclass in initializeNavManager, and refreshData depends on it being set.
     */
    protected AbstractTopNavigationManager _navManager;
    private TopNavContainerLayout _topNavContainerLayout;

    @Override
    public int getTabNavType() {
        return WelvevioMainActivity.TAB_NAV_SUMMARY;
    }

    @Override
    public boolean isUserModeMyFragment() {
        return false;
    }

    /**
     * The selection index given to TopDrawerManager when the drawer is built.
     */
    protected abstract int getInitialTopDrawerSelection();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the main content layout
        View content = inflater.inflate(R.layout.fragment_calculations, container, false);

        _textCalcPlan = (TextView) content.findViewById(R.id.calc_plan);
        _textCalcAttendance = (TextView) content.findViewById(R.id.calc_attendance);
        _textCalcOvertime = (TextView) content.findViewById(R.id.calc_overtime);
        _textCalcVacationsSpent = (TextView) content.findViewById(R.id.calc_vacations_spent);
        _textCalcAttendanceGraph = (TextView)content.findViewById(R.id.calc_attendance_graph);
        _textCalcAttendanceGraphInnerLabel = (TextView)content.findViewById(R.id.calc_attendance_graph_inner_label);
        _textCalcRunningBalance = (TextView) content.findViewById(R.id.work_statistic_running_balance);
        _contentScrollView = (ScrollView) content.findViewById(R.id.calc_scrollview);
        _textTeamNoSelection = content.findViewById(R.id.calc_team_no_selection_text);
        _userNameLayout = content.findViewById(R.id.calc_user_name_layout);
        _graphLegendLayout = (CalculationsGraphLegendLayout)content.findViewById(R.id.calc_graph_legend_layout);
        _graphView = (CalculationsGraphView)content.findViewById(R.id.calc_graph_view);

        _topNavContainerLayout = (TopNavContainerLayout) content.findViewById(R.id.top_nav_container);

        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The drawer is created and switched to drawer mode before it is handed to the container
        // layout.
        _drawerManager = new TopDrawerManager(this, getInitialTopDrawerSelection());
        _drawerManager.setDrawerMode(true);

        _topNavContainerLayout.setTopDrawerManager(_drawerManager);
        // Initialize autocomplete people manager
        _peopleAutocompleteManager = new CalculationsPeopleAutocompleteManager(this);
        // handleUserSelected is called only after both managers exist, so any refresh it triggers
        // finds _navManager set.
        _navManager = initializeNavManager();
        _peopleAutocompleteManager.handleUserSelected();
    }

    protected void updateData(CalculationsResponse response) {
        // Each new result is shown from the top of the scroll view.
        _contentScrollView.scrollTo(0, 0);
        // Precondition: SummaryData and its WorkHoursSummaryData are non-null, since their fields
        // are read directly.
        updateSummaryData(response.SummaryData);

    }

    private void updateSummaryData(SummaryData summaryData){
        WorkHoursSummary mainSummaryData = summaryData.WorkHoursSummaryData;

        _textCalcPlan.setText(mainSummaryData.PlanedHours);
        _textCalcAttendance.setText(mainSummaryData.GrossAttendance);
        _textCalcAttendanceGraph.setText(mainSummaryData.GrossAttendance);

        // TODO: RUNNING BALANCE
        _textCalcOvertime.setText(mainSummaryData.Difference);

        String vacations = mainSummaryData.VacationDays;
        // indexOf returns -1 when there is no colon and 0 for a leading one, and both get the
        // localized days suffix. For example, "3" becomes "3 " plus the days text, while "12:30"
        // is left as it is.
        if(vacations != null && vacations.indexOf(':') <= 0){
            vacations += " " + ResourcesHelper.getLocalizedString(R.string.work_main_statistic_days);
        }

        _textCalcVacationsSpent.setText(vacations);

        // Precondition: CategoryItems is non-null, because its length is read below.
        GraphData[] graphItems = summaryData.CategoryItems;

        _graphLegendLayout.updateData(graphItems);
        _graphView.updateGraphData(graphItems);

        // An empty category list hides both graph labels. GONE also removes the space they take.
        int graphLabelVisibility = graphItems.length == 0 ? View.GONE : View.VISIBLE;
        _textCalcAttendanceGraph.setVisibility(graphLabelVisibility);
        _textCalcAttendanceGraphInnerLabel.setVisibility(graphLabelVisibility);
    }

    protected abstract AbstractTopNavigationManager initializeNavManager();

    public void onResume() {
        super.onResume();
        // The listener is set only while the fragment is resumed and is reset in onPause.
        getMainActivity().setUserModeChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applying the current mode on every start brings visibility and data in line with it
        // before onResume registers for later mode changes.
        onUserModeChanged(getMainActivity().isUserModeMy());

    }

    public void onPause() {
        super.onPause();
        getMainActivity().resetUserModeChangeListener();
    }

    @Override
    public void onTimeUnitChanged(int timeUnit) {
        // Maps the drawer's time unit to the matching subclass.
        Class destinationFragment = null;

        if (timeUnit == TopDrawerManager.DAY) {
            destinationFragment = DayCalculationsFragment.class;
        } else if (timeUnit == TopDrawerManager.WEEK) {
            destinationFragment = WeekCalculationsFragment.class;
        } else if (timeUnit == TopDrawerManager.MONTH) {
            destinationFragment = MonthCalculationsFragment.class;
        }

        // Returns early when this fragment is already that class, so picking the current unit does
        // nothing.
        if (this.getClass().equals(destinationFragment)) {
            return;
        } else {
            getMainActivity().onChangeFragment(destinationFragment);
        }
    }

    @Override
    public void onUserModeChanged(boolean isUserMode) {

        // INVISIBLE keeps the name area's space in the layout, so the content does not shift.
        _userNameLayout.setVisibility(isUserMode ? View.VISIBLE : View.INVISIBLE);

        _peopleAutocompleteManager.onUserModeChanged(isUserMode);
        // Own mode always loads data. Team mode loads only when a person is selected.
        if (isUserMode || (_peopleAutocompleteManager.getSelectedPerson() != null)) {
            refreshData();
        } else {
            _textTeamNoSelection.setVisibility(View.VISIBLE);
            _contentScrollView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An autocomplete selection reloads data for that person. A deselection shows the same
     * no-selection state as team mode without a person.
     */
    public void onSelectedPerson() {
        refreshData();
    }

    public void onDeselectedPerson() {
        _textTeamNoSelection.setVisibility(View.VISIBLE);
        _contentScrollView.setVisibility(View.INVISIBLE);
    }

    private void refreshData() {
        // The content is made visible before the load request starts.
        _textTeamNoSelection.setVisibility(View.INVISIBLE);
        _contentScrollView.setVisibility(View.VISIBLE);
        _navManager.onRefreshClicked();
    }

    @Override
    public int getSummaryModeType() {
        return SummaryMenuViewManager.CALCULATIONS;
    }
}
