/*
 * Forwards the outcome of a remove-recipient conversation request to
 * SmartMSSender.sendRemoveRecipientConvRequest, tagged 0 for success, 1 for an error status and 2
 * for a failure. Each call also passes the context, recipients, conversation id and callback
 * captured at construction. Every path first clears the shared handler's queue, so nothing posted
 * there earlier runs after the result is handled.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.os.Handler;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;

import java.util.ArrayList;

import app.sip.request.BaseRequest;

public final class ContextRequestCallback extends DataProvider {

    public final SmartMSSender sender;
    public final Handler handler;
    public final Context context;
    public final ArrayList recipients;
    public final String convId;
    public final STWOperationCallback callback;

    public ContextRequestCallback(SmartMSSender smartMSSender, Handler handler, Context context, ArrayList recipients, String convId, STWOperationCallback callback) {
        super(24);
        this.sender = smartMSSender;
        this.handler = handler;
        this.context = context;
        this.recipients = recipients;
        this.convId = convId;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        String string = (String) result;
        // removeCallbacksAndMessages(null) empties this handler's whole queue, not one token, so
        // anything else posted to the same handler is dropped too.
        this.handler.removeCallbacksAndMessages((Object) null);
        SmartMSSender.sendRemoveRecipientConvRequest(this.context, 0, this.recipients, this.convId, this.callback);
    }

    @Override
    public final void onError(BaseRequest request, int statusCode) {
        this.handler.removeCallbacksAndMessages((Object) null);
        // onError and onFailure differ only in the code they report, 1 versus 2; the status code
        // itself is not forwarded.
        SmartMSSender.sendRemoveRecipientConvRequest(this.context, 1, this.recipients, this.convId, this.callback);
    }

    @Override
    public final void onFailure(String string) {
        this.handler.removeCallbacksAndMessages((Object) null);
        SmartMSSender.sendRemoveRecipientConvRequest(this.context, 2, this.recipients, this.convId, this.callback);
    }
}
