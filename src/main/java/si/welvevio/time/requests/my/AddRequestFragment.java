/*
 * Provides a dialog form for filing a new request. On creation it asks the server for the request
 * definitions and fills a type spinner with them; the spinner stays disabled until they arrive.
 * Choosing a definition sets which time or value inputs the form shows, fills in a default value
 * and lists the definition's approvers. A RequestsDateManager built on the same view owns the
 * start and end dates and times. The submit button builds an AddRequestRequest from the selected
 * definition, those dates and times, the comment and the value, posts it, and on success notifies
 * the listener and closes the dialog.
 */
package si.welvevio.time.requests.my;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Retrofit;

import si.welvevio.time.AbstractWelvevioDialogFragment;
import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.R;
import si.welvevio.time.api.common.SuccessResponse;
import si.welvevio.time.api.request.definitions.RequestDefinitionResponse;
import si.welvevio.time.api.request.definitions.RequestDefinitionsResponse;
import si.welvevio.time.api.requests.add.AddRequestRequest;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.helpers.ResourcesHelper;

public class AddRequestFragment extends AbstractWelvevioDialogFragment {
    /**
     * Localized text placed before the approver names. It is read once in onCreateView.
     */
    private String _requestApprovalPrefix;
    private TextView _requestApprovalPersonsText;
    private EditText _requestCommentText;
    private Spinner _requestTypeSpinner;

    private TextView _requestStartTime;
    private TextView _requestEndTime;
    private TextView _requestEndTimeText;
    private TextView _requestStartTimeText;
    private LinearLayout _requestTimeLinearLayout;

    private LinearLayout _requestValueLinearLayout;
    private TextView _requestValue;
    private TextView _requestValueText;

    private RequestsDateManager _requestsDateManager;

    /**
     * Stays null until the definitions call returns. After that, index i holds the definition
     * shown at spinner position i, because the adapter list is built in the same order.
     */
    private RequestDefinitionResponse[] _requestDefinitions;

    /**
     * Invoked after the server accepts a new request and before the dialog is dismissed.
     */
    public interface OnAddRequestCompleteListener {
        void onAddRequestComplete();
    }

    private OnAddRequestCompleteListener _onAddRequestCompleteListener;

    public void setOnAddRequestCompleteListener(OnAddRequestCompleteListener listener) {
        _onAddRequestCompleteListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_request, container, false);
        _requestTypeSpinner = v.findViewById(R.id.request_select_type_spinner);
        // The spinner is disabled until the definitions load, so no choice can be made from an
        // empty list.
        _requestTypeSpinner.setEnabled(false);
        _requestTypeSpinner.setClickable(false);
        _requestApprovalPersonsText = v.findViewById(R.id.request_approval_person_text);
        _requestCommentText = v.findViewById(R.id.request_comment_text);
        _requestApprovalPrefix = ResourcesHelper.getLocalizedString(R.string.requests_wait_for_approval_prefix);
        _requestStartTime = v.findViewById(R.id.request_start_time);
        _requestEndTime = v.findViewById(R.id.request_end_time);
        _requestEndTimeText =   v.findViewById(R.id.request_end_time_text);
        _requestStartTimeText = v.findViewById(R.id.request_start_time_text);
        _requestTimeLinearLayout = v.findViewById(R.id.request_time_linearLayout);
        _requestValueLinearLayout = v.findViewById(R.id.request_value_linearLayout);
        _requestValue = v.findViewById(R.id.request_value);
        _requestValueText = v.findViewById(R.id.request_value_text);
        // Both input rows stay hidden until a selected definition sets its view type.
        _requestTimeLinearLayout.setVisibility(View.GONE);
        _requestValueLinearLayout.setVisibility(View.GONE);

        Button button = v.findViewById(R.id.button_add_request);
        button.setOnClickListener(onAddRequestBtnClickListener);
        // The call is asynchronous: the spinner is filled and enabled later, in the response
        // callback.
        fillSpinnerData();

        // The manager finds R.id.request_start_time and R.id.request_end_time itself. It owns
        // their text and click handling, while this fragment only toggles their visibility.
        _requestsDateManager = new RequestsDateManager(this, v);

        return v;
    }

    private void fillSpinnerData() {
        // Posts the user id together with GetEncryptedRequestData called with a null payload, and
        // receives every definition the spinner offers.
        getMainActivity().Retrofit()
                .create(ApiUrlInterfaces.GetRequestDefinitions.class)
                .Post(
                        getMainActivity().GetUserAccount().userId,
                        getMainActivity().GetEncryptedRequestData(null))
                .enqueue(ApiUrlInterfaces.GetCallback(new ApiRequestCallback<RequestDefinitionsResponse>(this, RequestDefinitionsResponse.class) {
                    @Override
                    public void activityCallback(RequestDefinitionsResponse callbackResponse) {
                        _requestDefinitions = callbackResponse.RequestDefinitions;
                        List<String> list = new ArrayList<>();

                        // Spinner labels are the descriptions, added one per definition in array
                        // order so that positions line up.
                        for (RequestDefinitionResponse response : _requestDefinitions) {
                            list.add(response.Description);
                        }
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>
                                (getMainActivity(), R.layout.spinner_clocking_event, list);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        _requestTypeSpinner.setEnabled(true);
                        _requestTypeSpinner.setClickable(true);

                        _requestTypeSpinner.setAdapter(dataAdapter);
                        // The listener is attached only after the definitions array has been
                        // filled.
                        _requestTypeSpinner.setOnItemSelectedListener(onRequestDefinitionSelectedListener);

                    }
                }));
    }

    private AdapterView.OnItemSelectedListener onRequestDefinitionSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(_requestDefinitions == null){
                return;
            }
            // A position beyond the array is ignored, so nothing is read out of range.
            if(position < _requestDefinitions.length){
                RequestDefinitionResponse response = _requestDefinitions[position];
                // ViewType arrives as a string and is parsed with Integer.parseInt. For example,
                // "2" first sets the value to "1" and then shows a signed number field.
                if(response.ViewType != null) {
                    setAddRequestViewDefaultValues(Integer.parseInt(response.ViewType));
                    setViewForRequestType(Integer.parseInt(response.ViewType));
                }else{
                    // Without a view type the form falls back to view 0: both rows are hidden and
                    // the value is cleared.
                    setViewForRequestType(0); // 0 = Default view
                }
                // A definition without approvers clears the approval text, after its view type
                // has shaped the form.
                if(response.Approvers == null || response.Approvers.length == 0){
                    _requestApprovalPersonsText.setText("");
                    return;
                }

                // The text shown is the prefix, one space, and then the approvers joined by
                // CommonHelper.concatStrings.
                _requestApprovalPersonsText.setText(_requestApprovalPrefix + " " +
                        CommonHelper.concatStrings(response.Approvers));
            }
        }

        // Seeds the value field before setViewForRequestType shows it. Type 2 starts at "1", type
        // 3 at "+00:00", and every other type starts empty.
        private void setAddRequestViewDefaultValues(int viewType) {
            switch(viewType){
                case 0 :
                    _requestValue.setText(null);
                    break;
                case 1 :
                    _requestValue.setText(null);
                    break;
                case 2 :
                    _requestValue.setText("1");
                    break;
                case 3 :
                    _requestValue.setText("+00:00");
                    break;
                default:
                    _requestValue.setText(null);
            }
        }

        // Leaves the form as it is when the selection goes away.
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        // Shows the inputs a view type needs: 0 shows none, 1 start and end time, 2 a signed
        // number, 3 free text, and 4 a single time. Types 2 and 3 hide the time row, 1 and 4 the
        // value row, and 0 and unknown types hide both rows.
        private void setViewForRequestType(int viewType) {
            switch(viewType){
                case 0 :
                    _requestTimeLinearLayout.setVisibility(View.GONE);
                    _requestValueLinearLayout.setVisibility(View.GONE);
                    _requestValue.setText(null);
                    break;
                case 1 :
                    _requestTimeLinearLayout.setVisibility(View.VISIBLE);
                    _requestEndTimeText.setVisibility(View.VISIBLE);
                    _requestEndTime.setVisibility(View.VISIBLE);
                    _requestStartTimeText.setVisibility(View.VISIBLE);
                    _requestStartTime.setVisibility(View.VISIBLE);
                    _requestStartTimeText.setText(R.string.requests_start_time);
                    _requestValueLinearLayout.setVisibility(View.GONE);
                    break;
                case 2 :
                    _requestTimeLinearLayout.setVisibility(View.GONE);
                    _requestValueLinearLayout.setVisibility(View.VISIBLE);
                    _requestValue.setVisibility(View.VISIBLE);
                    _requestValueText.setVisibility(View.VISIBLE);
                    // Number keyboard with the signed flag, so a minus sign can be typed along
                    // with the digits.
                    _requestValue.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
                    break;
                case 3 :
                    _requestTimeLinearLayout.setVisibility(View.GONE);
                    _requestValueLinearLayout.setVisibility(View.VISIBLE);
                    _requestValue.setVisibility(View.VISIBLE);
                    _requestValueText.setVisibility(View.VISIBLE);
                    _requestStartTimeText.setText(R.string.request_time);
                    // The value is typed as text here because type 3 expects a signed time such as
                    // "+00:00", which SetAddRequestValues checks on submit.
                    _requestValue.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case 4 :
                    _requestTimeLinearLayout.setVisibility(View.VISIBLE);
                    _requestValueLinearLayout.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE, so the hidden end fields still keep their space
                    // in the layout.
                    _requestEndTime.setVisibility(View.INVISIBLE);
                    _requestEndTimeText.setVisibility(View.INVISIBLE);
                    _requestStartTime.setVisibility(View.VISIBLE);
                    _requestStartTimeText.setText(R.string.request_time);
                    _requestStartTimeText.setVisibility(View.VISIBLE);
                    break;
                default:
                    _requestTimeLinearLayout.setVisibility(View.GONE);
                    _requestValueLinearLayout.setVisibility(View.GONE);
                    _requestValue.setText(null);
            }
        }
    };

    private View.OnClickListener onAddRequestBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AddRequestRequest request = new AddRequestRequest();
            // SetAddRequestValues returns null when no type is selected or when a type-3 value
            // fails to parse. In either case nothing is sent.
            request = SetAddRequestValues(request);
            if(request == null){
                getMainActivity().showToast(R.string.value_not_valid, Toast.LENGTH_SHORT);
                return;
            }

            // Called with the server reply. On success it shows a toast, notifies the listener and
            // dismisses the dialog.
            ApiRequestCallback<SuccessResponse> callback = new ApiRequestCallback<SuccessResponse>(getMainActivity(), SuccessResponse.class) {
                @Override
                public void activityCallback(SuccessResponse callbackResponse) {
                    getMainActivity().showToast(R.string.saved_successfully, Toast.LENGTH_SHORT);
                    if(_onAddRequestCompleteListener != null){
                        _onAddRequestCompleteListener.onAddRequestComplete();
                    }
                    dismissDialog();
                }
            };
            Retrofit retrofit = getMainActivity().Retrofit();
            if (retrofit == null) {
                // Without a Retrofit instance, nothing is sent and the callback is given status
                // NETWORK_ERROR instead.
                callback.callback(null, AjaxStatus.NETWORK_ERROR);
                return;
            }

            // Posts the user id, the device language code (for example "en") and the request
            // wrapped by GetEncryptedRequestData.
            retrofit
                    .create(ApiUrlInterfaces.AddUserRequest.class)
                    .Post(getMainActivity().GetUserAccount().userId,
                            Locale.getDefault().getLanguage(),
                            getMainActivity().GetEncryptedRequestData(request))
                    .enqueue(ApiUrlInterfaces.GetCallback(callback));
        }
    };

    /**
     * Fills the given request and returns it, or returns null when it cannot be sent. The
     * definition id, both dates and the comment are always set. With a view type present, both
     * times are first copied from the date manager and then trimmed. Type 4 keeps only the start
     * time. Type 3 keeps only the checked value. Type 1 keeps both times and no value. Type 0
     * keeps nothing more, and any other type keeps only the value text, for example "1" for type
     * 2.
     */
    private AddRequestRequest SetAddRequestValues(AddRequestRequest request) {
        try{
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "AddRequestView"); // if the content has an ID, set it here
            bundle.putString("item_name", "ADD REQUEST"); // name to help you identify this content
            bundle.putString("content_type", "Clicked");

            // Logging is wrapped so that any exception from analytics is swallowed and the submit
            // goes on.
            getMainActivity().mFirebaseAnalytics.logEvent("select_content", bundle);
        }catch (Exception e){
            // ignore
        }

        int selectedItemPosition = _requestTypeSpinner.getSelectedItemPosition();
        // Nothing is selected, for example before the definitions have loaded.
        if (selectedItemPosition == Spinner.INVALID_POSITION) {
            return null;
        }
        // The array is filled at this point, because the spinner only has items after the
        // definitions arrived.
        RequestDefinitionResponse requestDef = _requestDefinitions[selectedItemPosition];
        request.RequestDefinitionId = requestDef.Id;

        // Both dates are sent for every view type, formatted by DateTimeHelper.toDateString.
        request.StartDate = DateTimeHelper.toDateString(_requestsDateManager.getStartDate());
        request.EndDate = DateTimeHelper.toDateString(_requestsDateManager.getEndDate());
        request.Comment = _requestCommentText.getText().toString();

        if(requestDef.ViewType != null) {
            request.StartTime = DateTimeHelper.toTimeString(_requestsDateManager.getStartTime());
            request.EndTime = DateTimeHelper.toTimeString(_requestsDateManager.getEndTime());
            // Type 4 is a single point in time, so only the start time is kept.
            if(Integer.parseInt(requestDef.ViewType) == 4){
                request.StartTime = DateTimeHelper.toTimeString(_requestsDateManager.getStartTime());
                request.EndTime = null;
                request.Value = null;
            }else if(Integer.parseInt(requestDef.ViewType) == 3){
                try {
                    StringBuilder str = new StringBuilder(_requestValue.getText().toString());
                    // The parser receives a StringBuilder, and what is stored is the builder's
                    // content after the call. A false result or an exception both return null,
                    // which leads to the "value not valid" toast.
                    if(DateTimeHelper.tryParseStringToTsTime(str)){
                        request.Value = str.toString();
                        request.StartTime = null;
                        request.EndTime = null;
                    }else{
                        return null;
                    }
                }catch (Exception ignore){
                    return null;
                }
            }else if(Integer.parseInt(requestDef.ViewType) == 1){
                // Type 1 is a time range, so both times are kept and the value is dropped.
                request.Value = null;
            }else {
                request.StartTime = null;
                request.EndTime = null;
                if(Integer.parseInt(requestDef.ViewType) == 0){
                    request.Value = null;
                }else{
                    request.Value = _requestValue.getText().toString();
                }
            }
        }

            return request;
    }
}
