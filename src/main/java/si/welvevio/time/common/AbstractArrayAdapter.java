/*
 * ArrayAdapter base whose items can be swapped all at once with a single change notification.
 */
package si.welvevio.time.common;

import android.app.Activity;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class AbstractArrayAdapter<T> extends ArrayAdapter<T> {

    private final String CLASS_NAME = getClass().getSimpleName();

    public AbstractArrayAdapter(Activity activity, int resourceId, List<T> items){
        super(activity, resourceId, items);
    }

    /**
     * A null list throws before anything changes. The clear fails with
     * UnsupportedOperationException when the backing list is fixed-size, so that error is logged
     * and rethrown.
     */
    public void repopulateAdapter(List<T> newItems){
        if(newItems == null)
            throw new NullPointerException("items");

        // With notification off, clear and each add don't refresh the list one by one; one
        // notifyDataSetChanged at the end does it.
        setNotifyOnChange(false);
        try {
            clear();
        } catch (UnsupportedOperationException exc){
            Log.w(CLASS_NAME, "Unable to clear array adapter. Adapter has to be initialized with ArrayList!", exc);
            throw exc;
        }
        for (T item : newItems) {
            add(item);
        }

        setNotifyOnChange(true);
        notifyDataSetChanged();
    }
}
