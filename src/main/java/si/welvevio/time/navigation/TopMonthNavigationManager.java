/*
 * Month header that holds a first and last day. Left and right step one month from the first day
 * and snap both ends to that month's bounds. Refresh passes the range to the host's
 * WeekNavigationListener, and the title shows the month name with the range below it.
 */
package si.welvevio.time.navigation;

import org.joda.time.LocalDate;

import si.welvevio.time.AbstractWelvevioFragment;
import si.welvevio.time.helpers.DateTimeHelper;

/**
 * Top month navigation by month interval.
 * It updates title and subtitle with date and handles left and right clicks.
 */
public class TopMonthNavigationManager
        extends AbstractTopNavigationManager
{
    private final TopWeekNavigationManager.WeekNavigationListener _navListener;
    private LocalDate _startDate;
    private LocalDate _endDate;

    public TopMonthNavigationManager(AbstractWelvevioFragment fragment, LocalDate startDate, LocalDate endDate) {
        super(fragment);

        try {
            _navListener = (TopWeekNavigationManager.WeekNavigationListener)fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement WeekNavigationListener");
        }

        // Both dates must be given to replace the current month set by the base constructor; the
        // range is taken as is, not snapped to month bounds.
        if (startDate != null && endDate != null) {
            _startDate = startDate;
            _endDate = endDate;

            onUpdateDateDisplay();
        }
    }

    @Override
    public void onRefreshClicked() {
        _navListener.refreshData(_startDate, _endDate);
    }

    @Override
    protected void onLeftClicked() {
        // Steps from the start date and then snaps. Example: a start on day 15 becomes day 1 of
        // the previous month, with the end on its last day.
        LocalDate updatedDate = _startDate.minusMonths(1);
        updateStartEndDateOfMonth(updatedDate);
    }

    @Override
    protected void onRightClicked() {
        LocalDate updatedDate = _startDate.plusMonths(1);
        updateStartEndDateOfMonth(updatedDate);
    }

    @Override
    protected void onUpdateDateDisplay() {
        // The month name comes from the start date's month, numbered 1 to 12, so it is correct for
        // a range inside one month.
        super.setMainText(DateTimeHelper.getDisplayMonth(_startDate.getMonthOfYear()));
        String from = DateTimeHelper.toDisplayDateString(_startDate);
        String till = DateTimeHelper.toDisplayDateString(_endDate);
        super.setSubtext(from + " - " + till);
    }

    @Override
    protected void onResetToNow() {
        updateStartEndDateOfMonth(new LocalDate());
    }

    private void updateStartEndDateOfMonth(LocalDate date) {
        // The end follows the month's length. Example: February gives day 28, or 29 in a leap
        // year.
        _startDate = date.dayOfMonth().withMinimumValue();
        _endDate = date.dayOfMonth().withMaximumValue();
    }
}
