/*
 * Runs the main screen: one content container whose fragment is swapped by class, driven by three
 * tab buttons, a user-mode toggle that switches between own and team views, and a summary menu.
 * Tab clicks, back presses, mode changes, menu picks, connection failures and restored state all
 * end in onChangeFragment, which pushes the previous class onto a static back stack, syncs the tab
 * check states and both view managers, then either replaces the fragment or requests a rotation.
 * The activity also forwards NFC intents as local broadcasts, plays sounds, stops location updates
 * on pause and caches group presence data in user stored data.
 */
package si.welvevio.time;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.callback.AjaxStatus;
import com.sileria.android.Kit;

import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Retrofit;

import si.welvevio.time.account.LoginActivity;
import si.welvevio.time.account.UserAccount;
import si.welvevio.time.account.UserAccountHelper;
import si.welvevio.time.api.work.grouppresence.GroupPresenceResponse;
import si.welvevio.time.api.work.home.UserPermissions;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.helpers.DrawHelper;
import si.welvevio.time.location.LocationHelper;
import si.welvevio.time.location.LocationService;
import si.welvevio.time.navigation.SummaryMenuViewManager;
import si.welvevio.time.navigation.UserModeViewManager;
import si.welvevio.time.requests.my.RequestsFragment;
import si.welvevio.time.requests.team.PendingRequestsFragment;
import si.welvevio.time.storeddata.UserStoredData;
import si.welvevio.time.storeddata.UserStoredDataHelper;
import si.welvevio.time.summary.ISummaryModeType;
import si.welvevio.time.summary.calculations.DayCalculationsFragment;
import si.welvevio.time.summary.oneday.OneDayFragment;
import si.welvevio.time.summary.personsdays.PersonsDaysFragment;
import si.welvevio.time.summary.violations.ViolationsFragment;
import si.welvevio.time.work.AbstractMainWorkFragment;
import si.welvevio.time.work.GroupPresenceFragment;
import si.welvevio.time.work.MainWorkFragment;
import si.welvevio.time.work.MemberMainWorkFragment;
import si.welvevio.time.work.MemberWeekWorkFragment;

public class WelvevioMainActivity extends AbstractWelvevioActivity implements AbstractWelvevioFragment.OnFragmentChangeListener, AbstractMainWorkFragment.OnUserPermissionsReceivedListener, ApiRequestCallback.OnConnectionFailedListener, UserModeViewManager.OnUserModeChangedListener, SummaryMenuViewManager.OnSummaryMenuSelectedListener
{
    public static final int TAB_NAV_HOME = 1;
    public static final int TAB_NAV_REQUESTS = 2;
    public static final int TAB_NAV_SUMMARY = 3;

    private static final String BUNDLE_USER_MODE = "BUNDLE_USER_MODE";
    private static final String BUNDLE_SUMMARY_SELECTION = "BUNDLE_SUMMARY_SELECTION";
    private static final String BUNDLE_CURRENT_FRAGMENT_CLASS = "BUNDLE_CURRENT_FRAGMENT_CLASS";

    /**
     * Static, so it outlives the activity instance that onChangeFragment's orientation change
     * recreates; it holds fragment classes rather than instances and is cleared in onDestroy only
     * when the activity is finishing.
     */
    private static final Stack<Class<? extends AbstractWelvevioFragment>> _backStack = new Stack<Class<? extends AbstractWelvevioFragment>>();

    private UserModeViewManager _userModeViewManager;
    private SummaryMenuViewManager _summaryMenuViewManager;

    private CheckBox _btnTabWork;
    private CheckBox _btnTabRequests;
    private CheckBox _btnTabSummary;

    private ImageView _userModeImageView;

    /**
     * Class of the fragment being shown; null until the first onChangeFragment, and saved by name
     * in onSaveInstanceState.
     */
    private Class<? extends AbstractWelvevioFragment> _currentFragment;
    /**
     * Copied from the shown fragment's getTabNavType; tab clicks use it to ignore a tap on the
     * current tab, and onUserModeChanged uses it to pick the counterpart fragment.
     */
    private int _currentTabNavType;

    private boolean _isGroupViewAllowed = false;
    /**
     * Caches a positive UserStoredDataHelper check; once true, onChangeFragment does not query the
     * helper again.
     */
    private boolean _isUserStoredDataPresent = false;

    private LocationHelper _locationHelper;
    /**
     * Public and static, so it is replaced by every onCreate that passes the login check.
     */
    public static LocationService locationService;

    private WelvevioSoundManager _soundManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welvevio_main);

        // Runs before the account check, so the permission request is made even when the activity
        // then finishes and opens the login screen.
        checkLocationPermission();

        // With an incomplete account the activity finishes and starts the login screen, returning
        // before the views, managers and location service are set up.
        if (!UserAccountHelper.getUserAccount(this).isComplete())
        {
            finish();

            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        Kit.init(this);

        preloadGroupPresenceData();

        _btnTabWork = (CheckBox) findViewById(R.id.tab_work);
        _btnTabRequests = (CheckBox) findViewById(R.id.tab_requests);
        _btnTabSummary = (CheckBox) findViewById(R.id.tab_summary);

        _userModeImageView = (ImageView) findViewById(R.id.user_mode);
        _userModeImageView.setOnClickListener(onUserModeClickListener);

        boolean isUserMyMode = true;
        int summaryMenuSelectedItem = 0;
        Class<? extends AbstractWelvevioFragment> currentFragment = null;

        // Defaults without saved state are the "my" user mode, summary selection 0 and no fragment
        // class.
        if (savedInstanceState != null)
        {
            isUserMyMode = savedInstanceState.getBoolean(BUNDLE_USER_MODE, true);
            summaryMenuSelectedItem = savedInstanceState.getInt(BUNDLE_SUMMARY_SELECTION, 0);

            String fragmentClassName = savedInstanceState.getString(BUNDLE_CURRENT_FRAGMENT_CLASS);

            if (StringUtils.isNotBlank(fragmentClassName))
                currentFragment = WelvevioFragmentFactory.createFragmentClassFromName(fragmentClassName);
        }

        _userModeViewManager = new UserModeViewManager(this, isUserMyMode);
        _summaryMenuViewManager = new SummaryMenuViewManager(this, summaryMenuSelectedItem);
        setupTabs();

        _locationHelper = new LocationHelper();
        locationService = new LocationService(this, _locationHelper);

        // Applies permissions cached from an earlier session so the user-mode toggle is clickable
        // before the server answers; a null value leaves the toggle at its default.
        UserStoredData userStoredData = UserStoredDataHelper.getUserStoredData(this);
        handleUserPermissionsReceived(userStoredData.userPermissions);

        // onChangeFragment pushes nothing for this first fragment because _currentFragment is
        // still null.
        if (currentFragment == null)
            currentFragment = MainWorkFragment.class;

        onChangeFragment(currentFragment);

        _soundManager = new WelvevioSoundManager(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(BUNDLE_USER_MODE, _userModeViewManager.isUserModeMy());
        outState.putInt(BUNDLE_SUMMARY_SELECTION, _summaryMenuViewManager.getCurrentSelection());

        // The class is saved by name so createFragmentClassFromName can rebuild it in onCreate; a
        // null name counts as blank there and falls back to MainWorkFragment.
        String fragmentName = (_currentFragment == null ? null : _currentFragment.getName());
        outState.putString(BUNDLE_CURRENT_FRAGMENT_CLASS, fragmentName);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 555 is handled; resultCode and data are not checked before location
        // updates restart.
        switch (requestCode)
        {
            case 555:
                locationService.startLocationUpdates();
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Updates stop on every pause and the service disconnects on every stop.
        locationService.stopLocationUpdates();
        _soundManager.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        locationService.disconnect();
    }

    public interface OnBackPressedListener
    {
        boolean onBackPressed();
    }

    private OnBackPressedListener _onBackPressedListener;

    @Override
    public void onBackPressed()
    {
        // A back press is consumed by the first step that applies: close the user-mode panel,
        // close the summary menu, let the registered listener handle it, then pop the back stack.
        if (_userModeViewManager.isVisible())
        {
            _userModeViewManager.hide();
            return;
        }
        if (_summaryMenuViewManager.isVisible())
        {
            _summaryMenuViewManager.hide();
            return;
        }

        if (this._onBackPressedListener != null && this._onBackPressedListener.onBackPressed())
            return;

        // Popping calls onChangeFragment with cacheCurrentFragment false, so the fragment being
        // left is not pushed back and repeated presses walk down the stack until it is empty and
        // the activity finishes.
        if (_backStack.isEmpty())
            finish();
        else
            onChangeFragment(_backStack.pop(), false, false);
    }

    private void setupTabs()
    {
        setupTab(_btnTabWork, R.string.tab_work, R.drawable.tab_work_image_selector, WelvevioMainActivity.TAB_NAV_HOME);
        setupTab(_btnTabRequests, R.string.tab_requests, R.drawable.tab_requests_image_selector, WelvevioMainActivity.TAB_NAV_REQUESTS);
        setupTab(_btnTabSummary, R.string.tab_summary, R.drawable.tab_summary_image_selector, WelvevioMainActivity.TAB_NAV_SUMMARY);
    }

    private void setupTab(CheckBox button, int textId, int drawableId, int tag)
    {
        // Equal sizes scale each tab icon to a 14dp square, drawn above the tab text.
        int horizontalPx = DrawHelper.dpToPx(14, getResources());
        int verticalPx = DrawHelper.dpToPx(14, getResources());

        button.setText(textId);

        Drawable drawable = getResources().getDrawable(drawableId);
        Drawable scaledDrawable = DrawHelper.scaleDrawable(drawable, horizontalPx, verticalPx);

        button.setCompoundDrawables(null, scaledDrawable, null, null);

        // The tag is the nav type that onTabClickListener reads back to choose the fragment.
        button.setTag(tag);
        button.setOnClickListener(onTabClickListener);
    }

    private Class<? extends AbstractWelvevioFragment> getFragmentClassFromTag(int tag)
    {
        // From a member fragment, tapping the tab with the current nav type still changes
        // fragment, e.g. back to MainWorkFragment in "my" mode; otherwise a tap on the current tab
        // returns null, which onChangeFragment ignores.
        boolean showSameFragmentAsBefore = _currentFragment.equals(MemberMainWorkFragment.class) || _currentFragment.equals(MemberWeekWorkFragment.class);

        if (!showSameFragmentAsBefore && tag == _currentTabNavType)
            return null;

        return getFragmentClassForNavType(tag, _userModeViewManager.isUserModeMy());
    }

    /**
     * Only home and requests map to fragments here; TAB_NAV_SUMMARY or any other value returns
     * null, so onChangeFragment does nothing.
     */
    private Class<? extends AbstractWelvevioFragment> getFragmentClassForNavType(int tag, boolean userMode)
    {
        if (tag == TAB_NAV_HOME)
        {
            if (userMode)
                return MainWorkFragment.class;
            else
                return GroupPresenceFragment.class;
        }
        else if (tag == TAB_NAV_REQUESTS)
        {
            if (userMode)
                return RequestsFragment.class;
            else
                return PendingRequestsFragment.class;
        }

        return null;
    }

    private View.OnClickListener onTabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int tag = (Integer) v.getTag();
            CheckBox button = (CheckBox) v;

            if (TAB_NAV_SUMMARY == tag)
            {
                // inverted toggle. if we click on summary tab then we enable the tab only if no other tab was selected
                button.setChecked(_currentTabNavType == TAB_NAV_SUMMARY);
                _userModeViewManager.hide();

                // Without group view the summary menu is never shown and the tab goes straight to
                // DayCalculationsFragment, which sets the tab check state through
                // onChangeFragment.
                if (_isGroupViewAllowed)
                {
                    _summaryMenuViewManager.onClick();
                }
                else
                {
                    onChangeFragment(DayCalculationsFragment.class);
                }
            }
            else
            {
                // Forced back to checked because tapping an already checked CheckBox would
                // otherwise toggle it off.
                button.setChecked(true);
                _userModeViewManager.hide();
                _summaryMenuViewManager.hide();

                onChangeFragment(getFragmentClassFromTag(tag));
            }
        }
    };

    private View.OnClickListener onUserModeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            _summaryMenuViewManager.hide();
            _userModeViewManager.onClick();
            _soundManager.onResume();
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Kit.destroy();

        // A configuration-change destroy keeps the back stack so the recreated activity can still
        // navigate back.
        if (isFinishing())
            _backStack.clear();

        if (_soundManager != null)
            _soundManager.onDestroy();
    }

    @Override
    public void onChangeFragment(Class<? extends AbstractWelvevioFragment> fragmentClass)
    {
        onChangeFragment(fragmentClass, false, true);
    }

    /**
     * forceChange bypasses the same-class early return; cacheCurrentFragment decides whether the
     * class being left is pushed onto the back stack.
     */
    private void onChangeFragment(Class<? extends AbstractWelvevioFragment> fragmentClass, boolean forceChange, boolean cacheCurrentFragment)
    {
        if (fragmentClass == null)
            return;

        // These two run before the same-class return, so the toggle's clickability and the
        // force-refresh flag are updated even when the same fragment is requested again.
        setUserModeBtnEnabled(fragmentClass);
        _userModeViewManager.setTeamUserModeForceRefresh(fragmentClass.equals(MemberMainWorkFragment.class) || fragmentClass.equals(MemberWeekWorkFragment.class));

        if (!forceChange && _currentFragment != null && _currentFragment.equals(fragmentClass))
            return;

        // Any fragment other than MainWorkFragment needs user stored data; if it is missing, a
        // toast is shown and MainWorkFragment is forced without pushing the current class, e.g. a
        // restored RequestsFragment becomes MainWorkFragment.
        if (!fragmentClass.equals(MainWorkFragment.class) && !_isUserStoredDataPresent && !(_isUserStoredDataPresent = UserStoredDataHelper.isUserStoredDataPresent(this)))
        {
            showToast(R.string.common_server_error_permissions_not_received, Toast.LENGTH_SHORT);
            onChangeFragment(MainWorkFragment.class, true, false);
            return;
        }

        String currentFragmentTag = null;

        if (_currentFragment != null)
        {
            currentFragmentTag = _currentFragment.getName();
            // From RequestsFragment to OneDayFragment, RequestsFragment is pushed; a forced change
            // to the same class pushes nothing.
            if (cacheCurrentFragment && !_currentFragment.equals(fragmentClass))
                _backStack.push(_currentFragment);
        }

        _currentFragment = fragmentClass;

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();

        // A new instance is built on every change, so a fragment's earlier state is not reused.
        AbstractWelvevioFragment fragmentToAdd = WelvevioFragmentFactory.createFragmentFromTag(fragmentClass);

        _currentTabNavType = fragmentToAdd.getTabNavType();

        // At most one tab ends up checked, the one matching the new fragment's nav type.
        _btnTabWork.setChecked(_currentTabNavType == TAB_NAV_HOME);
        _btnTabRequests.setChecked(_currentTabNavType == TAB_NAV_REQUESTS);
        _btnTabSummary.setChecked(_currentTabNavType == TAB_NAV_SUMMARY);

        // Leaving the summary area resets the menu selection and lets the fragment decide the user
        // mode; summary fragments instead report their summary mode to the menu.
        if (_currentTabNavType != TAB_NAV_SUMMARY)
        {
            _summaryMenuViewManager.resetSelection();
            _userModeViewManager.setUserMode(fragmentToAdd.isUserModeMyFragment());
        }
        else
        {
            if (fragmentToAdd instanceof ISummaryModeType)
            {
                ISummaryModeType summaryTypeFragment = (ISummaryModeType) fragmentToAdd;
                _summaryMenuViewManager.setSummaryMode(summaryTypeFragment.getSummaryModeType());
            }
        }

        int newOrientation = fragmentToAdd.getDesiredScreenOrientation();

        // On an orientation mismatch the current fragment is removed and rotation requested
        // without adding the new one; _currentFragment already holds the new class, so
        // onSaveInstanceState stores it and the recreated activity shows it in the right
        // orientation.
        if (getCurrentScreenOrientation() != newOrientation)
        {
            if (StringUtils.isNotBlank(currentFragmentTag))
            {
                Fragment currentFragment = fragMgr.findFragmentByTag(currentFragmentTag);
                fragTrans.remove(currentFragment).commit();
            }

            setRequestedOrientation(newOrientation);
            return;
        }
        // The class name doubles as the fragment tag, which findFragmentByTag relies on above.
        fragTrans.replace(R.id.main_content, fragmentToAdd, fragmentClass.getName()).commit();
    }

    private void setUserModeBtnEnabled(Class<? extends AbstractWelvevioFragment> fragmentClass)
    {
        _userModeImageView.setClickable(_isGroupViewAllowed);

        // The three summary detail fragments always disable the user-mode toggle, even when group
        // view is allowed.
        if (fragmentClass.equals(OneDayFragment.class) || fragmentClass.equals(PersonsDaysFragment.class) || fragmentClass.equals(ViolationsFragment.class))
        {
            _userModeImageView.setClickable(false);
        }
    }

    private int getCurrentScreenOrientation()
    {
        // The result is mapped to ActivityInfo values so it can be compared with
        // getDesiredScreenOrientation; any other value counts as portrait.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onUserPermissionsReceived(UserPermissions userPermissions)
    {
        handleUserPermissionsReceived(userPermissions);
    }

    private void handleUserPermissionsReceived(UserPermissions userPermissions)
    {
        if (userPermissions != null)
        {
            _isGroupViewAllowed = userPermissions.GroupViewAllowed;
            _userModeImageView.setClickable(_isGroupViewAllowed);
        }
    }

    @Override
    public void onConnectionFailed()
    {
        // A connection failure falls back to MainWorkFragment unless a home-tab fragment is
        // already showing.
        if (!_currentFragment.equals(MainWorkFragment.class) && !_currentFragment.equals(GroupPresenceFragment.class))
            onChangeFragment(MainWorkFragment.class);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // NFC tech intents are relabeled and rebroadcast locally so receivers registered with
        // LocalBroadcastManager get them; other new intents are ignored.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()))
        {
            intent.setAction("NFC_BROADCAST_INTENT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    public void playSuccessSound(long delayMs)
    {
        // The manager is resumed only for the play call and paused again; when it is null it is
        // created and the method calls itself once with a non-null manager.
        if (_soundManager != null)
        {
            _soundManager.onResume();
            _soundManager.playSuccessSound(delayMs);
            _soundManager.onPause();
        }
        else
        {
            _soundManager = new WelvevioSoundManager(this);
            playSuccessSound(delayMs);
        }
    }

    public void playWarningSound(long delayMs)
    {
        if (_soundManager != null)
        {
            _soundManager.onResume();
            _soundManager.playWarningSound(delayMs);
            _soundManager.onPause();
        }
        else
        {
            _soundManager = new WelvevioSoundManager(this);
            playWarningSound(delayMs);
        }
    }

    public LocationHelper getLocationHelper()
    {
        return _locationHelper;
    }

    @Override
    public void onUserModeChanged(boolean isUserModeMy)
    {
        // A mode switch keeps the current tab and swaps to that tab's counterpart; on the summary
        // tab the lookup returns null and nothing changes.
        onChangeFragment(getFragmentClassForNavType(_currentTabNavType, isUserModeMy));
    }

    @Override
    public void onSummaryMenuSelected(int menuItem)
    {
        // Menu items 1 to 4 map to violations, persons days, one day and day calculations; any
        // other value is ignored.
        if (menuItem == 1)
        {
            onChangeFragment(ViolationsFragment.class);
        }
        else if (menuItem == 2)
        {
            onChangeFragment(PersonsDaysFragment.class);
        }
        else if (menuItem == 3)
        {
            onChangeFragment(OneDayFragment.class);
        }
        else if (menuItem == 4)
        {
            onChangeFragment(DayCalculationsFragment.class);
        }
    }

    public void setUserModeChangeListener(UserModeViewManager.OnUserModeChangedListener listener)
    {
        _userModeViewManager.setUserModeChangeListener(listener);
    }

    public void resetUserModeChangeListener()
    {
        // Restores the activity itself as the listener after a fragment replaced it through
        // setUserModeChangeListener.
        _userModeViewManager.setUserModeChangeListener(this);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener)
    {
        this._onBackPressedListener = onBackPressedListener;
        if (_soundManager != null)
            _soundManager.onResume();
    }

    public boolean isUserModeMy()
    {
        return _userModeViewManager.isUserModeMy();
    }

    public void changeToMemberMainWorkFragment(String userId)
    {
        // A blank id is ignored; the logged-in user's own id opens MainWorkFragment instead of the
        // member view.
        if (StringUtils.isNotBlank(userId))
        {
            UserAccount userAccount = UserAccountHelper.getUserAccount(this);

            if (userAccount != null && userId.equals(userAccount.userId)) //the selected member is the logged-in user
                onChangeFragment(MainWorkFragment.class);
            else
            {
                // The id is set statically before the change because the factory builds fragments
                // through a no-argument constructor.
                MemberMainWorkFragment.setUserId(userId);
                onChangeFragment(MemberMainWorkFragment.class);
            }
        }
    }

    //runtime request for location permissions
    public void checkLocationPermission()
    {
        // Both permissions must already be granted to skip the request; otherwise both are
        // requested together with request code 123.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            return;

        ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 123);
    }

    //fetches group presence data and caches it in the user stored data
    private void preloadGroupPresenceData()
    {
        // Each successful response overwrites the cached group presence list in user stored data.
        ApiRequestCallback<GroupPresenceResponse> apiRequestCallback = new ApiRequestCallback<GroupPresenceResponse>(this, GroupPresenceResponse.class)
        {
            @Override
            public void activityCallback(GroupPresenceResponse json)
            {
                UserStoredData userStoredData = UserStoredDataHelper.getUserStoredData(WelvevioMainActivity.this);
                userStoredData.groupPresenceData = json.UsersPresence;
                UserStoredDataHelper.saveUserStoredData(WelvevioMainActivity.this, userStoredData);
            }
        };

        Retrofit retrofit = JustRetrofit();

        // Without a Retrofit instance the callback gets a network-error status, so
        // ApiRequestCallback treats it as no connection: a toast, and onConnectionFailed because
        // the response class is not SuccessResponse.
        if (retrofit == null)
        {
            apiRequestCallback.callback(null, AjaxStatus.NETWORK_ERROR);
            return;
        }

        ApiUrlInterfaces.GetPresenceData apiReqInterface = retrofit.create(ApiUrlInterfaces.GetPresenceData.class);
        // The user id and the encrypted form of a null payload are posted, and GetCallback routes
        // the response to apiRequestCallback.callback.
        apiReqInterface.Post(GetUserAccount().userId, GetEncryptedRequestData(null))
                .enqueue(ApiUrlInterfaces.GetCallback(apiRequestCallback));
    }
}
