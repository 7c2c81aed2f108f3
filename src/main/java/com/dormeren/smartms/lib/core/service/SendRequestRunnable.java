/*
 * Runnable that withdraws a pending conversation request from SipManager's queue by its uuid. It
 * then reports code 2 through SmartMSSender.sendRemoveRecipientConvRequest with the captured
 * context, recipients, conversation id and callback.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;

import java.util.ArrayList;

import app.sip.request.ConversationRequest;
import app.sip.SipManager;

public final class SendRequestRunnable implements Runnable {

    public final SmartMSSender sender;
    public final ConversationRequest convRequest;
    public final Context context;
    public final ArrayList recipients;
    public final String convId;
    public final STWOperationCallback callback;

    public SendRequestRunnable(SmartMSSender smartMSSender, ConversationRequest conversationRequest, Context context, ArrayList recipients, String convId, STWOperationCallback callback) {
        this.sender = smartMSSender;
        this.convRequest = conversationRequest;
        this.context = context;
        this.recipients = recipients;
        this.convId = convId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The queue entry is removed before the result is reported; code 2 is the same value
        // ContextRequestCallback.onFailure passes.
        SipManager.getInstance().removeRequestFromQueue(this.convRequest.uuid);
        SmartMSSender.sendRemoveRecipientConvRequest(this.context, 2, this.recipients, this.convId, this.callback);
    }
}
