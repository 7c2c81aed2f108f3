/*
 * Click handler for a CustomDatePiker whose mode selects the action. Mode 0 swaps the day label
 * for its edit field, focuses it and asks for the soft keyboard. Any other mode opens the date
 * dialog. That dialog is built once and kept on the picker, and on every open its bounds and
 * selection are refreshed from the picker's start, end and current calendars. Those calendars must
 * therefore be set before the click to take effect.
 */
package app.mybusiness.widgets;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.process.util.ProcessQueryHelper;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.mybusiness.CustomDatePiker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public final class DatePickerClickListener implements View.OnClickListener {
    public final int mode;
    public final CustomDatePiker picker;

    public DatePickerClickListener(CustomDatePiker customDatePiker, int mode) {
        this.mode = mode;
        this.picker = customDatePiker;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                CustomDatePiker customDatePiker = this.picker;
                customDatePiker.getDayEditText().setVisibility(View.VISIBLE);
                customDatePiker.getDayTextView().setVisibility(View.GONE);
                customDatePiker.getDayEditText().requestFocus();
                // Placing the cursor after the last character lets typing continue from the
                // existing day text.
                customDatePiker.getDayEditText().setSelection(customDatePiker.getDayEditText().getText().length());
                InputMethodManager imm = (InputMethodManager) customDatePiker.getContext().getSystemService("input_method");
                // If the input method service is unavailable, the field still becomes editable but
                // no keyboard is requested.
                if (imm != null) {
                    imm.showSoftInput(customDatePiker.getDayEditText(), 1);
                    return;
                }
                return;
            }
            default: {
                // Base time for a picker that has no calendar yet: the local start calendar if one
                // is set, otherwise the current time.
                Calendar calendarMax = Calendar.getInstance();
                CustomDatePiker customDatePiker = this.picker;
                if (customDatePiker.getLocalStartCalendar() != null) {
                    calendarMax.setTimeInMillis(customDatePiker.getLocalStartCalendar().getTimeInMillis());
                }
                // The calendar is created only when missing, so an earlier selection is kept when
                // the dialog is opened again.
                if (customDatePiker.getCalendar() == null) {
                    customDatePiker.setCalendar(Calendar.getInstance());
                    customDatePiker.getCalendar().setTimeInMillis(calendarMax.getTimeInMillis());
                }
                // Built on the first open only; its listener writes the chosen date back into this
                // picker. Calendar fields 1, 2 and 5 are YEAR, MONTH (0-based) and DAY_OF_MONTH.
                if (customDatePiker.datePickerDialog == null) {
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDateSetListener(customDatePiker), customDatePiker.calendar.get(1), customDatePiker.calendar.get(2), customDatePiker.calendar.get(5));
                    customDatePiker.datePickerDialog = datePickerDialog;
                    datePickerDialog.setOkText(R.string.ok);
                    customDatePiker.datePickerDialog.setCancelText(R.string.cancel);
                    customDatePiker.datePickerDialog.setAccentColor(ProcessQueryHelper.resolveThemeColor(customDatePiker.getContext(), R.attr.colorDialogButton, R.color.action_color));
                }
                Calendar startCalendar = customDatePiker.startCalendar;
                if (startCalendar != null) {
                    // Passing clones gives the dialog separate objects, so the dialog and the
                    // picker never share one start or end calendar instance.
                    Calendar startDate = (Calendar) startCalendar.clone();
                    customDatePiker.datePickerDialog.setMinDate(startDate);
                }
                Calendar endCalendar = customDatePiker.endCalendar;
                if (endCalendar != null) {
                    Calendar endDate = (Calendar) endCalendar.clone();
                    customDatePiker.datePickerDialog.setMaxDate(endDate);
                }
                Calendar calendar = customDatePiker.calendar;
                if (calendar != null) {
                    // Re-initialising with the existing listener moves the reused dialog's
                    // selection to the picker's current date.
                    customDatePiker.datePickerDialog.initialize(customDatePiker.datePickerDialog.getOnDateSetListener(), calendar.get(1), customDatePiker.calendar.get(2), customDatePiker.calendar.get(5));
                }
                // The dialog is shown through the activity's support fragment manager under the
                // tag "date_picker".
                customDatePiker.datePickerDialog.show(customDatePiker.activity.getSupportFragmentManager(), "date_picker");
                return;
            }
        }
    }
}
