/*
 * Binds the user's own requests into expandable list group rows built from request_list_item. Each
 * row shows the description, the date range, the approvers as one line, and a comment icon when
 * the item has a comment. A view holder kept in each row's tag lets recycled rows skip the view
 * lookups. The two convert overrides give the approvers joined as the people text and no id text.
 */
package si.welvevio.time.requests.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import si.welvevio.time.R;
import si.welvevio.time.api.requests.list.RequestItemResponse;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.requests.AbstractRequestsListAdapter;
import si.welvevio.time.requests.RequestListItem;

public class RequestsListAdapter extends AbstractRequestsListAdapter<RequestItemResponse>
{
	public RequestsListAdapter(Context context, ExpandableListView listView, View noDataView, List<RequestItemResponse> items)
	{
		super(context, listView, noDataView, items);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// A new row is inflated and its child views are looked up once; a recycled row takes the
		// same holder back from its tag.
		if (convertView==null)
		{
			convertView = _layoutInflater.inflate(R.layout.request_list_item, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.textDescription = (TextView)convertView.findViewById(R.id.request_item_description);
			viewHolder.imgComment = (ImageView)convertView.findViewById(R.id.request_item_comment);
			viewHolder.textPerson = (TextView)convertView.findViewById(R.id.request_item_person);
			viewHolder.textDateRange = (TextView)convertView.findViewById(R.id.request_item_date_range);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		RequestListItem listItem = getGroup(groupPosition);
		viewHolder.textDescription.setText(listItem.description);
		// StringUtils.isBlank treats null, empty and whitespace-only comments as blank; INVISIBLE
		// keeps the icon's space so the row layout does not shift.
		viewHolder.imgComment.setVisibility(StringUtils.isBlank(listItem.comment)==true ? View.INVISIBLE : View.VISIBLE);
		viewHolder.textPerson.setText(listItem.people);
		// Marquee ellipsizing only scrolls on a selected or focused TextView, so this lets long
		// approver lists scroll if the layout uses marquee.
		viewHolder.textPerson.setSelected(true);
		viewHolder.textDateRange.setText(listItem.dateRange);
		
		return convertView;
	}

	@Override
	protected String convertPeopleText(RequestItemResponse requestData)
	{
		// CommonHelper.concatStrings joins all approvers into the single people line.
		return CommonHelper.concatStrings(requestData.Approvers);
	}

	@Override
	protected String convertIdText(RequestItemResponse requestData)
	{
		// Own requests supply no id text for any item.
		return null;
	}

	/**
	 * Caches one row's child views so that binding needs no findViewById calls.
	 */
	private final static class ViewHolder
	{
		ImageView imgComment;
		TextView textDescription;
		TextView textPerson;
		TextView textDateRange;
	}
}
