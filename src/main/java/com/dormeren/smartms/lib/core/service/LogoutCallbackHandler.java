package com.dormeren.smartms.lib.core.service;

import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack;

/**
 * Logout listener; only a finished logout stops the manager, and errors and start are ignored.
 */
public final class LogoutCallbackHandler implements LogoutCallBack {
    public final SmartMsManager manager;

    public LogoutCallbackHandler(SmartMsManager smartMsManager) {
        this.manager = smartMsManager;
    }

    @Override
    public void onError(com.dormeren.smartms.lib.core.api.Error error) {
        // The error is cast but not used, so a non-STWAccountError here throws ClassCastException.
        STWAccountError error2 = (STWAccountError) error;
    }

    @Override
    public void onFinish() {
        manager.stop();
    }

    @Override
    public void onStart() {
    }
}
