/*
 * Adapter that renders each presence entry as a row with the person's full name and formatted
 * reference ID. It reuses recycled rows through a ViewHolder kept in the row's tag, and reports
 * every row as disabled so the lists are display-only.
 */
package si.welvevio.time.clocking.group;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import si.welvevio.time.R;
import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.common.AbstractArrayAdapter;
import si.welvevio.time.helpers.CommonHelper;

public class GroupSelectedPeopleListAdapter extends AbstractArrayAdapter<GroupPresenceDataResponse> {

    private final Activity _context;
    private final int _viewResourceId;

    public GroupSelectedPeopleListAdapter(Activity context, int viewResourceId,
                                          List<GroupPresenceDataResponse> objects) {
        super(context, viewResourceId, objects);
        _context = context;
        _viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its ViewHolder in the tag, so findViewById runs
        // only when a row is first inflated.
        View rowView = convertView;

        if (rowView == null) {
            final LayoutInflater inflater = _context.getLayoutInflater();
            // attachToRoot is false because the ListView attaches the returned row itself.
            rowView = inflater.inflate(_viewResourceId, parent, false);

            final GroupSelectedPeopleListAdapter.ViewHolder viewHolder = new GroupSelectedPeopleListAdapter.ViewHolder();
            viewHolder.userName = (TextView) rowView.findViewById(R.id.user_name);
            viewHolder.userReferenceId = (TextView) rowView.findViewById(R.id.user_ref_id);
            rowView.setTag(viewHolder);
        }

        final GroupSelectedPeopleListAdapter.ViewHolder holder = (GroupSelectedPeopleListAdapter.ViewHolder) rowView.getTag();

        final GroupPresenceDataResponse person = getItem(position);

        holder.userName.setText(person.UserFullName);
        holder.userReferenceId.setText(CommonHelper.formatUserRefId(person.UserReferenceId));

        return rowView;
    }

    /**
     * Caches the two TextViews of a row so that rebinding a recycled row avoids repeated view
     * lookups.
     */
    class ViewHolder {
        public TextView userName;
        public TextView userReferenceId;
    }

    /**
     * Returning false for every position and for areAllItemsEnabled keeps rows from being clicked
     * or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
