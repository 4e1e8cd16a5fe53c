/*
 * Shows the signed-in user's own requests and, when stored permissions allow it, a button that
 * opens a dialog for adding a request. refreshData hides the list and posts a GetUserRequests call
 * carrying the user id and encrypted data. Its callback turns UserRequests into a list, creates or
 * refills the adapter, reattaches it and filters by the selected tab. When the add dialog reports
 * completion, the listener switches to the pending tab and reloads the list.
 */
package si.welvevio.time.requests.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import retrofit2.Retrofit;

import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.R;
import si.welvevio.time.api.requests.list.RequestItemResponse;
import si.welvevio.time.api.requests.list.RequestsListResponse;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.consts.Consts;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.requests.AbstractRequestsFragment;
import si.welvevio.time.storeddata.UserStoredDataHelper;

public class RequestsFragment extends AbstractRequestsFragment<RequestItemResponse>
{
	
	/**
	 * Each click builds a new AddRequestFragment and wires the completion listener before showing
	 * it, so a finished add leads to the tab switch and reload below.
	 */
	private View.OnClickListener onBtnRequestLeaveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
    	    AddRequestFragment fragment=new AddRequestFragment();
            fragment.setOnAddRequestCompleteListener(onAddRequestCompleteListener);
            showDialogFragment(fragment);
        }
    };
    
    private AddRequestFragment.OnAddRequestCompleteListener onAddRequestCompleteListener = new AddRequestFragment.OnAddRequestCompleteListener()
	{
		@Override
		public void onAddRequestComplete()
		{
			// The pending tab is selected before refreshData so that the filter applied when the
			// list arrives uses the new tab's index.
			_typeTabManager.selectTab(Consts.ApiRequestsConsts.PENDING);
			refreshData();
		}
	};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View layout = inflater.inflate(R.layout.fragment_requests, container, false);
    	Button btnRequestLeave = layout.findViewById(R.id.button_request_leave);
    	// The permission is read from stored user data only when the view is created, so the
    	// button does not change until the view is recreated.
    	boolean addRequestsAllowed = UserStoredDataHelper.getUserStoredData(getActivity()).userPermissions.AddRequestAllowed;

        // GONE also removes the button's layout space, and the click listener is attached only
        // when adding is allowed.
        btnRequestLeave.setVisibility(addRequestsAllowed == false ? View.GONE : View.VISIBLE);

    	if (addRequestsAllowed == true)
        {
            btnRequestLeave.setOnClickListener(onBtnRequestLeaveClickListener);
        }
    	
    	return layout;
    }

    @Override
    protected void refreshData()
    {
    	// INVISIBLE keeps the list's layout space while the request is in flight; this method
    	// never shows the list again.
    	_listView.setVisibility(View.INVISIBLE);
    	ApiRequestCallback<RequestsListResponse> callback = new ApiRequestCallback<RequestsListResponse>(this, RequestsListResponse.class)
		{
			@Override
			public void activityCallback(RequestsListResponse data)
			{
				ArrayList<RequestItemResponse> requests = CommonHelper.arrayToList(data.UserRequests);
               	// The first response creates the adapter and later responses reuse it through
               	// repopulateAdapter, so the same instance is set again below.
               	if (_listAdapter==null)
               	{
               		_listAdapter = new RequestsListAdapter(RequestsFragment.this.getActivity(), _listView, _noDataTextView, requests);
               	}
               	else
               	{
               		_listAdapter.repopulateAdapter(requests);
               	}
               	_listView.setAdapter(_listAdapter);
               	// The filter key is the selected tab index as decimal text, for example tab 2
               	// gives "2"; the adapter's filter decides which items match.
               	_listAdapter.getFilter().filter(Integer.toString(_typeTabManager.getCurrentSelection()));
        	}
		};

        Retrofit retrofit = getMainActivity().Retrofit();
        // With no Retrofit instance, no request is sent. The callback still runs with null data
        // and code NETWORK_ERROR, so failure goes through its usual handling.
        if (retrofit == null)
        {
            callback.callback(null, AjaxStatus.NETWORK_ERROR);
            return;
        }

        // The payload passed for encryption is null; GetCallback wraps the callback so that the
        // response reaches activityCallback.
        retrofit.create(ApiUrlInterfaces.GetUserRequests.class)
                .Post(getMainActivity().GetUserAccount().userId, getMainActivity().GetEncryptedRequestData(null))
                .enqueue(ApiUrlInterfaces.GetCallback(callback));
    }

    @Override
    public boolean isUserModeMyFragment()
    {
    	// True marks this as the user's own list; the team fragment returns false.
    	return true;
    }
}
