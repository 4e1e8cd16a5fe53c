/*
 * Binds each user's one-day data to a list row: name, formatted reference id, an event type icon
 * and a TimeLineLiteView that draws the day's timeline items. getView uses the view holder
 * pattern. It inflates and wires a row only when no recycled row is passed in, then rebinds every
 * field from the item at the given position.
 */
package si.welvevio.time.summary.oneday;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.common.TimeLineData;
import si.welvevio.time.common.AbstractSummaryListAdapter;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DrawHelper;

public class OneDayListAdapter extends AbstractSummaryListAdapter<TimeLineData> {

    public OneDayListAdapter(WelvevioMainActivity activity, int viewResourceId, List<TimeLineData> items) {
        super(activity, viewResourceId, items);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // View lookups and the click listener are set up once per inflated row; the holder is kept
        // in the row's tag, so recycled rows skip findViewById.
        if (rowView == null) {
            rowView = _layoutInflater.inflate(_viewResourceId, parent, false);

            ViewHolder newHolder = new ViewHolder();
            newHolder.contentLayout = rowView.findViewById(R.id.oneday_list_item_content);
            newHolder.userName = (TextView) rowView.findViewById(R.id.user_name);
            newHolder.userReferenceId = (TextView) rowView.findViewById(R.id.user_ref_id);
            newHolder.eventTypeImage = (ImageView) rowView.findViewById(R.id.oneday_event_type_image);
            newHolder.timeLineView = (TimeLineLiteView) rowView.findViewById(R.id.oneday_timeline);
            newHolder.userNameContainer = rowView.findViewById(R.id.user_name_container);
            newHolder.userNameContainer.setOnClickListener(onItemClickListener);

            rowView.setTag(newHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        TimeLineData item = getItem(position);

        // Written on every bind because the container and its single click listener are reused by
        // rows showing different users.
        holder.userNameContainer.setTag(item.UserId);
        holder.userName.setText(item.UserName);
        holder.userReferenceId.setText(CommonHelper.formatUserRefId(item.UserReferenceId));

        DrawHelper.setIconResource(holder.eventTypeImage, item.Icon);
        holder.timeLineView.updateTimeLine(item.TimeLineItems);

        // Styling takes the position and runs last, so a row recycled to a new position is
        // restyled as well.
        setListItemStyle(holder, position);

        return rowView;
    }

    /**
     * Adds the icon and timeline views to the fields the base holder already provides.
     */
    private class ViewHolder extends BaseViewHolder {
        public ImageView eventTypeImage;
        public TimeLineLiteView timeLineView;
    }
}
