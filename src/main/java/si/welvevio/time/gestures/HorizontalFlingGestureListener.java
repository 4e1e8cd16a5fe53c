/*
 * Turns mostly horizontal flings into left or right callbacks. The thresholds come from
 * ViewConfiguration and are scaled for the screen density. onFling ignores the gesture when no
 * listener is set, when vertical drift is too large, or when the motion is too slow or too short.
 */
package si.welvevio.time.gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class HorizontalFlingGestureListener extends GestureDetector.SimpleOnGestureListener implements IHorizontalFlingHandler {
	final private int SWIPE_MAX_OFF_PATH;
	final private int SWIPE_MIN_DISTANCE;
	final private int SWIPE_THRESHOLD_VELOCITY;
	private static final String LOG_SWIPE_TAG = "swipe";
	private OnHorizontalFlingListener _horizontalFlingListener;
	
	public interface OnHorizontalFlingListener {
		public void onRightFling();
		public void onLeftFling();		
	}
	
	@Override
	public void setHorizontalFlingListener(OnHorizontalFlingListener horizontalFlingListener) {
		_horizontalFlingListener = horizontalFlingListener;
	}
	
	public HorizontalFlingGestureListener(Context context) {			
		final ViewConfiguration vc = ViewConfiguration.get(context);
        // Allowed vertical drift is twice the paging touch slop, and the minimum horizontal
        // distance is the slop itself. For example, a slop of 16 rejects drift over 32 px and
        // needs more than 16 px sideways.
        SWIPE_MAX_OFF_PATH = vc.getScaledPagingTouchSlop() * 2; 
        SWIPE_THRESHOLD_VELOCITY = vc.getScaledMinimumFlingVelocity();
        SWIPE_MIN_DISTANCE = vc.getScaledPagingTouchSlop(); //horizontal threshold -> lower -> more sensitive
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{ 		
		if (_horizontalFlingListener == null) //no listener
			return false;
	
		// Any exception, such as a null first event, is swallowed and the fling is reported as not
		// handled.
		try {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
			if(Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE) {
				// A finger moving right (start x smaller than end x) reports onLeftFling, and a
				// finger moving left reports onRightFling.
				if (e1.getX() < e2.getX()) { //left fling
					_horizontalFlingListener.onLeftFling();
				}
		        else { //right fling
					_horizontalFlingListener.onRightFling();
				}		        
				return true;
			}
		} catch (Exception e) {		    
		}
		
		return false;
	}
}
