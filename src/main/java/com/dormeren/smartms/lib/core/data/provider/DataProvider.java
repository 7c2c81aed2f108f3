package com.dormeren.smartms.lib.core.data.provider;

import android.util.Pair;

import app.sip.request.BaseRequest;

import com.dormeren.smartms.lib.logger.Logger;

/**
 * Receives the result of a SIP request (see RequestContext and ResultCallback): onSuccess with the
 * parsed response, onFailure with the server's failure text, onError when the request could not
 * be delivered. Used as is, it is a fire-and-forget callback that only logs the outcome; the
 * request callbacks extend it and override what they handle.
 */
public class DataProvider {

    /** Which calling site built this callback; only shown in the log. */
    public final int kind;

    public DataProvider() {
        this(0);
    }

    public DataProvider(int kind) {
        this.kind = kind;
    }

    public void onSuccess(Object result) {
        Logger.d(Pair.create("DataProvider", "onSuccess"), "SIP", "request " + kind + " succeeded");
    }

    public void onFailure(String message) {
        Logger.w(Pair.create("DataProvider", "onFailure"), "SIP", "request " + kind + " failed: " + message);
    }

    public void onError(BaseRequest request, int errorCode) {
        Logger.w(Pair.create("DataProvider", "onError"), "SIP", "request " + request + " error " + errorCode);
    }
}
