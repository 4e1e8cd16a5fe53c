/*
 * Shows a date picker set to a date passed as a string argument, and reports the picked date to a
 * listener as a Joda LocalDate. The caller creates it with newInstance and sets the listener
 * before showing it.
 */
package si.welvevio.time.requests.my;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

import si.welvevio.time.helpers.DateTimeHelper;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String DATE_PARAM = "DATE_PARAM";

    public interface OnDatePickerDateSetListener {
        void onDatePickerDateSet(LocalDate date);
    }

    private OnDatePickerDateSetListener _onDateSetListener;

    public static DatePickerFragment newInstance(LocalDate date){
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        // The date is kept as a string in the fragment arguments, which a Bundle carries across
        // recreation.
        args.putString(DATE_PARAM, DateTimeHelper.toDateString(date));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to today when there is no argument or the stored string is blank.
        LocalDate date = new LocalDate();

        Bundle params = getArguments();
        if(params != null){
            String dateString = params.getString(DATE_PARAM);

            if(StringUtils.isNotBlank(dateString)){
                date = DateTimeHelper.fromDateString(dateString);
            }
        }

        // Joda months run 1–12 and DatePickerDialog months run 0–11, so March (3) is passed as 2.
        return new DatePickerDialog(getActivity(), this,
                 date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
    }

    public void setOnDateSetListener(OnDatePickerDateSetListener listener){
        _onDateSetListener = listener;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day)
    {
        // Without a listener the picked date is dropped.
        if(_onDateSetListener != null){
            // Adds 1 back to the month, so a picker month of 2 becomes March.
            LocalDate date = new LocalDate(year, month + 1, day);
            _onDateSetListener.onDatePickerDateSet(date);
        }
    }
}
