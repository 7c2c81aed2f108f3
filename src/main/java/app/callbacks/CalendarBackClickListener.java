/*
 * Toolbar back-button listener for the calendar screen. It logs the click and closes the activity.
 */
package app.callbacks;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.ui.activity.CalendarViewActivity;

public final class CalendarBackClickListener implements View.OnClickListener {
    public final CalendarViewActivity activity;


    public CalendarBackClickListener(CalendarViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LOGGER.i(Pair.create(CalendarViewActivity.class.getSimpleName(), "setView"), "ATTACHMENT", "Calendar ToolBar : back button is clicked");
        // Finishing the activity directly skips any back-press callbacks the activity may have
        // registered.
        activity.finish();
    }
}
