/*
 * Brings the activity's date picker in line with a ScheduleDateUiState. When enabled, the toggle
 * is switched on and a positive timestamp becomes the selected date. When disabled, the toggle is
 * switched off. The toggle setter is called only when the current toggle state differs, so
 * repeated equal states leave it alone.
 */
package app.processform

import app.process3.ScheduleDateUiState
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity
import com.dormeren.smartms.ui.view.mybusiness.CustomDatePiker
import java.util.Calendar

class DatePickerStateApplier(private val activity: ProcessOptionsActivity) {
   public suspend fun applyState(state: ScheduleDateUiState) {
      val binding = this.activity.mBinding
      if (state.isEnabled) {
         if (!(binding.datePicker as CustomDatePiker).isToggleChecked()) {
            (this.activity.mBinding.datePicker as CustomDatePiker).setToggleButtonChecked(true)
         }

         val timestamp: Long = state.timestamp
         // A timestamp of 0 or below leaves the current selection untouched. A positive one is
         // read as epoch milliseconds in the default time zone.
         if (timestamp > 0L) {
            val calendar: Calendar
            calendar = Calendar.getInstance()
            calendar.setTimeInMillis(timestamp)
            (this.activity.mBinding.datePicker as CustomDatePiker).setSelectedCalendar(calendar)
         }
      } else if ((binding.datePicker as CustomDatePiker).isToggleChecked()) {
         (this.activity.mBinding.datePicker as CustomDatePiker).setToggleButtonChecked(false)
      }
   }
}
