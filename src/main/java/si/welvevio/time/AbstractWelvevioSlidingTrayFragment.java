/*
 * Base fragment for screens with a top drawer. While resumed, the back key closes an open drawer
 * instead of taking its usual path.
 */
package si.welvevio.time;

import si.welvevio.time.navigation.TopDrawerManager;

public abstract class AbstractWelvevioSlidingTrayFragment extends AbstractWelvevioFragment {

    /**
     * Subclasses must assign this before a back press reaches onBackPressed, which dereferences
     * it.
     */
    protected TopDrawerManager _drawerManager;

    @Override
    public void onResume() {
        super.onResume();
        // Registered while resumed, so back closes an open tray; cleared again on pause.
        getMainActivity().setOnBackPressedListener(onBackPressedListener);
    }

    private WelvevioMainActivity.OnBackPressedListener onBackPressedListener = new WelvevioMainActivity.OnBackPressedListener() {
        @Override
        public boolean onBackPressed() {
            return AbstractWelvevioSlidingTrayFragment.this.onBackPressed();
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        getMainActivity().setOnBackPressedListener(null);
    }

    public boolean onBackPressed() {
        if (_drawerManager.isDrawerOpened()) {
            _drawerManager.closeDrawer();
            // True marks the back press as consumed; false leaves it to the activity.
            return true;
        }

        return false;
    }
}
