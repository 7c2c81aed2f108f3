package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.CalendarAttachmentReceiveView;

/**
 * Logs only. Returning false leaves the long press unconsumed, so other handlers and the normal
 * click behaviour still apply.
 */
public final class CalendarReceiveLongClickListener implements View.OnLongClickListener {

    public final CalendarAttachmentReceiveView view;

    public CalendarReceiveLongClickListener(CalendarAttachmentReceiveView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        STWLoggerHelper.LOGGER.d(Pair.create("CalendarAttachmentReceiveView", "initEvent"), "ATTACHMENT", "Calendar Attachment Receive is long pressed");
        return false;
    }
}
