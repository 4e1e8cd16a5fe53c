package si.welvevio.time;

import si.welvevio.time.navigation.TopDrawerManager;

public abstract class AbstractWelvevioSlidingTrayFragment extends AbstractWelvevioFragment {

    protected TopDrawerManager _drawerManager;

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on both resume and pause, so this class never registers itself for back presses.
        getMainActivity().setOnBackPressedListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        getMainActivity().setOnBackPressedListener(null);
    }

    public boolean onBackPressed() {
        // _drawerManager must be set by the subclass first. Returns true when the press is
        // consumed.
        if (_drawerManager.isDrawerOpened()) {
            _drawerManager.closeDrawer();
            return true;
        }

        return false;
    }
}
