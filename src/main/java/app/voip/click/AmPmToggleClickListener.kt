package app.voip.click

import android.view.View
import android.widget.Button
import com.dormeren.smartms.probetest.ui.view.TimePickerKt

/**
 * The time picker's AM/PM button (DispatchingClickListener kind 4, split out): flips the half of the day.
 */
class AmPmToggleClickListener(
    private val targetButton: Button,
    private val timePickerKt: TimePickerKt,
) : View.OnClickListener {
    override fun onClick(v: View) {
        targetButton.requestFocus()
        // The hour is shifted before isAm is flipped, so the test reads the old half of
        // the day: leaving AM adds 12 (9 becomes 21), leaving PM subtracts 12 (21 becomes
        // 9). The bounds checks keep the hour within 0..23.
        if (timePickerKt.isAm) {
            if (timePickerKt.hour < 12) {
                timePickerKt.hour += 12
            }
        } else {
            if (timePickerKt.hour >= 12) {
                timePickerKt.hour -= 12
            }
        }
        // Flipped after the hour is adjusted; the label and refreshTime then reflect the
        // new half of the day.
        timePickerKt.isAm = !timePickerKt.isAm
        targetButton.text = if (timePickerKt.isAm) {
            timePickerKt.amLabel
        } else {
            timePickerKt.pmLabel
        }
        timePickerKt.refreshTime()
    }
}
