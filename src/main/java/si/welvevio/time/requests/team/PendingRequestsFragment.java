/*
 * Lets an approver review team members' requests and approve or deny the selected ones.
 * refreshData loads ApproverRequests the same way the user's own list is loaded and filters by the
 * selected tab. The approve and deny buttons log an analytics event and then call
 * onManageRequests. That method sends the ids selected in the adapter, and on success clears the
 * selection and reloads. onCreateView must run before onRequestsTypeTabChanged, because that
 * method sets the visibility of the buttons found in onCreateView.
 */
package si.welvevio.time.requests.team;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit2.Retrofit;

import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.R;
import si.welvevio.time.api.common.SuccessResponse;
import si.welvevio.time.api.requests.manage.edit.ManagePendingRequestsRequest;
import si.welvevio.time.api.requests.manage.view.PendingRequestItemResponse;
import si.welvevio.time.api.requests.manage.view.PendingRequestsListResponse;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.consts.Consts;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.requests.AbstractRequestsFragment;
import si.welvevio.time.storeddata.UserStoredDataHelper;

public class PendingRequestsFragment extends AbstractRequestsFragment<PendingRequestItemResponse>
{
    /**
     * Assigned in onCreateView; onRequestsTypeTabChanged dereferences both buttons.
     */
    private Button _approveRequestBtn;
    private Button _denyRequestBtn;
    /**
     * Cached from stored permissions at view creation and used only to decide button visibility.
     */
    private boolean _manageRequestsAllowed;

    private View.OnClickListener onBtnApproveRequestsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Any exception from analytics logging is caught and dropped, so the approve action
            // still runs.
            try
            {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PendingRequestsView");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APPROVE REQUESTS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Clicked");
                getMainActivity().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
            catch (Exception e){}

            onManageRequests(true);
        }
    };

    private View.OnClickListener onBtnDenyRequestsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // As with approve, a logging failure does not block the deny action.
            try
            {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "PendingRequestsView");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DENY REQUESTS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Clicked");
                getMainActivity().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
            catch (Exception e){}

            onManageRequests(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_pending_requests, container, false);
        _approveRequestBtn = layout.findViewById(R.id.button_approve_request);
        _denyRequestBtn = layout.findViewById(R.id.button_deny_request);
        _manageRequestsAllowed = UserStoredDataHelper.getUserStoredData(getActivity()).userPermissions.ManageRequestsAllowed;

        // Listeners are attached unconditionally; onRequestsTypeTabChanged controls access by
        // hiding the buttons.
        _approveRequestBtn.setOnClickListener(onBtnApproveRequestsClickListener);
        _denyRequestBtn.setOnClickListener(onBtnDenyRequestsClickListener);

        return layout;
    }

    @Override
    protected void refreshData()
    {
        // Keeps the list's space but hides it until data arrives.
        _listView.setVisibility(View.INVISIBLE);
        ApiRequestCallback<PendingRequestsListResponse> callback = new ApiRequestCallback<PendingRequestsListResponse>(this, PendingRequestsListResponse.class)
        {
            @Override
            public void activityCallback(PendingRequestsListResponse data)
            {
                ArrayList<PendingRequestItemResponse> requests = CommonHelper.arrayToList(data.ApproverRequests);
                // The first response creates the adapter and later ones refill it, then the tab
                // index as text, such as "0", is applied as the filter.
                if (_listAdapter == null)
                {
                    _listAdapter = new PendingRequestsListAdapter(PendingRequestsFragment.this.getActivity(), _listView, _noDataTextView, requests);
                }
                else
                {
                    _listAdapter.repopulateAdapter(requests);
                }
                _listView.setAdapter(_listAdapter);
                _listAdapter.getFilter().filter(Integer.toString(_typeTabManager.getCurrentSelection()));
            }
        };

        Retrofit retrofit = getMainActivity().Retrofit();
        // Without Retrofit, the callback gets null data with NETWORK_ERROR instead of a request
        // being sent.
        if (retrofit == null)
        {
            callback.callback(null, AjaxStatus.NETWORK_ERROR);
            return;
        }

        retrofit.create(ApiUrlInterfaces.GetPendingRequests.class)
                .Post(getMainActivity().GetUserAccount().userId, getMainActivity().GetEncryptedRequestData(null))
                .enqueue(ApiUrlInterfaces.GetCallback(callback));
    }

    @Override
    public void onRequestsTypeTabChanged(int newSelection)
    {
        // The base handling runs first, and then the manage buttons are updated for the new tab.
        super.onRequestsTypeTabChanged(newSelection);

        // Approve and deny appear only on the pending tab, and only for users allowed to manage
        // requests. Every other case hides them with GONE.
        boolean pendingRequestTab = newSelection == Consts.ApiRequestsConsts.PENDING;
        int visibility = pendingRequestTab == true && _manageRequestsAllowed == true ? View.VISIBLE : View.GONE;

        _approveRequestBtn.setVisibility(visibility);
        _denyRequestBtn.setVisibility(visibility);
    }

    private void onManageRequests(boolean approve)
    {
        // This needs a list response to have created the adapter already. The set is the adapter's
        // own instance, so clearing it below also clears what the rows show as checked.
        final HashSet<String> selectedRequestsId = ((PendingRequestsListAdapter) _listAdapter).getSelectedRequestsId();
        if (selectedRequestsId.isEmpty() == true)
        {
            getMainActivity().showToast(R.string.requests_warning_no_requests_selected, Toast.LENGTH_LONG);
            return;
        }

        ManagePendingRequestsRequest requestData = new ManagePendingRequestsRequest();
        requestData.ApproveAction = approve;
        // The array is sized to the set; its order follows HashSet iteration, which is
        // unspecified.
        requestData.RequestIds = selectedRequestsId.toArray(new String[0]);

        ApiRequestCallback<SuccessResponse> callback = new ApiRequestCallback<SuccessResponse>(getMainActivity(), SuccessResponse.class)
        {
            @Override
            public void activityCallback(SuccessResponse data)
            {
                getMainActivity().showToast(R.string.saved_successfully, Toast.LENGTH_SHORT);
                // Clearing before the reload means the refreshed rows are redrawn with no
                // checkmarks.
                selectedRequestsId.clear();
                refreshData();
            }
        };

        Retrofit retrofit = getMainActivity().Retrofit();
        // With no Retrofit instance, nothing is sent. The callback gets null data and code NETWORK_ERROR,
        // and the selection is kept.
        if (retrofit == null)
        {
            callback.callback(null, AjaxStatus.NETWORK_ERROR);
            return;
        }

        // Unlike the list calls, this one encrypts a real payload holding the action flag and the
        // ids.
        retrofit.create(ApiUrlInterfaces.ManagePendingRequests.class)
                .Post(getMainActivity().GetUserAccount().userId, getMainActivity().GetEncryptedRequestData(requestData))
                .enqueue(ApiUrlInterfaces.GetCallback(callback));
    }

    @Override
    public boolean isUserModeMyFragment()
    {
        // False marks this as the team view, as opposed to the user's own list.
        return false;
    }
}
