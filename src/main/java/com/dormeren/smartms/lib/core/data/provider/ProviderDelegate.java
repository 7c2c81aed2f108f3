package com.dormeren.smartms.lib.core.data.provider;

import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.mybusiness.BusinessErrorReporter;
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError;

/**
 * Hands the outcome of the process auto-save settings request (SipResponseCallback type 9) to the
 * caller's callback: success as is, a server error code or a failure message as a MyBusinessError.
 * A null callback only drops the outcome.
 */
public final class ProviderDelegate {
    private final STWOperationCallback<MyBusinessError> callback;

    public ProviderDelegate(STWOperationCallback<MyBusinessError> callback) {
        this.callback = callback;
    }

    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void onErrorCode(int errorCode) {
        if (callback != null) {
            BusinessErrorReporter.reportError(MyBusinessError.ErrorCode.SERVER_ERROR,
                    "Process auto-save request failed with error " + errorCode, callback);
        }
    }

    public void onFailure(String message) {
        if (callback != null) {
            BusinessErrorReporter.reportError(MyBusinessError.ErrorCode.NETWORK_ERROR, message, callback);
        }
    }
}
