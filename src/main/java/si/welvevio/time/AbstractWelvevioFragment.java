/*
 * Base fragment hosted by WelvevioMainActivity. onAttach keeps the host as the fragment change
 * listener, and onCreate keeps it as the main activity and logs two analytics events. onStart
 * links the root view's fling handling to the top navigation manager, and onStop unlinks it. This
 * happens only when the fragment implements ITopNavigationListener and its root view implements
 * IHorizontalFlingHandler. Subclasses supply the user mode check and the tab type.
 */
package si.welvevio.time;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import si.welvevio.time.gestures.IHorizontalFlingHandler;
import si.welvevio.time.navigation.AbstractTopNavigationManager;
import si.welvevio.time.navigation.ITopNavigationListener;

/**
 * Base fragment whose host must be a WelvevioMainActivity implementing OnFragmentChangeListener. It
 * logs view analytics and links horizontal flings to top navigation.
 */
abstract public class AbstractWelvevioFragment extends Fragment implements AbstractWelvevioActivity.GetWelvevioMainActivity {

    /**
     * Set in onAttach to the host activity, cast to this class's own nested interface.
     */
    public OnFragmentChangeListener _fragmentChangeListener;

    /**
     * Looked up lazily in onStart because the root view only exists after onCreateView. Once
     * found, it is cached for later starts.
     */
    private IHorizontalFlingHandler _horizontalFlingHandler;
    private WelvevioMainActivity _mainActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            _fragmentChangeListener = (OnFragmentChangeListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentChangeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Verify that the host activity is a WelvevioMainActivity
        FragmentActivity activity = getActivity();
        try {
            _mainActivity = (WelvevioMainActivity) activity;
        } catch (ClassCastException e) {
            // The activity isn't a WelvevioMainActivity, throw exception
            throw new ClassCastException(activity.toString()
                    + " must be WelvevioMainActivity");
        }

        try {
            Bundle bundle = new Bundle();
            // The item id is the runtime subclass name and the item name is always "View". The
            // same bundle is sent for both events.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getClass().getSimpleName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "View");

            // mFirebaseAnalytics is null until the activity's onStart sets it. The try drops any
            // failure, including that null, so the events are simply not logged.
            getMainActivity().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            getMainActivity().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // If the view is not a fling handler, the lookup is repeated on every start.
        if (_horizontalFlingHandler == null) {
            setHorizontalFlingHandler();
        }

        if (_horizontalFlingHandler != null) {
            // The cast holds because the handler is only set when this fragment implements
            // ITopNavigationListener.
            AbstractTopNavigationManager topNavigationManager = ((ITopNavigationListener) this).getTopNavigationManager();
            _horizontalFlingHandler.setHorizontalFlingListener(topNavigationManager);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (_horizontalFlingHandler != null) {
            // Cleared on stop so flings on a stopped fragment do not reach the navigation manager.
            _horizontalFlingHandler.setHorizontalFlingListener(null);
        }
    }

    @Override
    public WelvevioMainActivity getMainActivity() {
        return _mainActivity;
    }

    private void setHorizontalFlingHandler() {
        if (this instanceof ITopNavigationListener) {
            View view = getView();
            if (view != null && view instanceof IHorizontalFlingHandler) {
                _horizontalFlingHandler = (IHorizontalFlingHandler) view;
            }
        }
    }

    abstract public boolean isUserModeMyFragment();

    public abstract int getTabNavType();

    public void showDialogFragment(AbstractWelvevioDialogFragment dialogFragment) {
        // The fragment manager tag is the dialog's fully qualified class name.
        dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getName());
    }

    public int getDesiredScreenOrientation() {
        // Portrait by default; subclasses override it to ask for another orientation.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }


    public interface OnFragmentChangeListener {
        void onChangeFragment(Class<? extends AbstractWelvevioFragment> clazz);
    }
}
