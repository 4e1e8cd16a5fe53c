package si.welvevio.time.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import si.welvevio.time.R;
import si.welvevio.time.gestures.HorizontalFlingGestureListener;
import si.welvevio.time.gestures.IHorizontalFlingHandler;
import si.welvevio.time.navigation.TopDrawerManager;

/**
 * Root layout of the fragments with a top bar. Horizontal flings anywhere over it go to the fling
 * listener, and a touch outside the open drawer closes it.
 */
public class TopNavContainerLayout extends LinearLayout implements IHorizontalFlingHandler {

    private HorizontalFlingGestureListener _flingGestureListener;
    private GestureDetector _gestureDetector;
    private TopDrawerManager _topDrawerManager;

    public TopNavContainerLayout(Context context) {
        super(context);
        init(context);
    }

    public TopNavContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        _flingGestureListener = new HorizontalFlingGestureListener(context);
        _gestureDetector = new GestureDetector(context, _flingGestureListener);
    }

    @Override
    public void setHorizontalFlingListener(HorizontalFlingGestureListener.OnHorizontalFlingListener horizontalFlingListener) {
        _flingGestureListener.setHorizontalFlingListener(horizontalFlingListener);
    }

    public void setTopDrawerManager(TopDrawerManager topDrawerManager) {
        _topDrawerManager = topDrawerManager;
    }

    /**
     * Sees every event while a child handles the gesture. Never intercepts, so children still get
     * their clicks.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        _gestureDetector.onTouchEvent(ev);

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && _topDrawerManager != null
                && _topDrawerManager.isDrawerOpened() && !isOverDrawer(ev)) {
            _topDrawerManager.closeDrawer();
        }

        return false;
    }

    /**
     * Reached when no child takes the gesture. DOWN was already fed in onInterceptTouchEvent;
     * returning true keeps the rest of the gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            _gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private boolean isOverDrawer(MotionEvent ev) {
        View drawer = findViewById(R.id.drawer);
        if (drawer == null) {
            return false;
        }

        int[] location = new int[2];
        drawer.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x < location[0] + drawer.getWidth()
                && y >= location[1] && y < location[1] + drawer.getHeight();
    }
}
