/*
 * Receives the time chosen in the duration picker, stores it in the view model as a period string,
 * and removes the error highlight that the share click sets for a missing period.
 */
package app.meetingroom

import android.app.TimePickerDialog
import android.graphics.Color
import android.widget.TimePicker
import com.google.android.material.textfield.TextInputLayout
import com.dormeren.smartms.call.features.meetingRoom.fragments.ShareMeetingRoomFragment
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import java.util.Locale

class ShareRoomTimeSetListener(private val fragment: ShareMeetingRoomFragment) : TimePickerDialog.OnTimeSetListener {

    /**
     * With hourOfDay 1 and index 3 the stored period is "01:45", the same form
     * ShareRoomClickListener splits when reopening the picker.
     */
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // minute is a quarter-hour index
        fragment.viewModel.updatePeriod(
            String.format(
                Locale.US, "%02d:%02d", hourOfDay, minute * 15
            )
        )
        // A null error and black text undo the missing-period highlight; a null binding skips the
        // reset.
        val viewBinding = fragment.binding
        if (viewBinding != null) {
            (viewBinding.inputLayout as TextInputLayout?)?.error = null
        }
        val viewBinding2 = fragment.binding
        if (viewBinding2 != null) {
            (viewBinding2.errorText as CustomFontTextView?)
                ?.setTextColor(Color.parseColor("#000000"))
        }
    }
}
