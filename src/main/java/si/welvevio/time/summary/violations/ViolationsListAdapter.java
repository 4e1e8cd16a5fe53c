/*
 * Adapter for the violations list. Each row shows the user's name, the formatted reference id and
 * a row of violation icons. Tapping the name container opens that user's work page through the
 * activity, using the user id stored in the container's tag. Whole rows are reported as disabled,
 * so the name container is the only part that reacts to taps.
 */
package si.welvevio.time.summary.violations;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.calculations.violations.ViolationItemResponse;
import si.welvevio.time.common.AbstractArrayAdapter;
import si.welvevio.time.helpers.CommonHelper;

public class ViolationsListAdapter extends AbstractArrayAdapter<ViolationItemResponse> {

    private final WelvevioMainActivity _activity;
    private final int _viewResourceId;

    // on item click listener
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is rebound in getView on every call, so a recycled container always resolves
            // to the user it currently shows.
            String userId = (String) view.getTag();
            // change to member work main page
            _activity.changeToMemberMainWorkFragment(userId);
        }
    };

    public ViolationsListAdapter(WelvevioMainActivity activity, int viewResourceId, final List<ViolationItemResponse> data) {
        super(activity, viewResourceId, data);
        this._activity = activity;
        this._viewResourceId = viewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder viewHolder = null;

        // The holder and the click listener are created only when a new view is inflated. A
        // recycled view brings its holder along in its tag.
        if (view == null) {
            view = _activity.getLayoutInflater().inflate(_viewResourceId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.userName = (TextView) view.findViewById(R.id.user_name);
            viewHolder.userNameContainer = view.findViewById(R.id.user_name_container);
            // set on click listener for whole row
            viewHolder.userNameContainer.setOnClickListener(onItemClickListener);

            viewHolder.userReferenceId = (TextView) view.findViewById(R.id.user_ref_id);
            viewHolder.iconsLayout = (ViolationsIconsLayout) view.findViewById(R.id.violation_icons_layout);

            view.setTag(viewHolder);
        }

        // Read back from the tag in both cases, whether the view is newly inflated or recycled.
        viewHolder = (ViolationsListAdapter.ViewHolder) view.getTag();

        ViolationItemResponse itemData = getItem(position);

        // set user id to tag
        viewHolder.userNameContainer.setTag(itemData.UserId);

        viewHolder.userName.setText(itemData.UserFullName);
        viewHolder.userReferenceId.setText(CommonHelper.formatUserRefId(itemData.UserReferenceId));

        viewHolder.iconsLayout.setViolationIcons(itemData.ViolationIcons);

        return view;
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

    // simple view holder
    class ViewHolder {
        public TextView userName;
        public View userNameContainer;
        public TextView userReferenceId;
        public ViolationsIconsLayout iconsLayout;
    }
}
