/*
 * List adapter for choosing people. The shared presence adapter base prepares each row. Rows whose
 * user id is in the shared selection set then get a checkbox image on a highlight background.
 * togglePersonSelection updates both the set and the tapped row together, so the row changes
 * without rebinding the list. Search goes through a filter built on first use over a private copy
 * of the full list.
 */
package si.welvevio.time.clocking.group;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import si.welvevio.time.R;
import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.common.AbstractGroupPresenceAdapter;
import si.welvevio.time.common.PeopleFilter;
import si.welvevio.time.consts.Consts;
import si.welvevio.time.helpers.DrawHelper;

public class GroupClockingPeopleListAdapter extends AbstractGroupPresenceAdapter
{
	private final int _checkedColor;
	private final Drawable _imageChecked;
	private final List<GroupPresenceDataResponse> _listItems;
	private final HashSet<String> _selectedPeopleIds;
	private List<GroupPresenceDataResponse> _filtered;
	private Filter _filter;

	public GroupClockingPeopleListAdapter(Activity context, int layoutResource,
			List<GroupPresenceDataResponse> groupPresenceData, HashSet<String> selectedPeopleIds)
	{
		// The base and _listItems get separate copies, so filtering the displayed items leaves the
		// full list and the caller's list intact.
		super(context, layoutResource, new ArrayList<GroupPresenceDataResponse>(groupPresenceData));
		_listItems = new ArrayList<GroupPresenceDataResponse>(groupPresenceData);
		// Kept by reference, so selections made here are seen by the fragment that owns the set.
		_selectedPeopleIds = selectedPeopleIds;
		final Resources resources = context.getResources();
		_imageChecked = resources.getDrawable(R.drawable.group_clocking_checkbox);
		_checkedColor = resources.getColor(R.color.group_clocking_checked_bg);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final PrepareViewHolder prepareViewHolder = super.prepareView(position, convertView, parent);

		final GroupPresenceDataResponse mainItem = prepareViewHolder.itemData;

		// Selected users get the checked look; all others get the base class's normal presence
		// display.
		if (isPersonSelected(mainItem.UserId))
		{
			updateViewHolderSelected(prepareViewHolder.viewHolder);
		}
		else
		{
			super.updateHolderDisplay(prepareViewHolder);
		}

		return prepareViewHolder.itemView;
	}

	public void togglePersonSelection(View view, String userId)
	{
		// Relies on the row's tag holding the ViewHolder that the base class stored when preparing
		// the view.
		final ViewHolder holder = (ViewHolder) view.getTag();

		if (isPersonSelected(userId))
		{
			_selectedPeopleIds.remove(userId);
			super.resetViewHolder(holder);
		}
		else
		{
			_selectedPeopleIds.add(userId);
			updateViewHolderSelected(holder);
		}
	}

	@Override
	public Filter getFilter()
	{
		// Built on first use and reused, so every search query goes through the same filter
		// instance.
		if (_filter == null)
		{
			_filter = new PeopleFilter<GroupPresenceDataResponse>(this, _listItems, _filtered);
		}
		return _filter;
	}

	private boolean isPersonSelected(String personId)
	{
		return _selectedPeopleIds.contains(personId);
	}

	private void updateViewHolderSelected(ViewHolder viewHolder)
	{
		final ImageView imageView = viewHolder.userPresenceImage;
		imageView.setImageDrawable(_imageChecked);
		DrawHelper.safeSetBackgroundColor(imageView, _checkedColor);
	}

	@Override
	public boolean isEnabled(int position)
	{
		final GroupPresenceDataResponse groupPresenceDataResponse = getItem(position);

		// People with a special status cannot be selected
		return groupPresenceDataResponse.PresenceStatus != Consts.ApiPresenceConsts.SPECIAL_STATUS;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes ListView ask isEnabled for each row.
		return false;
	}
}
