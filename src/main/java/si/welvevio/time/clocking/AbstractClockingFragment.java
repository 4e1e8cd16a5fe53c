/*
 * Base dialog fragment for clocking screens. On start it loads the stored time event definitions
 * and fills the event spinner with their display values, preselecting the entry whose key matches
 * the stored default clocking id. It then binds the clock-in button to a listener that the
 * subclass supplies. Subclasses build their requests from the spinner selection and
 * fillGpsLocation, then call onClockingComplete, which notifies the optional registered listener
 * and dismisses the dialog. The spinner and button fields are only assigned in onStart, so they
 * must not be read before it runs.
 */
package si.welvevio.time.clocking;

import android.location.Location;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import si.welvevio.time.AbstractWelvevioDialogFragment;
import si.welvevio.time.R;
import si.welvevio.time.api.clocking.GpsLocation;
import si.welvevio.time.api.work.home.TimeEventDefinition;
import si.welvevio.time.storeddata.UserStoredData;
import si.welvevio.time.storeddata.UserStoredDataHelper;

public abstract class AbstractClockingFragment extends AbstractWelvevioDialogFragment
{
	/**
	 * Assigned in onStart from stored data; spinner positions map one-to-one onto this array's
	 * indices, so subclasses can index it with the spinner's selected position.
	 */
	protected TimeEventDefinition[] _timeEventDefinitions;

	protected Spinner _clockingEventSpinner;

	protected Button _btnClockIn;

	@Override
	public void onStart()
	{
		super.onStart();

		final UserStoredData userStoredData = UserStoredDataHelper.getUserStoredData(getActivity());

		_timeEventDefinitions = userStoredData.eventDefinitions.TimeEventDefinitions;

		_clockingEventSpinner = getView().findViewById(R.id.clocking_select_event_spinner);

		initializeSpinner(userStoredData);

		_btnClockIn = getView().findViewById(R.id.button_clock_in);
		_btnClockIn.setOnClickListener(getOnClockingBtnClickListener());
	}

	private void initializeSpinner(UserStoredData userStoredData)
	{
		final List<String> list = new ArrayList<String>();
		// Stays 0 when no key matches the default id, so the first event is preselected; if
		// several keys match, the last match wins.
		int selectionIndex = 0;
		int i = 0;

		for (TimeEventDefinition timeEventDefinition : _timeEventDefinitions)
		{
			list.add(timeEventDefinition.Value);

			if (timeEventDefinition.Key.equals(userStoredData.eventDefinitions.DefaultClockingId))
			{
				selectionIndex = i;
			}

			i++;
		}

		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getMainActivity(),
				R.layout.spinner_clocking_event, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_clockingEventSpinner.setAdapter(dataAdapter);
		_clockingEventSpinner.setSelection(selectionIndex);
	}

	protected abstract View.OnClickListener getOnClockingBtnClickListener();

	public GpsLocation fillGpsLocation()
	{
		final GpsLocation gpsLocation = new GpsLocation();

		final Location location = getMainActivity().getLocationHelper().getCurrentBestLocation();

		// Without a known location the returned object keeps its default coordinates instead of
		// being null.
		if (location != null)
		{
			gpsLocation.Latitude = (float) location.getLatitude();
			gpsLocation.Longitude = (float) location.getLongitude();
		}

		return gpsLocation;
	}

	public static interface OnClockInCompleteClickListener
	{
		public void onClockInComplete();
	}

	private OnClockInCompleteClickListener _onClockInCompleteClickListener;

	public void setOnClockInCompleteClickListener(OnClockInCompleteClickListener onClockInCompleteClickListener)
	{
		_onClockInCompleteClickListener = onClockInCompleteClickListener;
	}

	protected void onClockingComplete()
	{
		// The listener is optional; the dialog is dismissed whether or not one was set.
		if (_onClockInCompleteClickListener != null)
		{
			_onClockInCompleteClickListener.onClockInComplete();
		}

		dismissDialog();
	}
}
