package com.dormeren.smartms.lib.core.api.messaging;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;

/**
 * Outcome of STWAttachmentManager.uploadAttachment, which uploads an attachment again by resending
 * its message: the resend's completion is the upload's success, its error the upload's error.
 */
public final class AttachmentResendCallback implements CompletionCallback {
    private final STWOperationCallback<MessagingError> callback;

    public AttachmentResendCallback(STWOperationCallback<MessagingError> callback) {
        this.callback = callback;
    }

    @Override
    public void onCompletion(ThreadItem conversation, BaseMessage message) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(MessagingError error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}
