package app.attachment5;

import android.view.View;

import com.dormeren.smartms.messaging.usecase.TransactionUseCase;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentTransactionReceiveView;


/**
 * Cancel button of a received transaction attachment while it waits / downloads: stops the
 * download, as MessageActivityViewModel.transactionClicked does for a received attachment in
 * transfer.
 */
public final class AttachmentDownloadCancelClickListener implements View.OnClickListener {
    public final BaseAttachmentTransactionReceiveView view;

    public AttachmentDownloadCancelClickListener(BaseAttachmentTransactionReceiveView view) {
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
        TransactionUseCase.stopDownloadingAttachment(view.getContext(), attachmentId);
    }
}
