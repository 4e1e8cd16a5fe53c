package si.welvevio.time.navigation;

import org.joda.time.LocalDate;

import si.welvevio.time.AbstractWelvevioFragment;
import si.welvevio.time.R;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.helpers.ResourcesHelper;

/**
 * Top days navigation by date.
 * It updates title and subtitle with date and handles left and right clicks.
 */
public class TopDayNavigationManager
        extends AbstractTopNavigationManager
{
    private final DayNavigationListener _navListener;
    private final boolean _isLandscape;
    private LocalDate _currentDate;

    /**
     * Defaults to portrait layout.
     */
    public TopDayNavigationManager(AbstractWelvevioFragment fragment, LocalDate defaultDate) {
        this(fragment, false, defaultDate);
    }

    public TopDayNavigationManager(AbstractWelvevioFragment fragment,
                                   boolean isLandscape,
                                   LocalDate defaultDate)
    {
        super(fragment);

        try {
            // The fragment must implement DayNavigationListener. The cast failure is rethrown with
            // a clearer message.
            _navListener = (DayNavigationListener)fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement DayNavigationListener");
        }

        _isLandscape = isLandscape;

        // When null, the date set to today by the base constructor is kept. The header was drawn
        // there while _isLandscape still read false, so it is drawn again either way.
        if (defaultDate != null) { // Explicit date, default is today
            _currentDate = defaultDate;
        }
        onUpdateDateDisplay();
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

    @Override
    protected void onUpdateDateDisplay() {
        // Portrait shows the weekday and the full date on two lines. Landscape uses only the
        // title: a "today" label, or the date.
        if (!_isLandscape) {
            super.setMainText(DateTimeHelper.getDisplayDay(_currentDate));
            super.setSubtext(DateTimeHelper.toDisplayDateString(_currentDate));
        } else {
            if (DateTimeHelper.isToday(_currentDate)) {
                String todayText = ResourcesHelper.getLocalizedString(R.string.date_today);
                super.setMainText(todayText);
            } else {
                super.setMainText(DateTimeHelper.toDisplayDateString(_currentDate));
            }
        }
    }

    @Override
    protected void onResetToNow() {
        _currentDate = new LocalDate();
    }

    @Override
    public void setOnlineMode(boolean isOnline) {
        // Going offline always snaps back to today and redraws, even when the mode did not change.
        // Going online keeps the shown date.
        super.setOnlineMode(isOnline); // changes offlineMode in parent class
        if (!isOnline) { // if offline, reset to current date
            onResetToNow();
            onUpdateDateDisplay();
        }
    }

    public interface DayNavigationListener
            extends ITopNavigationListener
    {
        /**
         * Called on every refresh and after every date change, with the day now shown.
         */
        void refreshData(LocalDate date);
    }
}
