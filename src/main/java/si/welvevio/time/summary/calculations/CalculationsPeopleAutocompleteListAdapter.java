/*
 * Adapter for the people autocomplete popup. Each row shows a person's full name and formatted
 * reference id. Rows are recycled through a ViewHolder kept in the view's tag, so the child views
 * are looked up only once per row. Filtering is delegated to a lazily created PeopleFilter, which
 * works from a full copy of the people list kept apart from the list the adapter displays.
 */
package si.welvevio.time.summary.calculations;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import si.welvevio.time.R;
import si.welvevio.time.api.common.OtherUserData;
import si.welvevio.time.common.AbstractArrayAdapter;
import si.welvevio.time.common.PeopleFilter;
import si.welvevio.time.helpers.CommonHelper;

public class CalculationsPeopleAutocompleteListAdapter extends AbstractArrayAdapter<OtherUserData> {

	/**
	 * Full, unfiltered copy of the people, kept as the source that filtering searches.
	 */
	private final List<OtherUserData> _listItems;
	private List<OtherUserData> _filtered;

	private final Activity _context;
	private final int _viewResourceId;

	private Filter _filter;

	public CalculationsPeopleAutocompleteListAdapter(Activity context,
													 int layoutResourceId,
													 List<OtherUserData> items) {
		// The superclass gets its own copy, separate from _listItems, so narrowing the displayed
		// rows leaves the full list intact.
		super(context, layoutResourceId, new ArrayList<OtherUserData>(items));

		_listItems = new ArrayList<>(items);
		_context = context;
		_viewResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// Only newly inflated rows get a ViewHolder; recycled rows already carry one in their tag.
		if (view == null) {
			LayoutInflater layoutInflater = _context.getLayoutInflater();
			view = layoutInflater.inflate(_viewResourceId, parent, false);

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.userName = (TextView) view.findViewById(R.id.user_name);
			viewHolder.userReferenceId = (TextView) view.findViewById(R.id.user_ref_id);

			view.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();

		// getItem reads the adapter's current, possibly filtered, contents, so the position refers
		// to the visible row.
		OtherUserData rowItem = getItem(position);

		holder.userName.setText(rowItem.UserFullName);
		holder.userReferenceId.setText(CommonHelper.formatUserRefId(rowItem.UserReferenceId));

		return view;
	}

	@Override
	public Filter getFilter() {
		// One filter is created on first use and reused for every later search.
		if (_filter == null)
			_filter = new PeopleFilter<>(this, _listItems, _filtered);
		return _filter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Reports every row as enabled, so any visible row can be tapped.
		return true;
	}

	private class ViewHolder {
		public TextView userName;
		public TextView userReferenceId;
	}
}
