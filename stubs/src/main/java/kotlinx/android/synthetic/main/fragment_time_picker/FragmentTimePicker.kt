// Stand-in for an outside library that no package registry serves: the view accessors the
// retired Kotlin Android Extensions plugin generated for the layout fragment_time_picker.
// Here each one finds its view by id in the fragment's view (the framework marks findViewById
// nullable, hence the !!).
package kotlinx.android.synthetic.main.fragment_time_picker

import android.widget.Button
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import si.welvevio.time.R

val Fragment.timePicker: TimePicker get() = requireView().findViewById<TimePicker>(R.id.timePicker)!!

val Fragment.confirmButton: Button get() = requireView().findViewById<Button>(R.id.confirmButton)!!

val Fragment.cancelButton: Button get() = requireView().findViewById<Button>(R.id.cancelButton)!!
