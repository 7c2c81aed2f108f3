/*
 * Lifecycle listener for SmartMsManager: moving to background is only logged, while returning to
 * foreground logs and then calls force() on the manager it was built with, so only foreground
 * transitions act.
 */
package com.dormeren.smartms.lib.core.service;

import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import app.receiver2.LifecycleListener;

public final class AppStateCallback implements LifecycleListener {
    public final SmartMsManager manager;

    public AppStateCallback(SmartMsManager smartMsManager) {
        this.manager = smartMsManager;
    }

    @Override
    public void onBackground() {
        Logger.d(Pair.create("SmartMsManager", "onBecameBackground"), "APPLICATION", "internal broadcast onBecameBackground callback");
    }

    @Override
    public void onForeground() {
        Logger.d(Pair.create("SmartMsManager", "onBecameForeground"), "APPLICATION", "internal broadcast onBecameForeground callback");
        this.manager.force();
    }
}
