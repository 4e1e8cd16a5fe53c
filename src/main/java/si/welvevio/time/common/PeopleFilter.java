/*
 * Filters an ArrayAdapter of users by matching typed text against each user's full name, reference
 * id and "#" plus the reference id. Android's Filter runs performFiltering on a worker thread and
 * publishResults on the UI thread. The worker side reads a snapshot of the full list, and the UI
 * side clears the adapter and refills it from the result.
 */
package si.welvevio.time.common;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import si.welvevio.time.api.common.OtherUserData;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.IPredicate;

public class PeopleFilter<T extends OtherUserData> extends Filter {

	private final ArrayAdapter<T> _arrayAdapter;
	private final List<T> _allItems;
	private List<T> _filteredListItems;

	public PeopleFilter(ArrayAdapter<T> adapter, List<T> allItems, List<T> filteredListItems) {
		_arrayAdapter = adapter;
		_allItems = allItems;
		_filteredListItems = filteredListItems;
	}

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A null, empty or whitespace-only constraint returns the full list object itself, not a
        // copy.
        if (StringUtils.isNotBlank(constraint)) {
            // Retrieve the autocomplete results.
        	List<T> itemsCopy = new ArrayList<T>();
        	// The snapshot is taken under this filter's lock, so it only excludes writers that
        	// lock the same object.
        	synchronized (this) {
				itemsCopy.addAll(_allItems);
			}
            final String constraintStr = constraint.toString();
            List<T> filteredItems = CommonHelper.filter(itemsCopy, new IPredicate<T>() {
                @Override
                public boolean apply(T item) {
                    // The constraint is searched for inside each field. For example, "ann" matches
                    // the name "Joanna", and "12" or "#12" match reference id "123". A null name
                    // or id makes stringContains throw.
                    return CommonHelper.stringContainsAny(constraintStr,
                    		item.UserFullName, item.UserReferenceId, "#" + item.UserReferenceId);
                }
            });
            results.values = filteredItems; //filtered list of items
            results.count = filteredItems.size();
        } else {
        	synchronized (this) {
                // Assign the data to the FilterResults
                results.values = _allItems;
                results.count = _allItems.size();
			}                        
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // On a blank constraint this field becomes the full list itself. The adapter is then
        // emptied and refilled one item at a time.
        _filteredListItems = (List<T>) results.values;
        _arrayAdapter.notifyDataSetChanged();
        _arrayAdapter.clear();        
        for(T item : _filteredListItems) {        	
        	_arrayAdapter.add(item);
        }                
        _arrayAdapter.notifyDataSetChanged();
    }
}
