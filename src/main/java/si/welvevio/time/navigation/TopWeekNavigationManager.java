/*
 * Holds a week range for the top bar, moves it one week at a time, and hands the current range to
 * the fragment on refresh. The fragment must implement WeekNavigationListener. In portrait the
 * main text is a fixed week label and the range goes in the subtext; in landscape the range itself
 * is the main text. Shifting the range does not redraw it; only onUpdateDateDisplay does.
 */
package si.welvevio.time.navigation;

import org.joda.time.LocalDate;

import si.welvevio.time.AbstractWelvevioFragment;
import si.welvevio.time.R;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.helpers.ResourcesHelper;

public class TopWeekNavigationManager extends AbstractTopNavigationManager {

    private final WeekNavigationListener _navListener;
    private final boolean _isLandscape;
    private LocalDate _startDate;
    private LocalDate _endDate;

    public TopWeekNavigationManager(AbstractWelvevioFragment fragment, LocalDate startDate, LocalDate endDate) {
        this(fragment, false, startDate, endDate);
    }

    public TopWeekNavigationManager(AbstractWelvevioFragment fragment, boolean isLandscape, LocalDate startDate, LocalDate endDate) {
        super(fragment);

        try {
            _navListener = (WeekNavigationListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement WeekNavigationListener");
        }

        _isLandscape = isLandscape;
        // The dates are taken and shown only when both are given; otherwise they stay null until
        // onResetToNow sets them.
        if (startDate != null && endDate != null) {
            _startDate = startDate;
            _endDate = endDate;
            onUpdateDateDisplay();
        }

        if (!_isLandscape)
            super.setMainText(ResourcesHelper.getLocalizedString(R.string.mode_week));

        else {
            onUpdateDateDisplay();
        }
    }

    @Override
    public void onRefreshClicked() {
        _navListener.refreshData(_startDate, _endDate);
    }

    @Override
    protected void onLeftClicked() {
        // Both ends move by seven days, so the length of the span is kept; a Monday-to-Sunday
        // range stays Monday to Sunday.
        _startDate = _startDate.minusWeeks(1);
        _endDate = _endDate.minusWeeks(1);
    }

    @Override
    protected void onRightClicked() {
        _startDate = _startDate.plusWeeks(1);
        _endDate = _endDate.plusWeeks(1);
    }

    @Override
    protected void onUpdateDateDisplay() {
        String dateDisplay = DateTimeHelper.toDisplayDateString(_startDate) + " - " +
                DateTimeHelper.toDisplayDateString(_endDate);

        if (!_isLandscape)
            super.setSubtext(dateDisplay);

        else
            super.setMainText(dateDisplay);
    }

    @Override
    protected void onResetToNow() {
        LocalDate now = new LocalDate();
        // Joda's dayOfWeek uses ISO numbering, so the range runs from this week's Monday to its
        // Sunday.
        _startDate = now.dayOfWeek().withMinimumValue();
        _endDate = now.dayOfWeek().withMaximumValue();
    }

    public interface WeekNavigationListener extends ITopNavigationListener {
        void refreshData(LocalDate startDate, LocalDate endDate);
    }
}
