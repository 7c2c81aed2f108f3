/*
 * Logout listener for SmartMsManager: when logout finishes it stops the manager it was built with,
 * while start and error notifications are ignored, and nothing else is called on the manager.
 */
package com.dormeren.smartms.lib.core.service;

import com.dormeren.smartms.lib.core.api.account.STWAccountError;
import com.dormeren.smartms.lib.core.api.account.login.LogoutCallBack;

public final class LogoutCallbackHandler implements LogoutCallBack {
    public final SmartMsManager manager;

    public LogoutCallbackHandler(SmartMsManager smartMsManager) {
        this.manager = smartMsManager;
    }

    @Override
    public void onError(STWAccountError error) {
        // The error is ignored.
    }

    @Override
    public void onFinish() {
        manager.stop();
    }

    @Override
    public void onStart() {
    }
}
