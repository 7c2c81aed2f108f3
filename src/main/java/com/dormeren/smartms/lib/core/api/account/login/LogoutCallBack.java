/*
 * Logout listener: onStart signals the beginning, onFinish the closed account, with failures typed
 * as STWAccountError through STWCallback.
 */
package com.dormeren.smartms.lib.core.api.account.login;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.api.account.STWAccountError;

public interface LogoutCallBack extends STWCallback<STWAccountError> {
    void onStart();

    /**
     * called when account is closed
     */
    void onFinish();
}
