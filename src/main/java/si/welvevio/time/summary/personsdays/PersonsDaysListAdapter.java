/*
 * Binds each user's week of prevalent categories to a list row: full name, formatted reference id
 * and seven day icons from Monday to Sunday. getView uses the view holder pattern. It inflates and
 * wires a row only when no recycled one is passed in, then rebinds every field from the item at
 * the position. When the item has no weekly icon set, the row's day icons are hidden instead.
 */
package si.welvevio.time.summary.personsdays;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.calculations.personsdays.PersonsDaysItemResponse;
import si.welvevio.time.common.AbstractSummaryListAdapter;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DrawHelper;

public class PersonsDaysListAdapter extends AbstractSummaryListAdapter<PersonsDaysItemResponse> {

    public PersonsDaysListAdapter(WelvevioMainActivity activity, int viewResourceId, List<PersonsDaysItemResponse> items) {
        super(activity, viewResourceId, items);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // Inflation, the eleven view lookups and the click listener happen once per new row; the
        // holder is stored as the row's tag and read back for recycled rows.
        if(rowView == null) {
            rowView = _layoutInflater.inflate(_viewResourceId, parent, false);

            ViewHolder newHolder = new ViewHolder();
            newHolder.contentLayout = rowView.findViewById(R.id.personsdays_list_item_content);
            newHolder.userName = (TextView) rowView.findViewById(R.id.user_name);
            newHolder.userReferenceId = (TextView) rowView.findViewById(R.id.user_ref_id);
            newHolder.iconMonday = (ImageView) rowView.findViewById(R.id.personsdays_item_monday);
            newHolder.iconTuesday = (ImageView) rowView.findViewById(R.id.personsdays_item_tuesday);
            newHolder.iconWednesday = (ImageView) rowView.findViewById(R.id.personsdays_item_wednesday);
            newHolder.iconThursday = (ImageView) rowView.findViewById(R.id.personsdays_item_thursday);
            newHolder.iconFriday = (ImageView) rowView.findViewById(R.id.personsdays_item_friday);
            newHolder.iconSaturday = (ImageView) rowView.findViewById(R.id.personsdays_item_saturday);
            newHolder.iconSunday = (ImageView) rowView.findViewById(R.id.personsdays_item_sunday);
            newHolder.userNameContainer = rowView.findViewById(R.id.user_name_container);
            // Attached once per row, so the same listener serves whichever user the row later
            // shows.
            newHolder.userNameContainer.setOnClickListener(onItemClickListener);

            rowView.setTag(newHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        PersonsDaysItemResponse item = getItem(position);

        // Rewritten on every bind, so a recycled row's container carries the current user's id and
        // not the previous one's.
        holder.userNameContainer.setTag(item.UserId);
        // This adapter reads UserFullName, where the one-day adapter reads UserName.
        holder.userName.setText(item.UserFullName);
        holder.userReferenceId.setText(CommonHelper.formatUserRefId(item.UserReferenceId));

        // Icons are set only when the item carries a weekly icon set; otherwise the seven image
        // views are hidden, so a recycled row shows no other user's icons.
        if(item.WeeklyPrevalentCategoryIcons != null) {
            // Each weekday field of the icon set goes to the holder's view for the same day;
            // setIconResource decides how each value is shown.
            DrawHelper.setIconResource(holder.iconMonday, item.WeeklyPrevalentCategoryIcons.Monday);
            DrawHelper.setIconResource(holder.iconTuesday, item.WeeklyPrevalentCategoryIcons.Tuesday);
            DrawHelper.setIconResource(holder.iconWednesday, item.WeeklyPrevalentCategoryIcons.Wednesday);
            DrawHelper.setIconResource(holder.iconThursday, item.WeeklyPrevalentCategoryIcons.Thursday);
            DrawHelper.setIconResource(holder.iconFriday, item.WeeklyPrevalentCategoryIcons.Friday);
            DrawHelper.setIconResource(holder.iconSaturday, item.WeeklyPrevalentCategoryIcons.Saturday);
            DrawHelper.setIconResource(holder.iconSunday, item.WeeklyPrevalentCategoryIcons.Sunday);
        } else {
            // A temporary array lets one loop cover all seven views; INVISIBLE, unlike GONE, keeps
            // each icon's space in the row layout.
            for (ImageView icon : new ImageView[] { holder.iconMonday, holder.iconTuesday, holder.iconWednesday,
                    holder.iconThursday, holder.iconFriday, holder.iconSaturday, holder.iconSunday })
                icon.setVisibility(View.INVISIBLE);
        }

        // The base class's position-based styling runs after all data is bound.
        setListItemStyle(holder, position);

        return rowView;
    }

    /**
     * One ImageView for each weekday field of WeeklyPrevalentCategoryIcons, added to the base
     * holder's name, reference id, content and container views.
     */
    private class ViewHolder extends BaseViewHolder {
        public ImageView iconMonday;
        public ImageView iconTuesday;
        public ImageView iconWednesday;
        public ImageView iconThursday;
        public ImageView iconFriday;
        public ImageView iconSaturday;
        public ImageView iconSunday;
    }
}
