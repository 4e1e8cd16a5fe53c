/*
 * Shows a dialog with a 24-hour time picker and reports the chosen time. newInstance stores the
 * starting time as a string in the arguments bundle, and initTimePicker reads that string back to
 * preset the picker. The confirm button builds a LocalTime from the picker and passes it to
 * onTimeSetListener before dismissing. The listener is not kept in the arguments, so if it is
 * null, confirming only closes the dialog.
 */
package si.welvevio.time.requests.my

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import kotlinx.android.synthetic.main.fragment_time_picker.*
import org.joda.time.LocalTime
import si.welvevio.time.R
import si.welvevio.time.helpers.DateTimeHelper

class TimePickerFragment : DialogFragment() {
    var onTimeSetListener: OnTimePickerTimeSetListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_time_picker, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Hides the window title so that only the inflated layout shows; this must happen before
        // the dialog is displayed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initTimePicker()
        initButtons()
    }

    private fun initTimePicker() {
        this.timePicker.setIs24HourView(true)

        arguments?.let { bundle ->
            val timeString = bundle.getString(TIME_PARAM)
            // A missing or blank string leaves the picker at its default time instead of parsing
            // it.
            if (timeString.isNullOrBlank()) {
                return@let
            }

            val time = DateTimeHelper.fromTimeString(timeString)
            // Only the hour and minute are copied, so any seconds in the parsed time are dropped.
            this.timePicker.currentHour = time.hourOfDay
            this.timePicker.currentMinute = time.minuteOfHour
        }
    }

    private fun initButtons() {
        this.confirmButton.text = getString(android.R.string.ok)
        this.confirmButton.setOnClickListener {
            // Commit any value still being edited in the picker's text fields
            this.timePicker.clearFocus()

            // The two-argument constructor sets seconds to zero, so a picker at 9:05 gives
            // 09:05:00.000.
            this.onTimeSetListener?.onTimePickerTimeSet(
                LocalTime(this.timePicker.currentHour, this.timePicker.currentMinute)
            )
            this.dismiss()
        }

        this.cancelButton.text = getString(android.R.string.cancel)
        this.cancelButton.setOnClickListener {
            this.dismiss()
        }
    }

    interface OnTimePickerTimeSetListener {
        fun onTimePickerTimeSet(time: LocalTime)
    }

    companion object {
        private const val TIME_PARAM = "TIME_PARAM"

        @JvmStatic
        fun newInstance(time: LocalTime): TimePickerFragment {
            val fragment = TimePickerFragment()

            val args = Bundle()
            // A fragment made with the plain constructor has no arguments, so initTimePicker
            // leaves its picker unset.
            args.putString(TIME_PARAM, DateTimeHelper.toTimeString(time))
            fragment.arguments = args

            return fragment
        }
    }
}
