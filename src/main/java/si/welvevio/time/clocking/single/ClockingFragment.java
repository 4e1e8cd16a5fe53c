/*
 * Shows a list of clocking events and records a new clocking when the clock button is pressed.
 * newInstance packs the events as JSON into the arguments, onCreate unpacks them, and onStart
 * fills the events layout. In offline mode the layout shows stored, unsent requests instead of the
 * passed events. A click builds a request from the selected event definition, the device's local
 * time and a GPS location, and appends it to the stored requests. It then either posts the whole
 * batch or stashes it for later, and success clears the store.
 */
package si.welvevio.time.clocking.single;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

import retrofit2.Retrofit;

import si.welvevio.time.ApiRequestCallback;
import si.welvevio.time.R;
import si.welvevio.time.api.clocking.AddClockingRequest;
import si.welvevio.time.api.clocking.AddClockingRequestData;
import si.welvevio.time.api.common.ClockingEvent;
import si.welvevio.time.api.common.SuccessResponse;
import si.welvevio.time.api.work.home.TimeEventDefinition;
import si.welvevio.time.apiCommunication.ApiUrlInterfaces;
import si.welvevio.time.clocking.AbstractClockingFragment;
import si.welvevio.time.helpers.CommonHelper;
import si.welvevio.time.helpers.DateTimeHelper;
import si.welvevio.time.helpers.IPredicate;
import si.welvevio.time.work.StoredClockingEventsHelper;
import si.welvevio.time.work.WorkDetailsLayout;

public class ClockingFragment extends AbstractClockingFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String CLOCKING_EVENTS_PARAM = "CLOCKING_EVENTS_PARAM";
    private static final String IS_OFFLINE_PARAM = "IS_OFFLINE_PARAM";

    private WorkDetailsLayout _clockingEventsLayout;
    /**
     * Stays null when the argument JSON is blank; getClockingEventsToDisplay then shows an empty
     * list.
     */
    private ClockingEvent[] _clockingEvents;
    private boolean _isOfflineMode;

    public static ClockingFragment newInstance(ClockingEvent[] clockingEvents, boolean isOfflineMode) {
        ClockingFragment fragment = new ClockingFragment();

        // Bundle holds no custom objects, so the events travel as a JSON string that Android keeps
        // with the arguments when it recreates the fragment.
        String json = new Gson().toJson(clockingEvents);
        Bundle args = new Bundle();
        args.putString(CLOCKING_EVENTS_PARAM, json);
        args.putBoolean(IS_OFFLINE_PARAM, isOfflineMode);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        String eventsJson = args.getString(CLOCKING_EVENTS_PARAM);
        _isOfflineMode = args.getBoolean(IS_OFFLINE_PARAM);

        if (StringUtils.isNotBlank(eventsJson)) {
            _clockingEvents = new Gson().fromJson(eventsJson, ClockingEvent[].class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clocking, container, false);

        // onStart writes to this layout, so onStart relies on onCreateView having run first, as
        // the fragment lifecycle guarantees.
        _clockingEventsLayout = (WorkDetailsLayout) view.findViewById(R.id.clocking_events_layout);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so requests stashed since the last start show up when the fragment
        // returns.
        ClockingEvent[] events = getClockingEventsToDisplay();
        _clockingEventsLayout.updateClockingEvents(events, _isOfflineMode);
    }

    /**
     * Offline mode turns each stored request into an event, matching its EventId to a definition
     * Key to get the name. Otherwise it returns the passed events, or an empty array if there were
     * none. The array is regrown by addToArray for each item.
     */
    private ClockingEvent[] getClockingEventsToDisplay() {
        ClockingEvent[] clockingEvents = new ClockingEvent[0];

        if (_isOfflineMode) {
            AddClockingRequestData[] clockingRequests = StoredClockingEventsHelper.getClockingRequests(getActivity());

            for (AddClockingRequestData item : clockingRequests) {
                ClockingEvent ev = new ClockingEvent();
                // Anonymous classes can only capture final locals, so the loop variable is copied
                // here.
                final AddClockingRequestData _item = item;
                TimeEventDefinition definition = CommonHelper.firstOrDefault(Arrays.asList(_timeEventDefinitions), new IPredicate<TimeEventDefinition>() {
                    @Override
                    public boolean apply(TimeEventDefinition x) {
                        return _item.EventId.equals(x.Key);
                    }
                });
                // An event whose definition is no longer loaded is listed without a name.
                ev.EventName = definition != null ? definition.Value : null;
                ev.Time = item.DateTime;
                clockingEvents = CommonHelper.addToArray(clockingEvents, ev);
            }
        } else if (_clockingEvents != null) {
            clockingEvents = _clockingEvents;
        }

        return clockingEvents;
    }

    @Override
    protected View.OnClickListener getOnClockingBtnClickListener() {
        // Supplies the click handler that the base class asks for.
        return onClockInBtnClickListener;
    }

    private View.OnClickListener onClockInBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Analytics is wrapped so that any exception it throws never stops the clocking that
            // follows.
            try {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "SingleClockingView");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "CLOCK NOW");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Clicked");
                getMainActivity().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            } catch (Exception ex) {
            }

            // The spinner position indexes _timeEventDefinitions directly, so the spinner items
            // must be in the same order as that array.
            int selTimeEvent = _clockingEventSpinner.getSelectedItemPosition();

            final TimeEventDefinition event = _timeEventDefinitions[selTimeEvent];
            // Stored requests are read before sending, and the new one is appended to them. With
            // two stored requests, apiClockings holds three, and all three go out in one post.
            final AddClockingRequestData[] storedRequests = StoredClockingEventsHelper.getClockingRequests(getActivity());
            final boolean isOnline = getMainActivity().isNetworkAvailable();

            AddClockingRequestData request = new AddClockingRequestData();
            // The time is taken on the device in local time at the moment of the click, not when
            // the request reaches the server.
            request.DateTime = DateTimeHelper.toDateTimeString(new LocalDateTime());
            request.EventId = event.Key;
            // Records whether a network was available when the clocking was made, so a stashed
            // request keeps false.
            request.IsOnline = isOnline;
            request.GpsLocation = fillGpsLocation();
            final AddClockingRequestData[] apiClockings = CommonHelper.addToArray(storedRequests, request);
            if (isOnline) {
                AddClockingRequest addRequest = new AddClockingRequest();
                addRequest.Clockings = apiClockings;

                ApiRequestCallback<SuccessResponse> apiRequestCallback = new ApiRequestCallback<SuccessResponse>(ClockingFragment.this, SuccessResponse.class) {
                    @Override
                    public void activityCallback(SuccessResponse successResponse) {
                        // The posted batch included every stored request, so success empties the
                        // store instead of removing single items.
                        StoredClockingEventsHelper.removeAllClockingRequests(getActivity());
                        getMainActivity().showToast(R.string.saved_successfully, Toast.LENGTH_SHORT);

                        onClockingComplete();
                    }

                    @Override
                    public void activityErrorCallback(int errorCode) {
                        // apiClockings holds the earlier stored requests plus this one, so the
                        // batch is kept for a later send. Only no connection also closes the
                        // clocking.
                        StoredClockingEventsHelper.stashClockingRequests(getActivity(), apiClockings);

                        if (errorCode == ApiRequestCallback.SERVER_ERROR_NO_CONNECTION)
                            onClockingComplete();
                    }
                };

                Retrofit retrofitService = getMainActivity().Retrofit();
                if (retrofitService == null) {
                    // With no Retrofit service the error path runs with NETWORK_ERROR, which it
                    // reads as no connection: the batch is stashed and the clocking closes.
                    apiRequestCallback.callback(null, AjaxStatus.NETWORK_ERROR);
                    return;
                }

                ApiUrlInterfaces.AddClocking addClocking = retrofitService.create(ApiUrlInterfaces.AddClocking.class);
                // The request body is encrypted by the main activity and posted with the user id
                // and the device's language code.
                String encryptedRequest = getMainActivity().GetEncryptedRequestData(addRequest);
                // enqueue is asynchronous, so the click returns at once and the outcome arrives
                // through apiRequestCallback.
                addClocking.Post(getMainActivity().GetUserAccount().userId, Locale.getDefault().getLanguage(), encryptedRequest)
                        .enqueue(ApiUrlInterfaces.GetCallback(apiRequestCallback));
            } else {
                // Offline, the batch is stashed and the clocking closes at once without any
                // network attempt.
                StoredClockingEventsHelper.stashClockingRequests(getActivity(), apiClockings);
                onClockingComplete();
            }
        }
    };
}
