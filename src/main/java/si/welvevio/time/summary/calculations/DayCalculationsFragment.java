/*
 * Shows the calculations for a single day. The day navigation manager is seeded with the last
 * shown date, kept static so it survives the fragment being recreated. refreshData records the
 * date, builds a request, and adds a user id only when not in "my" mode and a person has been
 * picked. It then posts the encrypted request through Retrofit, and the response reaches
 * updateData through the callback.
 */
package si.welvevio.time.summary.calculations;

import com.androidquery.callback.AjaxStatus;

import java.util.Locale;

import org.joda.time.LocalDate;

import retrofit2.Retrofit;

import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.api.calculations.CalculationsResponse;
import si.welvevio.time.api.calculations.CalculationsSingleDateRequest;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.navigation.AbstractTopNavigationManager;
import si.welvevio.time.navigation.TopDayNavigationManager;
import si.welvevio.time.navigation.TopDrawerManager;

public class DayCalculationsFragment extends AbstractCalculationsFragment
	implements TopDayNavigationManager.DayNavigationListener {

	/**
	 * Static, so it is shared across instances and reused when the fragment is recreated.
	 */
	private static LocalDate _currentDate;

	private TopDayNavigationManager _dayNavigationManager;

	@Override
	protected AbstractTopNavigationManager initializeNavManager() {
		// Before any refreshData call the static date is still null, and that null is what the
		// manager receives.
		_dayNavigationManager = new TopDayNavigationManager(this, _currentDate);
		return _dayNavigationManager;
	}

	@Override
	public void refreshData(LocalDate dateTime) {

		_currentDate = dateTime;

		CalculationsSingleDateRequest requestData = new CalculationsSingleDateRequest();

		requestData.Date = DateTimeHelper.toDateString(dateTime);

		// UserId is left unset in "my" mode, or when nobody is picked, so the request carries no
		// explicit user.
		if (!getMainActivity().isUserModeMy()) {
			if (_peopleAutocompleteManager.getSelectedPerson() != null) {
				// The selected person's UserId is taken from the shared static selection in the
				// autocomplete manager.
				requestData.UserId = _peopleAutocompleteManager.getSelectedPerson().UserId;
			}
		}

		ApiRequestCallback<CalculationsResponse> requestCallback = new ApiRequestCallback<CalculationsResponse>(
			this, CalculationsResponse.class) {

			@Override
			public void activityCallback(CalculationsResponse returnData) {
				updateData(returnData);
			}
		};

		// Retrofit() can return null, and the else branch handles that case.
		Retrofit retrofit = getMainActivity().Retrofit();
		if (retrofit != null) {
			// The user id, the device language code (for example "en") and the encrypted request
			// are passed to the day endpoint. The response goes back through requestCallback.
			retrofit.create(ApiUrlInterfaces.GetDayCalculations.class)
				.Post(getMainActivity().GetUserAccount().userId, Locale.getDefault().getLanguage(),
					getMainActivity().GetEncryptedRequestData(requestData))
				.enqueue(ApiUrlInterfaces.GetCallback(requestCallback));
		} else {
			// With no Retrofit instance, the callback still runs, with null data and code NETWORK_ERROR.
			requestCallback.callback(null, AjaxStatus.NETWORK_ERROR);
		}
	}

	@Override
	public AbstractTopNavigationManager getTopNavigationManager() {
		return _dayNavigationManager;
	}

	@Override
	protected int getInitialTopDrawerSelection() {
		// Marks the day entry as selected in the top drawer.
		return TopDrawerManager.DAY;
	}
}
