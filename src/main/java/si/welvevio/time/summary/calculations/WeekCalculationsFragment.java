/*
 * Week view of the period calculations. The week range is kept in static fields, which
 * onChangePeriod updates. initializeNavManager hands that range to a new week navigation manager,
 * so a recreated fragment starts from the last shown week.
 */
package si.welvevio.time.summary.calculations;

import org.joda.time.LocalDate;

import si.welvevio.time.navigation.AbstractTopNavigationManager;
import si.welvevio.time.navigation.TopDrawerManager;
import si.welvevio.time.navigation.TopWeekNavigationManager;

public class WeekCalculationsFragment extends AbstractPeriodCalculationsFragment {

	// Save data for configuration change
	private static LocalDate _startDate;
	private static LocalDate _endDate;

	private TopWeekNavigationManager _weekNavigationManager;

	@Override
	protected AbstractTopNavigationManager initializeNavManager() {

		// Until onChangePeriod has run once, both static dates are null when passed here.
		_weekNavigationManager = new TopWeekNavigationManager(this, _startDate, _endDate);
		return _weekNavigationManager;
	}

	@Override
	protected void onChangePeriod(LocalDate startDate, LocalDate endDate) {

		_startDate = startDate;
		_endDate = endDate;
	}

    @Override
    protected int getInitialTopDrawerSelection() {
        // Marks the week entry as selected in the top drawer.
        return TopDrawerManager.WEEK;
    }
}
