/*
 * Implements the request callback by handing the context and follow-up callback to the shared
 * SmartMSSender's sendNetMessage; success needs no action here.
 */
package app.callback2;

import app.sip.RequestContext;

import com.dormeren.smartms.lib.core.service.SmartMSSender;

public final class ServiceCallback implements RequestCallback {
    @Override
    public final void dispatch(RequestContext context, RequestCallback callback) {
        SmartMSSender.getInstance().sendNetMessage(context, callback);
    }

    @Override
    public final void onSuccess() {
    }
}
