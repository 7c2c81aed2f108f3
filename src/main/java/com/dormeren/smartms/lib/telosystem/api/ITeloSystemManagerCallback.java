package com.dormeren.smartms.lib.telosystem.api;

/**
 * The Telo system's menu and navigation actions (PTT menu, OK, back), registered through
 * STWTeloSystemManager.registerForTeloManagerCallback.
 */
public interface ITeloSystemManagerCallback {
    boolean shouldHandleActions();

    void onPTTMenuSelected();

    void onSureActionReceived();

    void onBackActionReceived();
}
