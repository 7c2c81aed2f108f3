package attachment;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.attachment.AddressAttachmentReceiveView;

/**
 * Receive-side twin of app.attachment5.AddressSendLongClickListener: logs the long press on the
 * received address text. Returning false leaves the long press unconsumed, so other handlers and
 * the normal click behaviour still apply.
 */
public final class AddressReceiveLongClickListener implements View.OnLongClickListener {

    public final AddressAttachmentReceiveView view;

    public AddressReceiveLongClickListener(AddressAttachmentReceiveView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        STWLoggerHelper.LOGGER.d(Pair.create("AddressAttachmentReceiveView", "initEvent"), "ATTACHMENT", "Address Receive Text is long pressed");
        return false;
    }

}
