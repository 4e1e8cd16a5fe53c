/*
 * Day-by-day header that can step back freely but not forward past today. Left and right move the
 * date by one day, refresh passes it to the host's DayNavigationListener, and each redraw turns
 * the right arrow off when the date is today. onRightFling honors that through the base class
 * flag. updateDateDisplayToNow replaces the subtitle with the current date and time.
 */
package si.welvevio.time.navigation;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import si.welvevio.time.AbstractWelvevioFragment;
import si.welvevio.time.helpers.DateTimeHelper;

public class TopDayPastOnlyNavigationManager
        extends AbstractTopNavigationManager
{
    private TopDayNavigationManager.DayNavigationListener _navListener;
    private LocalDate _currentDate;

    public TopDayPastOnlyNavigationManager(AbstractWelvevioFragment fragment, LocalDate defaultDate)
    {
        super(fragment);

        try {
            _navListener = (TopDayNavigationManager.DayNavigationListener)fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement DayNavigationListener");
        }

        // With no date, the current day set by the base constructor's onResetToNow stays, along
        // with the header drawn there.
        if (defaultDate != null) { // Explicit date, default is today
            _currentDate = defaultDate;
            onUpdateDateDisplay();
        }
    }

    @Override
    public void onRefreshClicked() {
        _navListener.refreshData(_currentDate);
    }

    @Override
    protected void onLeftClicked() {
        _currentDate = _currentDate.minusDays(1);
    }

    @Override
    protected void onRightClicked() {
        _currentDate = _currentDate.plusDays(1);
    }

    public void updateDateDisplayToNow() {
        // This subtitle lasts only until the next onUpdateDateDisplay, such as after any arrow
        // tap.
        super.setSubtext(DateTimeHelper.toDisplayDateTimeString(new LocalDateTime()));
    }

    @Override
    protected void onUpdateDateDisplay() {
        super.setMainText(DateTimeHelper.getDisplayDay(_currentDate));
        super.setSubtext(DateTimeHelper.toDisplayDateString(_currentDate));

        // Only the current date turns the right arrow off; any other date, earlier or later, turns
        // it on.
        if (DateTimeHelper.isToday(_currentDate)) {
            super.setRightEnabledStatus(false);
        } else { super.setRightEnabledStatus(true); }
    }

    @Override
    protected void onResetToNow() {
        _currentDate = new LocalDate();
    }
}
