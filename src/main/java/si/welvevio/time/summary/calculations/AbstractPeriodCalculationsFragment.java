/*
 * Adds date-range loading to the calculations fragment. refreshData lets the subclass react to the
 * new period and builds a DatePeriodRequest. It then posts the request, encrypted, through
 * Retrofit, and the response callback passes the result to updateData. Subclasses supply
 * onChangePeriod.
 */
package si.welvevio.time.summary.calculations;

import com.androidquery.callback.AjaxStatus;

import java.util.Locale;

import org.joda.time.LocalDate;

import retrofit2.Retrofit;

import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.api.calculations.CalculationsResponse;
import si.welvevio.time.api.calculations.DatePeriodRequest;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.navigation.AbstractTopNavigationManager;
import si.welvevio.time.navigation.TopWeekNavigationManager;

public abstract class AbstractPeriodCalculationsFragment extends AbstractCalculationsFragment implements TopWeekNavigationManager.WeekNavigationListener {

    @Override
    public void refreshData(LocalDate dateFrom, LocalDate dateTo) {
        // onChangePeriod runs before the request is built, so the subclass reflects the new period
        // even when the request fails.
        onChangePeriod(dateFrom, dateTo);

        DatePeriodRequest request = new DatePeriodRequest();
        request.DateFrom = DateTimeHelper.toDateString(dateFrom);
        request.DateTo = DateTimeHelper.toDateString(dateTo);

        // UserId is set only in team mode with a person selected. In own mode the field is left
        // unset.
        if(!getMainActivity().isUserModeMy() && _peopleAutocompleteManager.getSelectedPerson() != null) {
            request.UserId = _peopleAutocompleteManager.getSelectedPerson().UserId;
        }

        // The anonymous callback forwards the response to updateData on this fragment.
        ApiRequestCallback<CalculationsResponse> calculationsCallback = new ApiRequestCallback<CalculationsResponse>(this, CalculationsResponse.class) {
            @Override
            public void activityCallback(CalculationsResponse response) {
                AbstractPeriodCalculationsFragment.this.updateData(response);
            }
        };

        Retrofit retrofit = getMainActivity().Retrofit();
        // With no Retrofit instance, the callback gets null and code NETWORK_ERROR at once, and no request
        // is sent.
        if (retrofit == null) {
            calculationsCallback.callback(null, AjaxStatus.NETWORK_ERROR);
        } else {

            ApiUrlInterfaces.GetPeriodCalculations service = retrofit.create(ApiUrlInterfaces.GetPeriodCalculations.class);

            // The call carries the account's user id, the device language code such as "en", and
            // the encrypted request body. enqueue runs it asynchronously, and GetCallback routes
            // the result to calculationsCallback.
            service.Post(
                    getMainActivity().GetUserAccount().userId,
                    Locale.getDefault().getLanguage(),
                    getMainActivity().GetEncryptedRequestData(request))
                    .enqueue(ApiUrlInterfaces.GetCallback(calculationsCallback));
        }
    }

    @Override
    public AbstractTopNavigationManager getTopNavigationManager() {
        // Returns the manager built in initializeNavManager.
        return _navManager;
    }

    protected abstract void onChangePeriod(LocalDate dateFrom, LocalDate dateTo);
}
