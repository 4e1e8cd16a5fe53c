/*
 * Controller for the main group clocking panel. Its people-list and scan buttons forward to the
 * fragment only when the stored group clocking permissions allow it; otherwise they show a long
 * toast. Selected people are passed on to a nested manager that draws them inside this panel's
 * root view.
 */
package si.welvevio.time.clocking.group;

import android.view.View;
import android.widget.Toast;

import java.util.List;

import si.welvevio.time.AbstractWelvevioActivity;
import si.welvevio.time.R;
import si.welvevio.time.api.common.GroupPresenceDataResponse;
import si.welvevio.time.api.work.home.GroupClockingPermissions;
import si.welvevio.time.storeddata.UserStoredData;
import si.welvevio.time.storeddata.UserStoredDataHelper;

public class GroupClockingMainViewUIManager extends AbstractGroupClockingSubViewUIManager
{
	private final GroupClockingSelectedPeopleUIManager _groupClockingSelectedPeopleUIManager;

	private final OnGroupClockingChangeViewListener _onGroupClockingChangeViewListener;

	private final AbstractWelvevioActivity _activity;

	/**
	 * Read once from stored permissions in the constructor; a permission change only takes effect
	 * when the fragment rebuilds this manager in onStart.
	 */
	private final boolean _isManualSelectionAllowed;
	private final boolean _isScanSelectionAllowed;

	public interface OnGroupClockingChangeViewListener
	{
		void onPeopleListClick();

		void onScanClick();
	}

	public GroupClockingMainViewUIManager(GroupClockingFragment groupClockingFragment)
	{
		super(groupClockingFragment);

		// The fragment itself receives the panel-switch requests.
		_onGroupClockingChangeViewListener = groupClockingFragment;

		_rootView.findViewById(R.id.button_group_clocking_people_list).setOnClickListener(onPeopleListBtnClickListener);
		_rootView.findViewById(R.id.button_group_clocking_scan).setOnClickListener(onScanBtnClickListener);

		_activity = groupClockingFragment.getMainActivity();

		_groupClockingSelectedPeopleUIManager = new GroupClockingSelectedPeopleUIManager(_activity, _rootView);

		final UserStoredData userStoredData = UserStoredDataHelper.getUserStoredData(_activity);

		final GroupClockingPermissions groupClockingPermissions = userStoredData.groupClockingPermissions;

		_isManualSelectionAllowed = groupClockingPermissions.ManualSelectionAllowed;
		// Scanning is offered when either QR or NFC scanning is permitted.
		_isScanSelectionAllowed = groupClockingPermissions.QrScanningAllowed || groupClockingPermissions.NfcScanningAllowed;
	}

	/**
	 * Field initializers run right after super() returns, so this listener already exists when the
	 * constructor body attaches it to the button.
	 */
	private View.OnClickListener onPeopleListBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (_isManualSelectionAllowed)
			{
				_onGroupClockingChangeViewListener.onPeopleListClick();
			}
			else
			{
				// The toast uses the activity captured at construction.
				_activity.showToast(R.string.permissions_people_manual_selection_not_allowed, Toast.LENGTH_LONG);
			}
		}
	};

	private View.OnClickListener onScanBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (_isScanSelectionAllowed)
			{
				_onGroupClockingChangeViewListener.onScanClick();
			}
			else
			{
				_activity.showToast(R.string.permissions_people_scan_selection_not_allowed, Toast.LENGTH_LONG);
			}
		}
	};

	public void updateSelectedPeopleList(List<GroupPresenceDataResponse> selectedPeople)
	{
		_groupClockingSelectedPeopleUIManager.updateSelectedPeopleList(selectedPeople);
	}

	@Override
	protected int getRootViewId()
	{
		return R.id.group_clocking_main;
	}

}
