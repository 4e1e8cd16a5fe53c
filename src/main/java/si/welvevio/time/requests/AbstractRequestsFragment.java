/*
 * Base for request list screens. Once the activity exists, it binds the list, the type tabs, the
 * no-data text and the refresh button, then asks the subclass to load data. The subclass is
 * responsible for creating _listAdapter. Tab changes are forwarded to the adapter's filter as the
 * type number in text form.
 */
package si.welvevio.time.requests;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import si.welvevio.time.AbstractWelvevioFragment;
import si.welvevio.time.R;
import si.welvevio.time.WelvevioMainActivity;
import si.welvevio.time.api.requests.list.BaseRequestItemResponse;

public abstract class AbstractRequestsFragment<T extends BaseRequestItemResponse> extends AbstractWelvevioFragment
        implements RequestsTypeTabManager.OnRequestsTypeTabChangedListener {

    protected ExpandableListView _listView;
    protected AbstractRequestsListAdapter<T> _listAdapter;
    protected RequestsTypeTabManager _typeTabManager;
    protected View _noDataTextView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        _listView = (ExpandableListView) view.findViewById(R.id.requests_list_view);
        // Building the tab manager selects the pending tab immediately, which calls
        // onRequestsTypeTabChanged before any adapter exists.
        _typeTabManager = new RequestsTypeTabManager(this, view.findViewById(R.id.request_type_layout));
        _noDataTextView = view.findViewById(R.id.request_no_data_text);
        ImageView refreshBtn = (ImageView) view.findViewById(R.id.requests_refresh);
        refreshBtn.setOnClickListener(onRefreshBtnClickListener);

        refreshData();
    }

    @Override
    public void onRequestsTypeTabChanged(int type) {
        // The adapter is null until the subclass sets it, including during the tab manager's
        // initial selection.
        if (_listAdapter != null) {
            // The adapter's filter parses this string back to an int; for example, type 3 is sent
            // as "3".
            _listAdapter.getFilter().filter(Integer.toString(type));
        }
    }

    @Override
    public int getTabNavType() {
        return WelvevioMainActivity.TAB_NAV_REQUESTS;
    }

    private View.OnClickListener onRefreshBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refreshData();
        }
    };

    protected abstract void refreshData();
}
