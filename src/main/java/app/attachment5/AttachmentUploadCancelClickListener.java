package app.attachment5;

import android.view.View;

import com.dormeren.smartms.messaging.usecase.TransactionUseCase;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentTransactionSendView;


/**
 * Cancel button of a sent transaction attachment while it uploads: stops the upload, as
 * MessageActivityViewModel.transactionClicked does for a sent attachment in transfer.
 */
public final class AttachmentUploadCancelClickListener implements View.OnClickListener {
    public final BaseAttachmentTransactionSendView view;

    public AttachmentUploadCancelClickListener(BaseAttachmentTransactionSendView view) {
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
        TransactionUseCase.stopUploadingAttachment(view.getContext(), attachmentId);
    }
}
