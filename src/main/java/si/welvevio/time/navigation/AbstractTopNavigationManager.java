/*
 * Drives a header bar inside a fragment's view: refresh and settings buttons, a title, left and
 * right arrows, a subtitle and an offline label. Subclasses hold the current period and implement
 * the hooks. A left or right tap or fling calls onLeftClicked or onRightClicked, then
 * onRefreshClicked, then onUpdateDateDisplay, so the period moves first, the host reloads for it,
 * and the header is redrawn. A title tap resets to now the same way. setOnlineMode switches colors
 * and arrows, and while offline both flings are ignored.
 */
package si.welvevio.time.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import si.welvevio.time.AbstractWelvevioFragment;
import si.welvevio.time.R;
import si.welvevio.time.gestures.HorizontalFlingGestureListener;
import si.welvevio.time.helpers.DrawHelper;
import si.welvevio.time.settings.SettingsActivity;

public abstract class AbstractTopNavigationManager
        implements HorizontalFlingGestureListener.OnHorizontalFlingListener
{
    /**
     * Starts false, so the header is treated as online until setOnlineMode(false) is called.
     */
    private boolean _isOffline = false;

    /**
     * Whether navigating to the right is allowed
     */
    private boolean _rightNavEnabled = true;

    private final Context _context;

    private final View _settingsView;
    private final TextView _mainTitle;
    private final ImageView _leftImageView;
    private final ImageView _rightImageView;
    private final TextView _subTitle;
    private final View _navLayout;
    private final TextView _offlineText;

    private final int _onlineHeaderColor;
    private final int _offlineHeaderColor;
    private final int _onlineSubtitleColor;
    private final int _offlineSubtitleColor;
    /**
     * When false, the title and arrows get no click listeners and the arrows are hidden; flings
     * are gated only by the offline and right-enabled flags, not by this one.
     */
    private final boolean _enableNavigation;


    public AbstractTopNavigationManager(AbstractWelvevioFragment fragment) {
        this(fragment, true);
    }

    public AbstractTopNavigationManager(AbstractWelvevioFragment fragment, boolean enableNavigation)
    {
        _context = fragment.getActivity();
        _enableNavigation = enableNavigation;
        View view = fragment.getView();
        // The refresh button is wired whatever enableNavigation says, and its lookup is used
        // without a null check, so the layout must contain it; settings, subtitle and offline
        // label are null-checked elsewhere.
        view.findViewById(R.id.nav_refresh).setOnClickListener(onRefreshClickListener);
        _settingsView = view.findViewById(R.id.nav_settings);
        _mainTitle = (TextView)view.findViewById(R.id.nav_main_text);

        _leftImageView = (ImageView)view.findViewById(R.id.nav_left);
        _rightImageView = (ImageView)view.findViewById(R.id.nav_right);
        if (enableNavigation) {
            _mainTitle.setOnClickListener(onMainTitleClickListener);
            _leftImageView.setOnClickListener(onLeftClickListener);
            _rightImageView.setOnClickListener(onRightClickListener);
        } else {
            _leftImageView.setVisibility(View.INVISIBLE);
            _rightImageView.setVisibility(View.INVISIBLE);
        }
        _subTitle = (TextView)view.findViewById(R.id.nav_subtext);
        _navLayout = view.findViewById(R.id.nav_layout);
        _offlineText = (TextView)view.findViewById(R.id.nav_offline_text);

        Resources resources = getContext().getResources();
        _onlineHeaderColor = resources.getColor(R.color.header_blue);
        _offlineHeaderColor = resources.getColor(R.color.header_gray);
        _onlineSubtitleColor = resources.getColor(R.color.header_subtext_blue);
        _offlineSubtitleColor = resources.getColor(R.color.header_subtext_gray);

        // These hooks run while the subclass is still being built, before its constructor body; a
        // subclass field with no initializer, such as a current date, keeps the value set here,
        // while the header drawn here may be drawn again by the subclass constructor.
        onResetToNow();
        onUpdateDateDisplay();
    }

    /**
     * The settings view may be missing from the layout; its click listener is attached only when
     * it is shown.
     */
    public void showSettingsIcon() {
        if (_settingsView != null) {
            _settingsView.setVisibility(View.VISIBLE);
            _settingsView.setOnClickListener(onSettingsClickListener);
        }
    }

    public void setMainText(String text) {
        _mainTitle.setText(text);
    }

    public void setSubtext(String text) {
        if (_subTitle != null) {
            _subTitle.setText(text);
        }
    }

    public void setOnlineMode(boolean isOnline) {
        // Equality here means the requested mode differs from the current one. Example: online
        // (_isOffline false) and setOnlineMode(false) gives false == false, so the state flips;
        // setOnlineMode(true) gives false == true and returns, so a new manager is never repainted
        // by that call.
        if (_isOffline == isOnline) // user sets online mode, currently offline, or the opposite
        {
            _isOffline = !isOnline;
        } else { return; }

        int headerColor = isOnline ? _onlineHeaderColor : _offlineHeaderColor;
        DrawHelper.safeSetBackgroundColor(_navLayout, headerColor);
        if (_offlineText != null) {
            _offlineText.setVisibility(isOnline ? View.INVISIBLE : View.VISIBLE);
        }
        if (_subTitle != null) {
            _subTitle.setTextColor(isOnline ? _onlineSubtitleColor : _offlineSubtitleColor);
        }
        if (_enableNavigation) {
            // Offline hides both arrows. Flings are also ignored while offline. Back online, a
            // right arrow that the subclass disabled stays hidden.
            int visibility = isOnline ? View.VISIBLE : View.INVISIBLE;
            _leftImageView.setVisibility(visibility);
            _rightImageView.setVisibility(_rightNavEnabled ? visibility : View.INVISIBLE);
        }
    }

    public boolean isOffline() {
        return _isOffline;
    }

    public Context getContext() {
        return _context;
    }

    /**
     * Writes the flag and the arrow directly, whatever the online state or navigation flag; the
     * flag is what onRightFling and setOnlineMode read later.
     */
    protected void setRightEnabledStatus(boolean enabled) {
        _rightNavEnabled = enabled;
        _rightImageView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    public abstract void onRefreshClicked();
    protected abstract void onResetToNow();
    protected abstract void onRightClicked();
    protected abstract void onLeftClicked();
    protected abstract void onUpdateDateDisplay();

    /**
     * The order matters: the subclass must move its period before onRefreshClicked passes it to
     * the host and before the header is redrawn from it.
     */
    private void handleLeftClick() {
        onLeftClicked();
        onRefreshClicked();
        onUpdateDateDisplay();
    }

    private void handleRightClick() {
        onRightClicked();
        onRefreshClicked();
        onUpdateDateDisplay();
    }

    @Override
    public void onLeftFling() {
        // Left has no enable flag; only offline mode blocks it.
        if (_isOffline) return;
        handleLeftClick();
    }

    @Override
    public void onRightFling() {
        if (_isOffline || !_rightNavEnabled) return;
        handleRightClick();
    }

    /**
     * Listener fields are assigned by instance initializers, which run before the constructor
     * body, so they are already set when the constructor attaches them.
     */
    private View.OnClickListener onSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(_context, SettingsActivity.class);
            // With CLEAR_TOP, an existing settings screen in the task is brought forward and the
            // activities above it are closed, so repeated taps do not stack copies.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _context.startActivity(intent);
        }
    };

    private View.OnClickListener onRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRefreshClicked();
        }
    };

    private View.OnClickListener onMainTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets the period to now, then reloads and redraws in the same order as the arrows.
            onResetToNow();
            onRefreshClicked();
            onUpdateDateDisplay();
        }
    };

    private View.OnClickListener onLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { handleLeftClick(); }
    };

    private View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { handleRightClick(); }
    };
}
