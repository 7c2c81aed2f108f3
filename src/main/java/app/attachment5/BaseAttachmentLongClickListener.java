/*
 * Long-click handler kept for an attachment view that only writes an info log and never consumes
 * the event.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentView;

/**
 * Logs a long press on an attachment view's image (non-transaction and transaction views alike).
 */
public final class BaseAttachmentLongClickListener implements View.OnLongClickListener
{
    public final BaseAttachmentView attachmentView;

    public BaseAttachmentLongClickListener(BaseAttachmentView baseAttachmentNonTransactionView) {
        this.attachmentView = baseAttachmentNonTransactionView;
    }

    @Override
    public final boolean onLongClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("BaseAttachmentNonTransactionView", "initEvent"), "ATTACHMENT", "Image is pressed");
        // Returning false leaves the long click unconsumed, so Android carries on with its default
        // handling of the press.
        return false;
    }
}
