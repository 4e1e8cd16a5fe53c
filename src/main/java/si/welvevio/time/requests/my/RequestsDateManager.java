/*
 * Keeps the start and end dates and times of the request being added, shows them in four text
 * views of the host's layout, and opens a picker dialog when one of those views is clicked. A
 * picked value flows through a listener into a setter that stores it, updates its text and checks
 * that the end is not earlier than the start. If it is, the end is reset to the start and a
 * warning toast is shown. AddRequestFragment reads the four values through the getters when it
 * submits.
 */
package si.welvevio.time.requests.my;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import si.welvevio.time.R;
import si.welvevio.time.helpers.DateTimeHelper;

public class RequestsDateManager {
    /**
     * Selectors passed to the setters and picker helpers. Any value other than the START constant
     * is treated as the end field.
     */
    private static final int DATE_START = 1;
    private static final int DATE_END = 2;
    private static final int TIME_START = 3;
    private static final int TIME_END = 4;

    private final TextView _requestStartDateText;
    private final TextView _requestEndDateText;
    private final TextView _requestStartTimeText;
    private final TextView _requestEndTimeText;
    private final AddRequestFragment _hostingFragment;

    private LocalDate _startDate;
    private LocalDate _endDate;
    private LocalTime _startTime;
    private LocalTime _endTime;

    // ---------------------------------------------------------------------------------------------

    public RequestsDateManager(AddRequestFragment hostingFragment, View rootView) {
        _hostingFragment = hostingFragment;

        _requestStartDateText = rootView.findViewById(R.id.request_startdate_text);
        _requestEndDateText = rootView.findViewById(R.id.request_enddate_text);
        _requestStartDateText.setOnClickListener(onStartDateClickListener);
        _requestEndDateText.setOnClickListener(onEndDateClickListener);

        _requestStartTimeText = rootView.findViewById(R.id.request_start_time);
        _requestEndTimeText = rootView.findViewById(R.id.request_end_time);
        _requestStartTimeText.setOnClickListener(onStartTimeClickListener);
        _requestEndTimeText.setOnClickListener(onEndTimeClickListener);

        // Both dates start as today, the start time as now, and the end time one hour later, but
        // no later than the day's end: LocalTime wraps at midnight, and the initial setters skip
        // validation.
        LocalDate today = new LocalDate();
        LocalTime now = new LocalTime();
        LocalTime endTime = now.plusHours(1);
        // LocalTime wraps around midnight. For example, at 23:30 adding one hour gives 00:30,
        // which is before now, so the end becomes 23:59:59.999.
        if (endTime.isBefore(now))
            endTime = new LocalTime(23, 59, 59, 999);

        // The initial values are set without checks, because the end fields are still unset while
        // the start fields are being filled.
        setDateText(DATE_START, today, false);
        setDateText(DATE_END, today, false);
        setTimeText(TIME_START, now, false);
        setTimeText(TIME_END, endTime, false);
    }

    // ---------------------------------------------------------------------------------------------

    public LocalDate getStartDate() {
        return _startDate;
    }

    public LocalDate getEndDate() {
        return _endDate;
    }

    public LocalTime getStartTime() {
        return _startTime;
    }

    public LocalTime getEndTime() {
        return _endTime;
    }

    /**
     * The two-argument overloads are used by the picker listeners and the resets, and they always
     * validate.
     */
    private void setDateText(int selectedDate, LocalDate date) {
        setDateText(selectedDate, date, true);
    }

    private void setTimeText(int selectedTime, LocalTime time) {
        setTimeText(selectedTime, time, true);
    }

    /**
     * Stores the value, then updates the text, then validates, so the check sees the new value.
     */
    private void setTimeText(int selectedTime, LocalTime time, boolean checkValidity) {
        boolean isStart = selectedTime == TIME_START;
        TextView timeText = isStart ? _requestStartTimeText : _requestEndTimeText;

        if (isStart) {
            _startTime = time;
        } else {
            _endTime = time;
        }

        timeText.setText(DateTimeHelper.toTimeString(time));

        if (checkValidity) {
            verifyTime();
        }
    }

    private void setDateText(int selectedDate, LocalDate date, boolean checkValidity) {
        boolean isStart = selectedDate == DATE_START;
        TextView dateText = isStart ? _requestStartDateText : _requestEndDateText;

        if (isStart) {
            _startDate = date;
        } else {
            _endDate = date;
        }

        dateText.setText(DateTimeHelper.toDisplayDateString(date));

        if (checkValidity) {
            verifyDates();
        }
    }

    private void verifyTime() {
        // Only times of day are compared; dates are checked separately. For example, start 10:00
        // with end 09:00 shows a warning and moves the end to 10:00. The reset validates again,
        // finds the two times equal and stops there.
        if (_endTime.compareTo(_startTime) == -1) { // End comes before start: invalid
            _hostingFragment.getMainActivity().showToast(R.string.requests_warning_end_time_before_start, Toast.LENGTH_LONG);
            setTimeText(TIME_END, _startTime);
        }
    }

    private void verifyDates() {
        // For example, a start of the 5th with an end of the 3rd shows a warning and moves the end
        // to the 5th. The second check then passes.
        if (_endDate.compareTo(_startDate) == -1) { // End comes before start: invalid
            _hostingFragment.getMainActivity().showToast(R.string.requests_warning_end_date_before_start, Toast.LENGTH_LONG);
            setDateText(DATE_END, _startDate);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void showDatePickerDialogFragment(int selectedDate) {
        boolean isStart = selectedDate == DATE_START;
        // The picker opens at the currently stored value for the chosen field.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(isStart ? _startDate : _endDate);
        newFragment.setOnDateSetListener(isStart ? onStartDateSetListener: onEndDateSetListener);

        // Shown through the host fragment's manager, tagged with the picker's class name.
        newFragment.show(_hostingFragment.getFragmentManager(), newFragment.getClass().getName());
    }

    private void showTimePickerDialogFragment(int selectedTime) {
        boolean isStart = selectedTime == TIME_START;
        // The time picker is built the same way as the date picker, from the stored start or end
        // time.
        TimePickerFragment newFragment = TimePickerFragment.newInstance(isStart ? _startTime : _endTime);
        newFragment.setOnTimeSetListener(isStart ? onStartTimeSetListener: onEndTimeSetListener);

        newFragment.show(_hostingFragment.getFragmentManager(), newFragment.getClass().getName());
    }

    // ---------------------------------------------------------------------------------------------
    // Listeners:
    // ---------------------------------------------------------------------------------------------

    private View.OnClickListener onStartDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePickerDialogFragment(DATE_START);
        }
    };

    private View.OnClickListener onEndDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePickerDialogFragment(DATE_END);
        }
    };

    private View.OnClickListener onStartTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTimePickerDialogFragment(TIME_START);
        }
    };

    private View.OnClickListener onEndTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showTimePickerDialogFragment(TIME_END);
        }
    };

    /**
     * The pick listeners send each chosen value into the validating setters, so every user change
     * is checked against the other end of the range.
     */
    private DatePickerFragment.OnDatePickerDateSetListener onStartDateSetListener = new DatePickerFragment.OnDatePickerDateSetListener() {
        @Override
        public void onDatePickerDateSet(LocalDate date) {
            setDateText(DATE_START, date);
        }
    };

    private DatePickerFragment.OnDatePickerDateSetListener onEndDateSetListener = new DatePickerFragment.OnDatePickerDateSetListener() {
        @Override
        public void onDatePickerDateSet(LocalDate date) {
            setDateText(DATE_END, date);
        }
    };

    private TimePickerFragment.OnTimePickerTimeSetListener onStartTimeSetListener = new TimePickerFragment.OnTimePickerTimeSetListener() {
        @Override
        public void onTimePickerTimeSet(LocalTime time) {
            setTimeText(TIME_START, time);
        }
    };

    private TimePickerFragment.OnTimePickerTimeSetListener onEndTimeSetListener = new TimePickerFragment.OnTimePickerTimeSetListener() {
        @Override
        public void onTimePickerTimeSet(LocalTime time) {
            setTimeText(TIME_END, time);
        }
    };
}
