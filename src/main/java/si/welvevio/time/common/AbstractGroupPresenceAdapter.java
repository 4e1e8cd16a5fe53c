/*
 * Binds rows of a group presence list. prepareView inflates a row or reuses a recycled one,
 * caching its child views in a ViewHolder stored as the row's tag. It then fills in the name, the
 * formatted reference id and the user id. updateHolderDisplay styles the row by presence status,
 * and resetViewHolder clears that styling. The drawable and colours are loaded once in the
 * constructor. The row, holder and item come back together in a PrepareViewHolder for the caller.
 */
package si.welvevio.time.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import si.welvevio.time.R;
import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.consts.Consts;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DrawHelper;

public abstract class AbstractGroupPresenceAdapter extends AbstractArrayAdapter<GroupPresenceDataResponse> {

    private final Activity _context;
    private final int _viewResourceId;

    /**
     * Fetched once here instead of on every row bind.
     */
    private final Drawable _imagePresenceSpecialStatus;
    private final int _textColorNormal;
    private final int _textColorSpecialStatus;

    public AbstractGroupPresenceAdapter(Activity context, int resourceId, List<GroupPresenceDataResponse> list){
        super(context, resourceId, list);

        _context = context;
        _viewResourceId = resourceId;

        Resources resources = _context.getResources();
        _imagePresenceSpecialStatus = resources.getDrawable(R.drawable.presence_special_status);
        _textColorNormal = resources.getColor(R.color.welvevio_light_gray);
        _textColorSpecialStatus = resources.getColor(R.color.group_presence_special_status_text_color);
    }

    public PrepareViewHolder prepareView(int position, View convertView, ViewGroup parent){
        View rowView = convertView;

        // Only a new row is inflated and given a holder. The cast below relies on every recycled
        // row having come from this method with its tag set.
        if(rowView == null) {
            rowView = _context.getLayoutInflater().inflate(_viewResourceId, parent, false);
            ViewHolder holder = new ViewHolder();

            holder.userNameContainer = rowView.findViewById(R.id.user_name_container);
            holder.userName = (TextView) rowView.findViewById(R.id.user_name);
            holder.userReferenceId = (TextView) rowView.findViewById(R.id.user_ref_id);
            holder.userPresenceImage = (ImageView) rowView.findViewById(R.id.user_presence_image);

            rowView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        GroupPresenceDataResponse item = getItem(position);

        // The user id is kept as a tag on the name container so a click handler can read the user
        // back from the view.
        holder.userNameContainer.setTag(item.UserId);
        holder.userName.setText(item.UserFullName);
        holder.userReferenceId.setText(CommonHelper.formatUserRefId(item.UserReferenceId));

        PrepareViewHolder result = new PrepareViewHolder();
        result.itemView = rowView;
        result.viewHolder = holder;
        result.itemData = item;

        updateHolderDisplay(result);
        return result;
    }

    public void updateHolderDisplay(PrepareViewHolder result){
        // Rows are recycled, so every non-special status resets the row; otherwise a row reused
        // from a special-status item would keep its icon and colour.
        if(result.itemData.PresenceStatus == Consts.ApiPresenceConsts.SPECIAL_STATUS) {

            result.viewHolder.userPresenceImage.setImageDrawable(_imagePresenceSpecialStatus);
            result.viewHolder.userName.setTextColor(_textColorSpecialStatus);

        } else {
            resetViewHolder(result.viewHolder);
        }
    }

    /**
     * Clears the icon, makes the icon background transparent and restores the normal name colour.
     */
    public void resetViewHolder(ViewHolder holderObj){
        holderObj.userPresenceImage.setImageDrawable(null);
        DrawHelper.safeSetBackgroundColor(holderObj.userPresenceImage, Color.TRANSPARENT);
        holderObj.userName.setTextColor(_textColorNormal);
    }

    /**
     * Cached child views of one row, kept as that row's tag.
     */
    public class ViewHolder {
        protected ViewHolder(){}

        public View userNameContainer;
        public TextView userName;
        public TextView userReferenceId;
        public ImageView userPresenceImage;
    }

    /**
     * Bundle returned by prepareView so the caller gets the row, its holder and its data together.
     */
    public class PrepareViewHolder {
        protected PrepareViewHolder(){}

        public View itemView;
        public ViewHolder viewHolder;
        public GroupPresenceDataResponse itemData;
    }
}
