package app.handlers;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.service.SmartMSSender;
import com.dormeren.smartms.lib.logger.Logger;

import app.sip.SipManager;
import app.sip.request.BaseRequest;

/**
 * Timeout of a conversation service request (CloseConversationTask posts it on the main looper 10 s
 * after sending; the answer's ServiceMessageCallback removes it). With no answer in time the queued
 * request is dropped and the result goes through the same path as a failed answer: kind 4 is the
 * close-group request, any other kind a plain service message.
 */
public final class RequestTimeoutAction implements Runnable {
    public final SmartMSSender sender;
    public final BaseRequest request;
    public final ServiceMessage message;
    public final STWOperationCallback callback;
    public final int kind;
    public final boolean flag;

    public RequestTimeoutAction(SmartMSSender sender, BaseRequest request, ServiceMessage message,
            STWOperationCallback callback, int kind, boolean flag) {
        this.sender = sender;
        this.request = request;
        this.message = message;
        this.callback = callback;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        Logger.w(Pair.create("SmartMSSender", "sendServiceRequest"), "SIP|SIP_REQUEST", "Sending request timeout");
        SipManager.getInstance().removeRequestFromQueue(request.uuid);
        if (kind == 4) {
            SmartMSSender.handleCloseGroupRequestResult(message, 2, null, callback);
        } else {
            SmartMSSender.handleServiceMessageRequestResult(message, 2, null, callback);
        }
    }
}
