/*
 * Account session callback that reports connecting, connected and session end, and reports errors
 * as STWAccountError.
 */
package com.dormeren.smartms.lib.core.api.account;

import com.dormeren.smartms.lib.core.api.STWCallback;

public interface STWAccountSessionCallback extends STWCallback<STWAccountError> {

    void onConnecting();

    void onConnected();

    void onSessionEnded();
}
