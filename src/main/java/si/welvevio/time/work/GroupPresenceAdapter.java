/*
 * Presents a group's members with a presence image each. AbstractGroupPresenceAdapter.prepareView
 * handles inflating and binding the row. This subclass picks the presence image from the item's
 * status and makes the name container open the member's work page, reading the user id from the
 * tag on the clicked container. Whole rows are reported as disabled, so the name container is the
 * only part that reacts to taps.
 */
package si.welvevio.time.work;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.common.AbstractGroupPresenceAdapter;
import si.welvevio.time.consts.Consts;

public class GroupPresenceAdapter extends AbstractGroupPresenceAdapter {

    private final WelvevioMainActivity _activity;
    private final Drawable _imagePresencePresent;
    private final Drawable _imagePresenceNotPresent;

    // on item click listener
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is expected to hold the user id as a String. A tag of any other type fails
            // the cast.
            String userId = (String) view.getTag();
            // change to member work main page
            _activity.changeToMemberMainWorkFragment(userId);
        }
    };

    public GroupPresenceAdapter(WelvevioMainActivity context, int viewResourceId,
                                List<GroupPresenceDataResponse> data) {
        super(context, viewResourceId, data);

        this._activity = context;

        // instance images for presence status
        Resources r = context.getResources();
        // Both drawables are loaded once in the constructor and shared by every row.
        _imagePresencePresent = r.getDrawable(R.drawable.presence_present);
        _imagePresenceNotPresent = r.getDrawable(R.drawable.presence_not_present);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base class returns the item data, its view holder and the row view together.
        PrepareViewHolder prepareViewHolder = super.prepareView(position, convertView, parent);

        // Status values other than NOT_PRESENT and PRESENT set no image, so the view keeps
        // whatever drawable it already had.
        switch (prepareViewHolder.itemData.PresenceStatus) {
            case Consts.ApiPresenceConsts.NOT_PRESENT:
                prepareViewHolder.viewHolder.userPresenceImage.setImageDrawable(_imagePresenceNotPresent);
                break;
            case Consts.ApiPresenceConsts.PRESENT:
                prepareViewHolder.viewHolder.userPresenceImage.setImageDrawable(_imagePresencePresent);
                break;
        }

        // attach click listener to name container
        prepareViewHolder.viewHolder.userNameContainer.setOnClickListener(onItemClickListener);

        return prepareViewHolder.itemView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False here and in isEnabled, so the list does not treat rows as clickable or selectable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
