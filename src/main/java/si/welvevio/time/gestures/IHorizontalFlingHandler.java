/*
 * Contract for objects that accept a horizontal fling listener; HorizontalFlingGestureListener
 * implements it.
 */
package si.welvevio.time.gestures;

public interface IHorizontalFlingHandler {	
	public void setHorizontalFlingListener(HorizontalFlingGestureListener.OnHorizontalFlingListener horizontalFlingListener);
}
