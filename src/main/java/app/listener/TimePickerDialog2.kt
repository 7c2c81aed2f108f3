/*
 * Shows an AlertDialog with a time picker that includes seconds, keeps the dialog title in step
 * with the chosen hh:mm:ss, and on the positive button writes the time into a ScheduleFragment.
 * The init block creates the buttons, inflates the picker view and registers the dialog as the
 * picker's change listener, so each change reaches onPositionsChanged and updates the title.
 * onSaveInstanceState and onRestoreInstanceState pass hour, minute, seconds and the 24-hour flag
 * through a Bundle under fixed keys, which must match between the two methods. The positive click
 * sets the formatted time as text on the fragment's binding and stores a Calendar in
 * fragment.selectedDate.
 */
package app.listener

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import app.probe4.ScheduleFragment
import com.dormeren.smartms.probetest.ui.view.TimePickerKt
import java.util.Calendar
import java.util.Locale
import app.common.ProgressParamsHolder
class TimePickerDialog2(context: Context?, private val positionListener: ProgressParamsHolder?) : AlertDialog(context, 0), DialogInterface.OnClickListener, TimePickerKt.OnTimeChangedListener {
    /**
     * Assigned once in init from the inflated layout, then read by the click handler and both
     * state handlers.
     */
    private val picker: TimePickerKt?
    private val onTheHour: Int
    private val minute: Int

    fun updateTitle(hour: Int, minute: Int, seconds: Int) {
        // Each field is zero-padded to two digits, so hour 9, minute 5 and second 7 give the title
        // 09:05:07.
        setTitle(String.format(Locale.getDefault(), "%02d", hour) + ":" + String.format(Locale.getDefault(), "%02d", minute) + ":" + String.format(Locale.getDefault(), "%02d", seconds))
    }

    override fun onPositionsChanged(hour: Int, minute: Int, seconds: Int) {
        updateTitle(hour, minute, seconds)
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (this.positionListener != null && this.picker != null) {
            picker.clearFocus()
            if (this.positionListener != null) {
                val onTheHour = picker.currentHour
                val minute = picker.currentMinute
                val seconds = picker.currentSeconds
                val time = StringBuilder()
                val def = time.append(String.format(Locale.getDefault(), "%02d", onTheHour)).append(":").append(String.format(Locale.getDefault(), "%02d", minute)).append(":").append(String.format(Locale.getDefault(), "%02d", seconds))
                // The holder's value must be a ScheduleFragment; any other value makes this cast
                // throw ClassCastException.
                val fragment = this.positionListener.value as ScheduleFragment
                val binding = fragment.binding
                (binding.shareButton as AppCompatEditText).setText(def)
                val async = Calendar.getInstance()
                // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, so the
                // Calendar keeps the current date and its current milliseconds.
                async.set(11, onTheHour)
                async.set(12, minute)
                async.set(13, seconds)
                fragment.selectedDate = async
            }
        }
    }

    /**
     * @param savedInstanceState bundle with the saved instance state.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // These keys match those written in onSaveInstanceState, and a missing key reads as 0.
        val onTheHour = savedInstanceState.getInt("hour")
        val minute = savedInstanceState.getInt("minute")
        val seconds = savedInstanceState.getInt("seconds")
        if (this.picker != null) {
            picker.setCurrentHour(onTheHour)
            picker.setCurrentMinute(minute)
            picker.setCurrentSecond(seconds)
            picker.setIs24HourView(savedInstanceState.getBoolean("is24hour"))
            picker.setOnTimeChangedListener(this)
        }
        // The title is set even without a picker, so it always shows the restored values.
        updateTitle(onTheHour, minute, seconds)
    }

    override fun onSaveInstanceState(): Bundle {
        val state = super.onSaveInstanceState()
        if (this.picker != null) {
            // Saves the picker's current hour, minute and seconds.
            state.putInt("hour", picker.currentHour)
            state.putInt("minute", picker.currentMinute)
            state.putInt("seconds", picker.currentSeconds)
            state.putBoolean("is24hour", picker.is24Hour)
        }
        return state
    }

    /**
     * Creates a new time picker dialog.
     */
    init {
        // Feature 1 is Window.FEATURE_NO_TITLE, requested here before the view and buttons are set
        // up.
        requestWindowFeature(1)
        val onTheHour = Calendar.getInstance().get(11)
        val minute = Calendar.getInstance().get(12)
        val seconds = Calendar.getInstance().get(13)
        updateTitle(onTheHour, minute, seconds)
        // -2 is BUTTON_NEGATIVE with no listener, so that button only dismisses the dialog; -1 is
        // BUTTON_POSITIVE and routes to onClick above.
        setButton(-2, context?.getResources()?.getString(2132017363) as CharSequence?, null as DialogInterface.OnClickListener?)
        setButton(-1, context?.getResources()?.getString(2132018669) as CharSequence?, this)
        val view = View.inflate(context, 2131558958, null)
        setView(view)
        val timePicker = view.findViewById<View>(2131364553) as TimePickerKt
        this.picker = timePicker
        this.onTheHour = Calendar.getInstance().get(11)
        this.minute = Calendar.getInstance().get(12)
        timePicker.setCurrentSecond(Calendar.getInstance().get(13))
        timePicker.setIs24HourView(true)
        timePicker.setOnTimeChangedListener(this)
    }
}
