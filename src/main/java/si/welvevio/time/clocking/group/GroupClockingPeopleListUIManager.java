/*
 * Controller for the manual people-selection panel. It binds the shared selection set to a list
 * adapter and toggles a person on each row tap. It also filters rows as the search text changes.
 * On submit it tells the fragment to return to the main panel, then clears the search text.
 */
package si.welvevio.time.clocking.group;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.HashSet;
import java.util.List;

import si.welvevio.time.R;
import si.welvevio.time.api.common.GroupPresenceDataResponse;

public class GroupClockingPeopleListUIManager extends AbstractGroupClockingSubViewUIManager
{
	private final GroupClockingPeopleListAdapter _listAdapter;
	private final OnSelectPeopleListener _onSelectPeopleListener;
	private final EditText _searchText;

	public interface OnSelectPeopleListener
	{
		void onSelectedPeople();

		void onAddPeopleToSelection(HashSet<String> peopleIds);
	}

	public GroupClockingPeopleListUIManager(final GroupClockingFragment groupClockingFragment,
			List<GroupPresenceDataResponse> groupPresenceData, HashSet<String> selectedPeopleIds)
	{
		super(groupClockingFragment);

		_onSelectPeopleListener = groupClockingFragment;

		final ListView listView = (ListView) _rootView.findViewById(R.id.list_group_clocking_people);

		// The selection set is handed straight to the adapter, so toggles there change the
		// fragment's set.
		_listAdapter = new GroupClockingPeopleListAdapter(groupClockingFragment.getActivity(),
				R.layout.group_clocking_people_list_item, groupPresenceData, selectedPeopleIds);

		listView.setAdapter(_listAdapter);
		listView.setOnItemClickListener(listItemClickListener);

		final Button btnSubmit = (Button) _rootView.findViewById(R.id.button_group_clocking_people_list_submit);
		btnSubmit.setOnClickListener(onBtnSubmitClickListener);

		_searchText = (EditText) _rootView.findViewById(R.id.group_clocking_people_search);
		_searchText.addTextChangedListener(onSearchKeyListener);
	}

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
		{
			// The item is read by position from the view's adapter, so it is the filtered row that
			// was tapped, not the entry at that index in the full list.
			final GroupPresenceDataResponse mainItem = (GroupPresenceDataResponse) adapter.getAdapter()
					.getItem(position);

			_listAdapter.togglePersonSelection(view, mainItem.UserId);
		}
	};

	private View.OnClickListener onBtnSubmitClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			_onSelectPeopleListener.onSelectedPeople();
			// Clearing the text triggers afterTextChanged, which runs the filter again with an
			// empty query before the panel is next shown.
			_searchText.setText("");
		}
	};

	private TextWatcher onSearchKeyListener = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
			final String searchString = s.toString();
			// Filtering runs after every edit to the search box.
			_listAdapter.getFilter().filter(searchString);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};

	@Override
	protected int getRootViewId()
	{
		return R.id.group_clocking_people_list;
	}

	@Override
	public void showView()
	{
		super.showView();

		// Rows are redrawn on show, so check marks reflect ids added elsewhere, for example by
		// scanning, while the panel was hidden.
		_listAdapter.notifyDataSetChanged();
	}

}
