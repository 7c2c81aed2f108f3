/*
 * Contract for sending a request context onward with a follow-up callback.
 */
package app.callback2;

import app.sip.RequestContext;

public interface RequestCallback {
    void dispatch(RequestContext context, RequestCallback callback);

    void onSuccess();
}
