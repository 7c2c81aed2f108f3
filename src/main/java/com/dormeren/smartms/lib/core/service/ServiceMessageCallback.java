/*
 * Relays a service-message request result to one of two SmartMSSender handlers chosen by
 * requestType: handleCloseGroupRequestResult for 0, handleServiceMessageRequestResult otherwise.
 * Both receive the captured message and callback. Success passes code 0 and the server string; an
 * error status passes 1 and a failure passes 2, each with a null string. Every path clears the
 * shared handler's whole queue before handing on the result.
 */
package com.dormeren.smartms.lib.core.service;

import android.os.Handler;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.data.item.ServiceMessage;
import com.dormeren.smartms.lib.core.data.provider.DataProvider;

import app.sip.request.BaseRequest;

public final class ServiceMessageCallback extends DataProvider {

    // 0 routes results to the close-group handler, any other value to the service message handler
    public final int requestType;
    public final SmartMSSender sender;
    public final Handler handler;
    public final ServiceMessage message;
    public final STWOperationCallback callback;

    public ServiceMessageCallback(SmartMSSender smartMSSender, Handler handler, ServiceMessage serviceMessage, STWOperationCallback callback, int requestType) {
        super(24);
        this.requestType = requestType;
        this.sender = smartMSSender;
        this.handler = handler;
        this.message = serviceMessage;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // A callback built with requestType 3, for example, reaches the service message handler,
        // the same as one built with 1.
        switch (requestType) {
            case 0: {
                String string = (String) result;
                // Clearing comes first, so anything posted earlier to this handler is dropped
                // before the result handler runs.
                this.handler.removeCallbacksAndMessages((Object) null);
                SmartMSSender.handleCloseGroupRequestResult(this.message, 0, string, this.callback);
                return;
            }
            default: {
                String string = (String) result;
                this.handler.removeCallbacksAndMessages((Object) null);
                SmartMSSender.handleServiceMessageRequestResult(this.message, 0, string, this.callback);
                return;
            }
        }
    }

    @Override
    public final void onError(BaseRequest request, int statusCode) {
        switch (requestType) {
            case 0: {
                this.handler.removeCallbacksAndMessages((Object) null);
                // The status code and request are not forwarded; the handler only learns that code
                // 1 occurred.
                SmartMSSender.handleCloseGroupRequestResult(this.message, 1, (String) null, this.callback);
                return;
            }
            default: {
                this.handler.removeCallbacksAndMessages((Object) null);
                SmartMSSender.handleServiceMessageRequestResult(this.message, 1, (String) null, this.callback);
                return;
            }
        }
    }

    @Override
    public final void onFailure(String string) {
        switch (requestType) {
            case 0: {
                this.handler.removeCallbacksAndMessages((Object) null);
                // The failure reason is discarded; only code 2 is passed on.
                SmartMSSender.handleCloseGroupRequestResult(this.message, 2, (String) null, this.callback);
                return;
            }
            default: {
                this.handler.removeCallbacksAndMessages((Object) null);
                SmartMSSender.handleServiceMessageRequestResult(this.message, 2, (String) null, this.callback);
                return;
            }
        }
    }
}
