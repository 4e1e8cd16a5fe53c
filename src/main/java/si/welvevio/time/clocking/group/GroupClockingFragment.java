/*
 * Group clocking dialog. It owns a set of selected user ids, shared with the people-list panel,
 * and switches between three panels (main, people list and scan), each shown or hidden through its
 * UI manager. A clock-in click builds one request from the chosen event, the current time, GPS and
 * the selected ids, then appends it to requests stashed earlier. When offline it stashes the
 * merged array; when online it posts all of them. Success clears the stash and failure re-stashes
 * the merged array. NFC intents arrive as a local broadcast and are forwarded to the scan panel.
 */
package si.welvevio.time.clocking.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.callback.AjaxStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDateTime;

import retrofit2.Retrofit;

import si.welvevio.time.AbstractWelvevioDialogFragment;
import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.R;
import si.welvevio.time.api.clocking.AddClockingRequest;
import si.welvevio.time.api.clocking.AddGroupClockingRequestData;
import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.api.common.SuccessResponse;
import si.welvevio.time.api.work.home.TimeEventDefinition;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.clocking.AbstractClockingFragment;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.helpers.IPredicate;
import si.welvevio.time.storeddata.UserStoredData;
import si.welvevio.time.storeddata.UserStoredDataHelper;
import si.welvevio.time.work.StoredGroupClockingEventsHelper;

public class GroupClockingFragment extends AbstractClockingFragment implements
		GroupClockingPeopleListUIManager.OnSelectPeopleListener,
		GroupClockingMainViewUIManager.OnGroupClockingChangeViewListener
{
	private List<GroupPresenceDataResponse> _groupPresenceData;
	/**
	 * Shared by reference with the people-list adapter, which adds and removes ids on row taps;
	 * being a set, an id added twice is kept once.
	 */
	private final HashSet<String> _selectedPeopleIds = new HashSet<String>();

	private GroupClockingMainViewUIManager _groupClockingMainViewUIManager;
	private GroupClockingPeopleListUIManager _groupClockingPeopleListUIManager;
	private GroupClockingScanUIManager _groupClockingScanUIManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_group_clocking, container, false);

		final UserStoredData userStoredData = UserStoredDataHelper.getUserStoredData(getActivity());

		// Loaded on each view creation; all three UI managers built in onStart receive this same
		// list.
		_groupPresenceData = CommonHelper.arrayToList(userStoredData.groupPresenceData);

		return view;
	}

	private View.OnClickListener onClockInBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				final Bundle params = new Bundle();
				// Analytics logging is wrapped so that any failure in it cannot stop the clocking.
				params.putString(FirebaseAnalytics.Param.ITEM_ID, "GroupClockingView");
				params.putString(FirebaseAnalytics.Param.ITEM_NAME, "POST GROUP CLOCKING");
				params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Clicked");
				getMainActivity().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
			}
			catch (Exception e)
			{
			}

			int index = _clockingEventSpinner.getSelectedItemPosition();

			// The index is valid for this array because the spinner was filled from it in the same
			// order.
			final TimeEventDefinition timeEventDefinition = _timeEventDefinitions[index];

			// Read existing stashed requests
			final AddGroupClockingRequestData[] existingAddGroupClocking = StoredGroupClockingEventsHelper
					.getGroupClockingRequests(getActivity());

			final boolean isOnline = getMainActivity().isNetworkAvailable();

			final AddGroupClockingRequestData addGroupClockingRequestData = new AddGroupClockingRequestData();
			addGroupClockingRequestData.DateTime = DateTimeHelper.toDateTimeString(new LocalDateTime());
			addGroupClockingRequestData.EventId = timeEventDefinition.Key;
			addGroupClockingRequestData.IsOnline = isOnline;
			addGroupClockingRequestData.GpsLocation = fillGpsLocation();
			addGroupClockingRequestData.UserIds = _selectedPeopleIds.toArray(new String[0]);

			// Earlier offline clockings travel with the new one; for example, two stashed requests
			// plus this one give three entries sent together.
			final AddGroupClockingRequestData[] mergedRequests = CommonHelper.addToArray(existingAddGroupClocking,
					addGroupClockingRequestData);

			if (!isOnline)
			{
				// The merged array replaces the stash, so the new clocking is kept for a later
				// online attempt.
				StoredGroupClockingEventsHelper.stashGroupClockingRequests(getActivity(), mergedRequests);
				onClockingComplete();
				return;
			}

			final AddClockingRequest requestData = new AddClockingRequest();
			requestData.Clockings = mergedRequests;

			final ApiRequestCallback<SuccessResponse> apiRequestCallback = new ApiRequestCallback<SuccessResponse>(
					getMainActivity(), SuccessResponse.class)
			{
				public void activityCallback(SuccessResponse response)
				{
					// Every stored request was part of this post, so the whole stash is cleared.
					StoredGroupClockingEventsHelper.removeAllGroupClockingRequests(GroupClockingFragment.this
							.getActivity());
					GroupClockingFragment.this.getMainActivity().showToast(R.string.saved_successfully,
							Toast.LENGTH_SHORT);
					onClockingComplete();
				}

				public void activityErrorCallback(int errorCode)
				{
					// The merged array, including the new clocking, is stored again for a retry.
					StoredGroupClockingEventsHelper.stashGroupClockingRequests(GroupClockingFragment.this
							.getActivity(), mergedRequests);
					onClockingComplete();
				}
			};

			final Retrofit retrofit = getMainActivity().Retrofit();

			if (retrofit == null)
			{
				// The dialog closes first, then the callback is handed a network error status.
				onClockingComplete();
				apiRequestCallback.callback(null, AjaxStatus.NETWORK_ERROR);
				return;
			}

			final ApiUrlInterfaces.AddGroupClocking iAddGroupClocking = retrofit
					.create(ApiUrlInterfaces.AddGroupClocking.class);

			// The activity encrypts the request body; the user id and the device language are sent
			// alongside it.
			iAddGroupClocking.Post(getMainActivity().GetUserAccount().userId, Locale.getDefault().getLanguage(),
					getMainActivity().GetEncryptedRequestData(requestData))
					.enqueue(ApiUrlInterfaces.GetCallback(apiRequestCallback));
		}
	};

	private BroadcastReceiver nfcIntentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			_groupClockingScanUIManager.onNfcIntentReceive(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered in onCreate and unregistered in onDestroy, so NFC broadcasts are received for
		// the fragment's whole lifetime, not only while it is visible.
		LocalBroadcastManager.getInstance(getMainActivity()).registerReceiver(nfcIntentReceiver,
				new IntentFilter("NFC_BROADCAST_INTENT"));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		LocalBroadcastManager.getInstance(getMainActivity()).unregisterReceiver(nfcIntentReceiver);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The managers are rebuilt on every start and bind listeners inside the current view; the
		// people-list manager gets the same id set, so selections persist across restarts.
		_groupClockingMainViewUIManager = new GroupClockingMainViewUIManager(this);
		_groupClockingPeopleListUIManager = new GroupClockingPeopleListUIManager(this, _groupPresenceData,
				_selectedPeopleIds);
		_groupClockingScanUIManager = new GroupClockingScanUIManager(this, _groupPresenceData);

		this.setOnDialogFragmentClosedListener(onDialogFragmentClosedListener);

		// Relies on the button that super.onStart assigned.
		updateClockInButtonEnabled();
	}

	private AbstractWelvevioDialogFragment.OnDialogFragmentClosedListener onDialogFragmentClosedListener = new AbstractWelvevioDialogFragment.OnDialogFragmentClosedListener()
	{

		@Override
		public void onDialogClosed()
		{
			// Closing the dialog hides all three panels.
			_groupClockingMainViewUIManager.hideView();
			_groupClockingPeopleListUIManager.hideView();
			_groupClockingScanUIManager.hideView();
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();

		// Resume and pause are forwarded so the scan panel can follow the fragment's lifecycle.
		_groupClockingScanUIManager.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		_groupClockingScanUIManager.onPause();
	}

	private void updateClockInButtonEnabled()
	{
		// Enabled when at least one person is selected.
		_btnClockIn.setEnabled(_selectedPeopleIds.size() > 0);
	}

	@Override
	protected View.OnClickListener getOnClockingBtnClickListener()
	{
		return onClockInBtnClickListener;
	}

	@Override
	public void onSelectedPeople()
	{
		// Returns to the main panel, refreshes the button state, then passes the selected people
		// to the main panel in the order of the group presence data.
		_groupClockingMainViewUIManager.showView();
		_groupClockingPeopleListUIManager.hideView();
		_groupClockingScanUIManager.hideView();

		updateClockInButtonEnabled();

		final List<GroupPresenceDataResponse> selectedPeople = CommonHelper.filter(_groupPresenceData,
				new IPredicate<GroupPresenceDataResponse>()
				{
					@Override
					public boolean apply(GroupPresenceDataResponse data)
					{
						return _selectedPeopleIds.contains(data.UserId);
					}
				});

		_groupClockingMainViewUIManager.updateSelectedPeopleList(selectedPeople);
	}

	@Override
	public void onAddPeopleToSelection(HashSet<String> peopleIds)
	{
		// Ids from scanning merge into the shared set; ids already present change nothing.
		_selectedPeopleIds.addAll(peopleIds);

		onSelectedPeople();
	}

	@Override
	public void onPeopleListClick()
	{
		// Each of these handlers leaves exactly one panel visible.
		_groupClockingMainViewUIManager.hideView();
		_groupClockingPeopleListUIManager.showView();
		_groupClockingScanUIManager.hideView();
	}

	@Override
	public void onScanClick()
	{
		_groupClockingMainViewUIManager.hideView();
		_groupClockingPeopleListUIManager.hideView();
		_groupClockingScanUIManager.showView();
	}

}
