package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.CalendarAttachmentSendView;

/**
 * Logs only. Returning false leaves the long press unconsumed, so other handlers and the normal
 * click behaviour still apply.
 */
public final class CalendarSendLongClickListener implements View.OnLongClickListener {

    public final CalendarAttachmentSendView view;

    public CalendarSendLongClickListener(CalendarAttachmentSendView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        STWLoggerHelper.LOGGER.d(Pair.create("CalendarAttachmentSendView", "initEvent"), "ATTACHMENT", "Calendar Attachment Send is long pressed");
        return false;
    }
}
