/*
 * Base adapter for summary lists. Rows alternate between light and dark styling by position. List
 * items are disabled, so the only clicks are those on views given onItemClickListener. That
 * listener reads a user id from the view's tag and opens that member's work view in the main
 * activity.
 */
package si.welvevio.time.common;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.helpers.DrawHelper;

public abstract class AbstractSummaryListAdapter<T> extends AbstractArrayAdapter<T> {

    protected final LayoutInflater _layoutInflater;
    protected final int _viewResourceId;
    private final WelvevioMainActivity _activity;
    private final int _lightTextColor;
    private final int _darkTextColor;
    private final int _darkBackgroundColor;

    /**
     * Views the shared row styling needs; subclasses add their own on top.
     */
    public class BaseViewHolder {
        protected BaseViewHolder() {

        }

        public View contentLayout;
        public View userNameContainer;
        public TextView userName;
        public TextView userReferenceId;
    }

    public AbstractSummaryListAdapter(WelvevioMainActivity activity, int resourceId, List<T> data) {
        super(activity, resourceId, data);

        _layoutInflater = activity.getLayoutInflater();
        _viewResourceId = resourceId;
        _activity = activity;
        Resources resources = activity.getResources();
        _lightTextColor = resources.getColor(R.color.welvevio_light_gray);
        _darkTextColor = resources.getColor(R.color.personsdays_dark_item_text_color);
        _darkBackgroundColor = resources.getColor(R.color.personsdays_dark_item_background_color);
    }

    protected void setListItemStyle(BaseViewHolder holder, int position) {
        // Even positions are light: position 0 gets light text on a transparent background, and
        // position 1 gets dark text on the dark background colour.
        boolean isLightListItem = 0 == position % 2;

        int textColor = isLightListItem ? _lightTextColor : _darkTextColor;
        int backgroundColor = isLightListItem ? Color.TRANSPARENT : _darkBackgroundColor;

        holder.userName.setTextColor(textColor);
        holder.userReferenceId.setTextColor(textColor);
        DrawHelper.safeSetBackgroundColor(holder.contentLayout, backgroundColor);
    }

    /**
     * All rows report disabled, so the list's own selection and item clicks never fire.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    protected View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be a String user id; any other tag type throws ClassCastException here.
            String userId = (String) v.getTag();
            _activity.changeToMemberMainWorkFragment(userId);
        }
    };
}
