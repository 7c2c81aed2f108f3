/*
 * Passes NumberPicker changes into a TimePickerKt, with the mode value choosing whether the hour,
 * minute or second field is updated, and refreshes the picker's display after each change.
 */
package app.listener

import android.widget.NumberPicker
import com.dormeren.smartms.probetest.ui.view.TimePickerKt

class TimeValueListener(private val picker: TimePickerKt, private val wl_wakeLock: Int) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        when (this.wl_wakeLock) {
            0 -> {
                this.picker.hour = newVal
                if (!this.picker.is24Hour) {
                    // In 12-hour mode, 12 maps to hour 0 and PM then adds 12, so 12 AM gives 0, 12
                    // PM gives 12 and 3 PM gives 15.
                    if (newVal == 12) {
                        this.picker.hour = 0
                    }

                    if (!this.picker.isAm) {
                        this.picker.hour += 12
                    }
                }

                this.picker.updateDisplay()
            }
            1 -> {
                this.picker.minute = newVal
                this.picker.updateDisplay()
            }
            else -> {
                this.picker.second = newVal
                this.picker.updateDisplay()
            }
        }
    }
}
