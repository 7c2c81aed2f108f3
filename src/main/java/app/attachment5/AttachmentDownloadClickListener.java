package app.attachment5;

import android.view.View;

import com.dormeren.smartms.messaging.usecase.TransactionUseCase;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentTransactionReceiveView;

import kotlin.Unit;

/**
 * Download button of a received transaction attachment (shown while idle): starts the download, as
 * the conversation screen's MessageActivityViewModel.transactionClicked does for an idle received
 * attachment (no progress handler: the view follows the attachment's status).
 */
public final class AttachmentDownloadClickListener implements View.OnClickListener {
    public final BaseAttachmentTransactionReceiveView view;

    public AttachmentDownloadClickListener(BaseAttachmentTransactionReceiveView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // The view's attachment id is a String; the transfer calls take the Integer id. Without an
        // attachment there is nothing to transfer.
        if (view.attachment == null) {
            return;
        }
        Integer attachmentId = Integer.valueOf(view.attachment.getAttachmentId());
        TransactionUseCase.startDownloadAttachment(view.getContext(), attachmentId, (a, b, c) -> Unit.INSTANCE);
    }
}
