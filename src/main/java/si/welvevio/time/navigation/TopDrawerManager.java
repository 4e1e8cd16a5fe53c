/*
 * Manages a sliding tray at the top of a fragment with Day, Week and Month options. A tap on one
 * tells the host through SlidingDrawerListener, recolors the three options and closes the tray if
 * open. Colors depend on the selection and on online mode; changeColorAfterSelect stores the
 * selection and getSelectionColor reads _isOffline, so setOnlineMode can repaint the stored
 * selection in the other palette. setDrawerMode shows or removes the Month option and its
 * separator.
 */
package si.welvevio.time.navigation;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sileria.android.view.SlidingTray;
import com.sileria.util.Side;

import si.welvevio.time.AbstractWelvevioFragment;
import si.welvevio.time.R;
import si.welvevio.time.helpers.DrawHelper;

public class TopDrawerManager
{
    /**
     * Passed to onTimeUnitChanged and compared when coloring; any other value leaves all three
     * options unselected.
     */
    public static final int DAY     = 1;
    public static final int WEEK    = 2;
    public static final int MONTH   = 3;

    private boolean _isOffline = false;

    private final SlidingTray _slidingTray;

    private final TextView _textDay;
    private final TextView _textWeek;
    private final TextView _textMonth;
    private final ImageView _imageHandle;
    private final View _viewSeparator;
    private final View _viewWeekSeparator;
    private final View _viewMonthSeparator;

    private final int _bgColorSelected;
    private final int _bgColorUnselected;
    private final int _bgColorOfflineSelected;
    private final int _bgColorOfflineUnselected;

    private final int _bgSeparatorColor;
    private final int _bgSeparatorOfflineColor;

    private final Drawable _drawableHandle;
    private final Drawable _drawableHandleOffline;

    private SlidingDrawerListener _drawerListener;

    private int _currentSelection;


    public TopDrawerManager(AbstractWelvevioFragment fragment, int currentSelection) {
        // A host that does not implement the listener fails here with a message naming it.
        try {
            _drawerListener = (SlidingDrawerListener)fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement SlidingDrawerListener");
        }

        _slidingTray = (SlidingTray)fragment.getView().findViewById(R.id.drawer);
        _slidingTray.setOrientation(3);
        _slidingTray.setHandlePosition(Side.CENTER);

        _textDay = (TextView)_slidingTray.findViewById(R.id.top_slider_day);
        _textDay.setOnClickListener(onSlidingTrayDayClickListener);

        _textWeek = (TextView)_slidingTray.findViewById(R.id.top_slider_week);
        _textWeek.setOnClickListener(onSlidingTrayWeekClickListener);

        _textMonth = (TextView)_slidingTray.findViewById(R.id.top_slider_month);
        _textMonth.setOnClickListener(onSlidingTrayMonthClickListener);

        _imageHandle = (ImageView)_slidingTray.findViewById(R.id.handle);
        _viewSeparator = _slidingTray.findViewById(R.id.top_slider_separator);
        _viewWeekSeparator = _slidingTray.findViewById(R.id.top_slider_week_separator);
        _viewMonthSeparator = _slidingTray.findViewById(R.id.top_slider_month_separator);

        Resources resources = fragment.getResources();
        _bgColorSelected = resources.getColor(R.color.header_menu_selected_bg);
        _bgColorUnselected = resources.getColor(R.color.header_blue);
        _bgColorOfflineSelected = resources.getColor(R.color.header_menu_offline_selected_bg);
        _bgColorOfflineUnselected = resources.getColor(R.color.header_gray);

        _bgSeparatorColor = resources.getColor(R.color.header_menu_separator);
        _bgSeparatorOfflineColor = resources.getColor(R.color.header_menu_offline_separator);

        _drawableHandle = resources.getDrawable(R.drawable.top_nav_handle);
        _drawableHandleOffline = resources.getDrawable(R.drawable.top_nav_handle_offline);

        // Runs with _isOffline still false, so the first paint uses the online colors and stores
        // the selection.
        changeColorAfterSelect(currentSelection);
    }

    public void setDrawerMode(boolean isDayMode) {
        // GONE, unlike INVISIBLE, also frees the space, so outside day mode only Day and Week take
        // up room in the tray.
        int visibility = isDayMode ? View.VISIBLE : View.GONE;

        _textMonth.setVisibility(visibility);
        _viewMonthSeparator.setVisibility(visibility);
    }

    public void setOnlineMode(boolean isOnline) {
        if (_isOffline != isOnline) {
            return; // already in the requested mode
        } else {
            _isOffline = !isOnline;
        }

        // The handle image and all three separators follow the mode, along with the option
        // backgrounds below.
        _imageHandle.setImageDrawable(isOnline ? _drawableHandle : _drawableHandleOffline);

        int separatorColor = isOnline ? _bgSeparatorColor : _bgSeparatorOfflineColor;
        DrawHelper.safeSetBackgroundColor(_viewSeparator, separatorColor);
        DrawHelper.safeSetBackgroundColor(_viewWeekSeparator, separatorColor);
        DrawHelper.safeSetBackgroundColor(_viewMonthSeparator, separatorColor);

        // Must come after _isOffline is updated, since getSelectionColor reads it to choose the
        // palette.
        changeColorAfterSelect(_currentSelection);
    }

    /**
     * Fires even when the chosen unit is already selected; the host is told before the tray is
     * recolored.
     */
    private void onValueSelected(int timeUnit) {
        _drawerListener.onTimeUnitChanged(timeUnit);
        changeColorAfterSelect(timeUnit);
        // Closing only an open tray avoids calling close on one that is already closed.
        if (isDrawerOpened()) {
            closeDrawer();
        }
    }

    private void changeColorAfterSelect(int currentSelection) {
        // Stored so that setOnlineMode can repaint the same selection later.
        _currentSelection = currentSelection;

        int dayColor = getSelectionColor(currentSelection == DAY);
        int weekColor = getSelectionColor(currentSelection == WEEK);
        int monthColor = getSelectionColor(currentSelection == MONTH);

        DrawHelper.safeSetBackgroundColor(_textDay, dayColor);
        DrawHelper.safeSetBackgroundColor(_textWeek, weekColor);
        DrawHelper.safeSetBackgroundColor(_textMonth, monthColor);
    }

    /**
     * Picks from two palettes: the offline pair while _isOffline is set, the online pair
     * otherwise.
     */
    private int getSelectionColor(boolean isSelectedView) {
        if (_isOffline) {
            return isSelectedView ? _bgColorOfflineSelected : _bgColorOfflineUnselected;
        } else {
            return isSelectedView ? _bgColorSelected : _bgColorUnselected;
        }
    }

    public boolean isDrawerOpened() {
        return _slidingTray.isOpened();
    }

    public void closeDrawer() {
        _slidingTray.close();
    }

    public void openDrawer() {
        _slidingTray.open();
    }


    /**
     * Assigned by instance initializers, which run before the constructor body, so they are set
     * when the constructor attaches them.
     */
    private View.OnClickListener onSlidingTrayDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onValueSelected(DAY);
        }
    };

    private View.OnClickListener onSlidingTrayWeekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onValueSelected(WEEK);
        }
    };

    private View.OnClickListener onSlidingTrayMonthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onValueSelected(MONTH);
        }
    };

    public interface SlidingDrawerListener
    {
        void onTimeUnitChanged(int timeUnit);
    }
}
