/*
 * Backs an expandable list of requests in which each group is one request and its only possible
 * child is that request's comment. convertItems sorts the source items by start date, newest
 * first, and flattens them into RequestListItem rows, with subclasses supplying the id and people
 * texts. _allItems keeps the full converted list while _items holds what is shown. The type filter
 * reads from _allItems and replaces _items on the UI thread, also showing or hiding the no-data
 * text. Fetching the filter collapses every group first.
 */
package si.welvevio.time.requests;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

import si.welvevio.time.R;
import si.welvevio.time.api.requests.list.BaseRequestItemResponse;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.helpers.IPredicate;

public abstract class AbstractRequestsListAdapter<T extends BaseRequestItemResponse> extends BaseExpandableListAdapter {

    protected final LayoutInflater _layoutInflater;
    /**
     * These are the rows currently displayed; filter results replace them.
     */
    protected List<RequestListItem> _items;
    /**
     * Unfiltered copy that every filter pass starts from.
     */
    protected List<RequestListItem> _allItems;
    private final ExpandableListView _listView;
    private RequestsTypeFilter _filter;
    private final View _noDataTextView;

    public AbstractRequestsListAdapter(Context ctx, ExpandableListView listView, View noDataTextView, List<T> items) {
        _layoutInflater = LayoutInflater.from(ctx);
        _listView = listView;
        _noDataTextView = noDataTextView;
        _items = convertItems(items);
        _allItems = new ArrayList<>(_items);
    }

    protected List<RequestListItem> convertItems(List<T> items) {
        // Sorts the caller's list in place. The -1 factor reverses the order so later start dates
        // come first; a request starting on the 10th is listed above one starting on the 3rd.
        Collections.sort(items, new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return DateTimeHelper.fromDateString(lhs.StartDate).compareTo(DateTimeHelper.fromDateString(rhs.StartDate)) * -1;
            }
        });

        List<RequestListItem> requestItems = new ArrayList<>();

        for (T src : items) {
            RequestListItem dest = new RequestListItem();
            dest.comment = src.Comment;
            dest.description = src.Description;
            dest.state = src.State;

            LocalDate startDate = DateTimeHelper.fromDateString(src.StartDate);
            LocalDate endDate = DateTimeHelper.fromDateString(src.EndDate);
            String dateRangeString;
            // A one-day request shows a single date; otherwise the text is "start - end" in
            // display format.
            if (DateTimeHelper.areDatesSame(startDate, endDate))
                dateRangeString = DateTimeHelper.toDisplayDateString(startDate);
            else
                dateRangeString = DateTimeHelper.toDisplayDateString(startDate) + " - " +
                        DateTimeHelper.toDisplayDateString(endDate);
            dest.dateRange = dateRangeString;
            dest.people = convertPeopleText(src);
            dest.id = convertIdText(src);
            requestItems.add(dest);
        }

        return requestItems;
    }

    protected abstract String convertIdText(T item);

    protected abstract String convertPeopleText(T item);

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public RequestListItem getGroup(int groupPosition) {
        RequestListItem r = _items.get(groupPosition);
        // Trims the stored description in place on every fetch, so the row keeps the trimmed text.
        r.description = r.description.trim();
        return r;
    }

    @Override
    public int getGroupCount() {
        return _items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions in the currently shown list.
        return groupPosition;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return _items.get(groupPosition).comment;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A blank or missing comment gives zero children, so such a group has nothing to expand.
        return StringUtils.isNotBlank(_items.get(groupPosition).comment) ? 1 : 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        // Views are reused through a holder: a new view is inflated and tagged with its holder
        // only once, and recycled views get the holder back from the tag.
        if (convertView == null) {
            convertView = _layoutInflater.inflate(R.layout.request_comment_list_item, parent, false);

            holder = new ChildViewHolder();
            holder.textComment = (TextView) convertView.findViewById(R.id.request_item_comment_text);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        String comment = getChild(groupPosition, childPosition);
        holder.textComment.setText(comment);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Replaces both lists with the new data unfiltered, so every converted item is shown until the
     * filter runs again. Null input is rejected up front.
     */
    public void repopulateAdapter(List<T> items) {
        if (items == null) {
            throw new NullPointerException("items");
        }
        List<RequestListItem> listItems = convertItems(items);
        _allItems = new ArrayList<>(listItems);
        _items = listItems;
        notifyDataSetChanged();
    }

    public Filter getFilter() {
        if (_filter == null) {
            _filter = new RequestsTypeFilter();
        }
        // Groups are collapsed before filtering so that an expanded position does not carry over
        // to a different request once the list changes.
        collapseAllGroups();
        return _filter;
    }

    private void collapseAllGroups() {
        int count = getGroupCount();
        for (int i = 0; i < count; i++) {
            _listView.collapseGroup(i);
        }
    }

    private final static class ChildViewHolder {
        public TextView textComment;
    }

    private class RequestsTypeFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults ret = new FilterResults();
            // A blank or non-integer constraint returns results with no values or count set.
            if (!StringUtils.isBlank(constraint)) {
                String requestType = constraint.toString();
                int requestTypeInt;
                try {
                    requestTypeInt = Integer.parseInt(requestType);
                } catch (NumberFormatException ex) {
                    return ret;
                }

                List<RequestListItem> items = new ArrayList<>();
                // performFiltering runs off the UI thread, so the full list is copied under a lock
                // on the filter before filtering.
                synchronized (this) {
                    items.addAll(_allItems);
                }

                List<RequestListItem> filtered = CommonHelper.filter(items, new IPredicate<RequestListItem>() {
                    @Override
                    public boolean apply(RequestListItem data) {
                        return data.state == _requestTypeFinal;
                    }

                    private int _requestTypeFinal;

                    // init passes the parsed type into the anonymous predicate and returns the
                    // predicate so it can go straight into the filter call; for example,
                    // constraint "2" keeps rows whose state is 2.
                    public IPredicate<RequestListItem> init(int requestType) {
                        this._requestTypeFinal = requestType;
                        return this;
                    }
                }.init(requestTypeInt));

                ret.count = filtered.size();
                ret.values = filtered;
            }

            return ret;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked")
            List<RequestListItem> listItems = (List<RequestListItem>) results.values;
            // Runs on the UI thread. It swaps in the filtered rows, shows the no-data text only
            // when no rows remain, and makes the list visible.
            _items = listItems;
            _noDataTextView.setVisibility(listItems.size() == 0 ? View.VISIBLE : View.GONE);
            notifyDataSetChanged();
            notifyDataSetInvalidated();
            _listView.setVisibility(View.VISIBLE);
        }
    }
}
