/*
 * Callback given the picker's Calendar whenever the chosen date or time changes.
 */
package app.mybusiness.widgets;

import java.util.Calendar;

public interface DateChangeListener {

    void onCalendarChanged(Calendar calendar);
}
