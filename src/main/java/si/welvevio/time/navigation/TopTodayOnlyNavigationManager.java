/*
 * Shows a fixed "today" header whose subtext is the time of the last reset, and passes refresh
 * taps on to the owning fragment. The fragment must implement TodayOnlyNavigationListener. A
 * refresh first records the current time and then asks the fragment to reload, but the shown time
 * changes only when updateDateDisplay is called.
 */
package si.welvevio.time.navigation;

import org.joda.time.LocalDateTime;

import si.welvevio.time.AbstractWelvevioFragment;
import si.welvevio.time.R;
import si.welvevio.time.helpers.DateTimeHelper;

public class TopTodayOnlyNavigationManager extends AbstractTopNavigationManager {
    private TodayOnlyNavigationListener _navListener;
    /**
     * This stays null until onResetToNow runs, so updateDateDisplay should only be called after at
     * least one reset.
     */
    private LocalDateTime _currentDateTime;

    public TopTodayOnlyNavigationManager(AbstractWelvevioFragment fragment) {
        super(fragment, false);

        // The cast fails at construction, and the exception is rethrown with a message that names
        // the fragment.
        try {
            _navListener = (TodayOnlyNavigationListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement TodayOnlyNavigationListener");
        }

        super.setMainText(getLocalizedString(R.string.date_today));
    }

    @Override
    public void onRefreshClicked() {
        onResetToNow();
        _navListener.refreshData();
    }

    public void updateDateDisplay() {
        onUpdateDateDisplay();
    }

    @Override
    protected void onLeftClicked() {
        // Do nothing
    }

    @Override
    protected void onRightClicked() {
        // Do nothing
    }

    @Override
    protected void onUpdateDateDisplay() {
        super.setSubtext(DateTimeHelper.toDisplayDateTimeString(_currentDateTime));
    }

    @Override
    protected void onResetToNow() {
        _currentDateTime = new LocalDateTime();
    }

    public interface TodayOnlyNavigationListener {
        void refreshData();
    }

    private String getLocalizedString(int id) {
        return super.getContext().getString(id);
    }
}
