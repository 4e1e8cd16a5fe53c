/*
 * Drives a two-option drawer menu that switches between "my" and "team" user mode. A tap on either
 * text view first goes through the base class's onClick. It then flips _isUserModeMy, repaints
 * both options and the menu triangle, and reports the new mode to the listener, which starts out
 * as the activity. The constructor and setUserMode repaint without notifying, so only user taps
 * fire the event. Using setTeamUserModeForceRefresh, the team option can be made to fire even when
 * it is already selected.
 */
package si.welvevio.time.navigation;

import android.view.View;
import android.widget.TextView;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.helpers.DrawHelper;

public class UserModeViewManager extends AbstractDrawerViewManager {

    public interface OnUserModeChangedListener {
        void onUserModeChanged(boolean isUserModeMy);
    }

    private final TextView _userModeMy;
    private final TextView _userModeTeam;
    private boolean _isUserModeMy;
    /**
     * When true, tapping the team option fires the change event even if team mode is already
     * active. Nothing here clears the flag, so the caller is responsible for resetting it.
     */
    private boolean _teamUserModeForceRefresh = false;
    private OnUserModeChangedListener _userModeChangedListener;

    public UserModeViewManager(WelvevioMainActivity activity, boolean isUserModeMy) {
        super(activity);

        _userModeChangedListener = activity;
        _isUserModeMy = isUserModeMy;
        _userModeMy = (TextView) activity.findViewById(R.id.user_mode_my);
        _userModeTeam = (TextView) activity.findViewById(R.id.user_mode_team);
        _userModeMy.setOnClickListener(onUserModeMyClickListener);
        _userModeTeam.setOnClickListener(onUserModeTeamClickListener);

        // Paints the initial selection silently, so the listener is not called during
        // construction.
        changeUserMode(false);
    }

    @Override
    protected int getMenuId() {
        return R.id.user_mode_menu;
    }

    @Override
    protected int getMenuTopTriangleId() {
        return R.id.user_mode_top_triangle;
    }

    private View.OnClickListener onUserModeMyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserModeViewManager.super.onClick();
            // The "my" option fires only on an actual change; a tap on it while it is already
            // selected does nothing beyond the base onClick.
            if (!_isUserModeMy) {
                _isUserModeMy = true;
                changeUserMode();
            }
        }
    };

    private View.OnClickListener onUserModeTeamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserModeViewManager.super.onClick();
            if (_isUserModeMy || _teamUserModeForceRefresh) {
                _isUserModeMy = false;
                changeUserMode();
            }
        }
    };

    public void setUserModeChangeListener(OnUserModeChangedListener listener) {
        _userModeChangedListener = listener;
    }

    private void changeUserMode() {
        changeUserMode(true);
    }

    private void changeUserMode(boolean shouldFireEvent) {
        if (_isUserModeMy) {
            DrawHelper.safeSetBackgroundColor(_userModeMy, _bgColorSelected);
            DrawHelper.safeSetBackgroundColor(_userModeTeam, _bgColorUnselected);
            // The triangle shows its unselected image in "my" mode and its selected image in team
            // mode.
            _menuTopTriangle.setImageDrawable(_imageTopTriangleUnselected);
        } else {
            DrawHelper.safeSetBackgroundColor(_userModeMy, _bgColorUnselected);
            DrawHelper.safeSetBackgroundColor(_userModeTeam, _bgColorSelected);
            _menuTopTriangle.setImageDrawable(_imageTopTriangleSelected);
        }

        if (shouldFireEvent) {
            _userModeChangedListener.onUserModeChanged(_isUserModeMy);
        }
    }

    public boolean isUserModeMy() {
        return _isUserModeMy;
    }

    public void setUserMode(boolean isUserModeMy) {
        _isUserModeMy = isUserModeMy;
        changeUserMode(false);
    }

    public void setTeamUserModeForceRefresh(boolean value) {
        _teamUserModeForceRefresh = value;
    }
}
