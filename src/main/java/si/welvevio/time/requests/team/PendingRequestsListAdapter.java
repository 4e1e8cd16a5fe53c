/*
 * Binds team members' requests into expandable list rows, as the own-requests adapter does, and
 * adds a selectable check image on pending rows. Tapping the image toggles the item's id in
 * _selectedRequestIds and redraws it with the checked drawable and colour, or with none and a
 * transparent background. Rows are recycled, so each bind resets the image's tag and listener and
 * redraws it from the set. This makes the selection follow the request id rather than the row
 * position. The fragment reads and clears the same set.
 */
package si.welvevio.time.requests.team;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import si.welvevio.time.R;
import si.welvevio.time.api.requests.manage.view.PendingRequestItemResponse;
import si.welvevio.time.consts.Consts;
import si.welvevio.time.helpers.DrawHelper;
import si.welvevio.time.requests.AbstractRequestsListAdapter;
import si.welvevio.time.requests.RequestListItem;

public class PendingRequestsListAdapter extends AbstractRequestsListAdapter<PendingRequestItemResponse>
{
    /**
     * The checked drawable and background colour are loaded once in the constructor and reused for
     * every selected row.
     */
    private final Drawable _imageChecked;
    private final int _colorChecked;

    public PendingRequestsListAdapter(Context context, ExpandableListView listView, View noDataView, List<PendingRequestItemResponse> items)
    {
        super(context, listView, noDataView, items);
        final Resources resources = context.getResources();
        this._imageChecked = resources.getDrawable(R.drawable.request_manage_selected);
        this._colorChecked = resources.getColor(R.color.button_background);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // Inflates and caches the child views for a new row, including the check image and
        // divider; a recycled row reuses the holder from its tag.
        if (convertView == null)
        {
            convertView = _layoutInflater.inflate(R.layout.pending_request_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textDescription = (TextView) convertView.findViewById(R.id.request_item_description);
            viewHolder.imgComment = (ImageView) convertView.findViewById(R.id.request_item_comment);
            viewHolder.textPerson = (TextView) convertView.findViewById(R.id.request_item_person);
            viewHolder.textDateRange = (TextView) convertView.findViewById(R.id.request_item_date_range);
            viewHolder.imgChecked = (ImageView) convertView.findViewById(R.id.pending_request_manage_image);
            viewHolder.viewManageDivider = convertView.findViewById(R.id.pending_request_manage_divider);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RequestListItem listItem = getGroup(groupPosition);
        viewHolder.textDescription.setText(listItem.description);
        viewHolder.imgComment.setVisibility(StringUtils.isBlank(listItem.comment) == true ? View.INVISIBLE : View.VISIBLE);
        viewHolder.textPerson.setText(listItem.people);
        viewHolder.textPerson.setSelected(true);
        viewHolder.textDateRange.setText(listItem.dateRange);
        // Only pending items can be selected for approval or denial
        if (listItem.state == Consts.ApiRequestsConsts.PENDING)
        {
            // The item goes in the image's tag for the click listener to read. Non-pending rows
            // get a null tag and no listener, so a recycled view from a pending row cannot toggle.
            viewHolder.imgChecked.setTag(listItem);
            viewHolder.imgChecked.setOnClickListener(onImgCheckedClickListener);
            viewHolder.viewManageDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.imgChecked.setTag(null);
            viewHolder.imgChecked.setOnClickListener(null);
            viewHolder.viewManageDivider.setVisibility(View.INVISIBLE);
        }
        // Runs for every row, so a recycled image always shows the current item's state rather
        // than the previous row's.
        setCheckedImageDisplay(viewHolder.imgChecked, listItem.id);

        return convertView;
    }

    @Override
    protected String convertPeopleText(PendingRequestItemResponse requestData)
    {
        // The team member's name is the people text.
        return requestData.TeamMember;
    }

    @Override
    protected String convertIdText(PendingRequestItemResponse requestData)
    {
        // The request's Id is the id text; selection is keyed on the item's id.
        return requestData.Id;
    }

    private View.OnClickListener onImgCheckedClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A null tag marks a non-pending row and is ignored.
            if (v instanceof ImageView)
            {
                final Object tag = v.getTag();
                if (tag == null)
                {
                    return;
                }

                // Blank ids are ignored. Otherwise the click toggles: an absent id "A" is added,
                // and a second tap removes it.
                RequestListItem itemData = (RequestListItem) tag;
                if (itemData != null && StringUtils.isBlank(itemData.id) == false)
                {
                    if (isRequestSelected(itemData.id) == true)
                    {
                        _selectedRequestIds.remove(itemData.id);
                    }
                    else
                    {
                        _selectedRequestIds.add(itemData.id);
                    }
                    setCheckedImageDisplay((ImageView) v, itemData.id);
                }
            }
        }
    };

    /**
     * Ids of the checked requests, with no duplicates; nothing in this class clears it, and the
     * fragment clears it after a successful approve or deny.
     */
    private final HashSet<String> _selectedRequestIds = new HashSet<String>();

    private boolean isRequestSelected(String requestId)
    {
        return _selectedRequestIds.contains(requestId);
    }

    public HashSet<String> getSelectedRequestsId()
    {
        // Returns the live set, not a copy, so changes made by the caller show up in this adapter.
        return _selectedRequestIds;
    }

    private void setCheckedImageDisplay(ImageView imgChecked, String requestId)
    {
        // A selected id gets _imageChecked on _colorChecked; an unselected one gets no image and a
        // transparent background.
        final boolean isRequestSelected = isRequestSelected(requestId);
        imgChecked.setImageDrawable(isRequestSelected == true ? _imageChecked : null);
        DrawHelper.safeSetBackgroundColor(imgChecked, isRequestSelected == true ? _colorChecked : Color.TRANSPARENT);
    }

    /**
     * Adds the check image and the divider to the cached row views.
     */
    private final static class ViewHolder
    {
        ImageView imgComment;
        TextView textDescription;
        TextView textPerson;
        TextView textDateRange;
        ImageView imgChecked;
        View viewManageDivider;
    }
}
