/*
 * Drawer menu with four summary modes. Each item is tagged with its mode constant, and one shared
 * listener reads the tag, toggles the panel through the base class and selects the mode. onSelect
 * records the mode, recolors the items and triangle, and tells the activity unless notifying is
 * turned off or the mode is NO_SELECTION. The constructor and setSummaryMode restore a mode
 * without notifying.
 */
package si.welvevio.time.navigation;

import android.view.View;
import android.widget.TextView;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.helpers.DrawHelper;

public class SummaryMenuViewManager
        extends AbstractDrawerViewManager
{
    /**
     * These values serve as view tags, as the stored selection and as the value passed to the
     * listener; 0 means nothing highlighted.
     */
    public static final int NO_SELECTION = 0;
    public static final int VIOLATORS    = 1;
    public static final int PERSONS_DAYS = 2;
    public static final int ONE_DAY      = 3;
    public static final int CALCULATIONS = 4;

    /**
     * The activity passed to the constructor is the listener, so it must implement
     * OnSummaryMenuSelectedListener.
     */
    private final OnSummaryMenuSelectedListener _onSummaryMenuSelectedListener;

    private final TextView _violators;
    private final TextView _personsDays;
    private final TextView _oneDay;
    private final TextView _calculations;

    private int _currentSelection = NO_SELECTION;

    public SummaryMenuViewManager(WelvevioMainActivity activity, int currentSelection)
    {
        super(activity);
        _onSummaryMenuSelectedListener = activity;

        _violators = (TextView) activity.findViewById(R.id.tab_summary_violators);
        _personsDays = (TextView) activity.findViewById(R.id.tab_summary_persons_days);
        _oneDay = (TextView) activity.findViewById(R.id.tab_summary_one_day);
        _calculations = (TextView) activity.findViewById(R.id.tab_summary_calculations);
        _violators.setTag(VIOLATORS);
        _personsDays.setTag(PERSONS_DAYS);
        _oneDay.setTag(ONE_DAY);
        _calculations.setTag(CALCULATIONS);

        _violators.setOnClickListener(onMenuClickListener);
        _personsDays.setOnClickListener(onMenuClickListener);
        _oneDay.setOnClickListener(onMenuClickListener);
        _calculations.setOnClickListener(onMenuClickListener);

        // Passes false so that restoring a saved selection while building the menu does not notify
        // the activity.
        if (currentSelection != NO_SELECTION) { onSelect(currentSelection, false); }
    }

    private void onSelect(int selection, boolean notifyListener)
    {
        // Picking the mode that is already current neither recolors nor notifies. Example: tapping
        // Violators twice makes the second tap only toggle the panel.
        if (_currentSelection == selection) return; // skip, already selected

        _currentSelection = selection;
        changeColorAfterSelect(_currentSelection);

        // NO_SELECTION only clears the highlight; the activity is never told about it, even
        // through resetSelection.
        if (notifyListener && selection != NO_SELECTION) {
            _onSummaryMenuSelectedListener.onSummaryMenuSelected(_currentSelection);
        }
    }

    private void onSelect(int selection) {
        onSelect(selection, true);
    }

    private void changeColorAfterSelect(int selection)
    {
        // Only CALCULATIONS gets the selected triangle image; every other value, NO_SELECTION
        // included, gets the unselected one.
        if (selection == CALCULATIONS) {
            _menuTopTriangle.setImageDrawable(_imageTopTriangleSelected);
        } else {
            _menuTopTriangle.setImageDrawable(_imageTopTriangleUnselected);
        }

        // Each item is compared on its own, so a value outside 1 to 4 leaves all four unselected.
        int violators = selection == VIOLATORS ? _bgColorSelected : _bgColorUnselected;
        int personsDays = selection == PERSONS_DAYS ? _bgColorSelected : _bgColorUnselected;
        int oneDay = selection == ONE_DAY ? _bgColorSelected : _bgColorUnselected;
        int calculations = selection == CALCULATIONS ? _bgColorSelected : _bgColorUnselected;

        DrawHelper.safeSetBackgroundColor(_violators, violators);
        DrawHelper.safeSetBackgroundColor(_personsDays, personsDays);
        DrawHelper.safeSetBackgroundColor(_oneDay, oneDay);
        DrawHelper.safeSetBackgroundColor(_calculations, calculations);
    }

    @Override
    protected int getMenuId() {
        return R.id.tab_summary_menu;
    }

    @Override
    protected int getMenuTopTriangleId() {
        return R.id.tab_summary_top_triangle;
    }

    public void resetSelection() {
        onSelect(NO_SELECTION); // changes color; listener is not notified for no selection
    }

    public void setSummaryMode(int summaryMode) {
        onSelect(summaryMode, false); // will only change color, no notify needed
    }

    public int getCurrentSelection() { return _currentSelection; }

    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was stored as an autoboxed Integer by the constructor, so every item that
            // uses this listener must carry one.
            int selection = (Integer)view.getTag();
            // Calls the base toggle explicitly, flipping the panel, and the triangle with it,
            // before the selection is handled.
            SummaryMenuViewManager.super.onClick();
            onSelect(selection);
        }
    };


    public interface OnSummaryMenuSelectedListener
    {
        void onSummaryMenuSelected(int summaryMode);
    }
}
