/*
 * Long-press handler for the vCard send view. It writes one info log and returns false, leaving
 * the long click unconsumed so the framework keeps its default handling.
 */
package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.VCardAttachmentSendView;

public final class VCardSendLongClickListener implements View.OnLongClickListener
{
    public final VCardAttachmentSendView vCardSendView;

    public VCardSendLongClickListener(VCardAttachmentSendView vCardAttachmentSendView) {
        this.vCardSendView = vCardAttachmentSendView;
    }

    @Override
    public final boolean onLongClick(View view) {
        STWLoggerHelper.LOGGER.i(Pair.create("VCardAttachmentSendView", "initEvent"), "ATTACHMENT", "Contact Name is long pressed");
        return false;
    }
}
