package app.attachment5;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.messaging.usecase.TransactionUseCase;
import com.dormeren.smartms.ui.view.attachment.BaseAttachmentTransactionSendView;

import kotlin.Unit;

/**
 * Retry button of a sent transaction attachment whose upload failed: starts the upload again, as
 * MessageActivityViewModel.transactionClicked restarts an idle sent attachment (success is logged;
 * the view follows the attachment's status).
 */
public final class AttachmentUploadRetryClickListener implements View.OnClickListener {
    public final BaseAttachmentTransactionSendView view;

    public AttachmentUploadRetryClickListener(BaseAttachmentTransactionSendView view) {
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
        TransactionUseCase.startUploadAttachment(view.getContext(), attachmentId, (a, b, c) -> Unit.INSTANCE,
                result -> {
                    STWLoggerHelper.LOGGER.d(Pair.create("BaseAttachmentTransactionSendView", "retry"), "MESSAGE",
                            "attachment uploading success =" + attachmentId);
                    return Unit.INSTANCE;
                },
                error -> Unit.INSTANCE);
    }
}
