/*
 * Shows a display-only list of the people chosen for group clocking inside the given root view.
 * Callers replace the whole list at once through updateSelectedPeopleList.
 */
package si.welvevio.time.clocking.group;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import si.welvevio.time.R;
import si.welvevio.time.api.common.GroupPresenceDataResponse;

public class GroupClockingSelectedPeopleUIManager {

    private final GroupSelectedPeopleListAdapter _listAdapter;

    public GroupClockingSelectedPeopleUIManager(Activity activity, View rootView) {
        _listAdapter = new GroupSelectedPeopleListAdapter(activity, R.layout.group_clocking_selected_people_list_item, new ArrayList<GroupPresenceDataResponse>());

        final ListView listSelectedPeople = (ListView) rootView.findViewById(R.id.list_group_clocking_selected_people);
        listSelectedPeople.setAdapter(_listAdapter);
    }

    /**
     * Hands the entire new list to the adapter's repopulateAdapter rather than adding items one by
     * one.
     */
    public void updateSelectedPeopleList(List<GroupPresenceDataResponse> presenceDataToSubmit) {
        _listAdapter.repopulateAdapter(presenceDataToSubmit);
    }
}
