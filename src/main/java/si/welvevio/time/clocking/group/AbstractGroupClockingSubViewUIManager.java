/*
 * Base for the group clocking sub-panels: each subclass names its root view, which is found in the
 * fragment's view at construction and then shown or hidden. The fragment's view must already
 * exist.
 */
package si.welvevio.time.clocking.group;

import android.view.View;

public abstract class AbstractGroupClockingSubViewUIManager
{
	protected final View _rootView;

	public AbstractGroupClockingSubViewUIManager(GroupClockingFragment fragment)
	{
		_rootView = fragment.getView().findViewById(getRootViewId());
	}

	protected abstract int getRootViewId();

	public void hideView()
	{
		_rootView.setVisibility(View.INVISIBLE);
	}

	public void showView()
	{
		_rootView.setVisibility(View.VISIBLE);
	}

	protected boolean isVisible()
	{
		return _rootView.getVisibility() == View.VISIBLE;
	}

}
