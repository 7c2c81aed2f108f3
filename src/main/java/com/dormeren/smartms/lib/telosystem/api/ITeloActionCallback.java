package com.dormeren.smartms.lib.telosystem.api;

/**
 * The Telo device's hardware buttons (emergency, PTT, channel switch), handed to the app by
 * STWTeloSystemManager.registerForTeloManagerCallback.
 */
public interface ITeloActionCallback {
    void onPressEmergency();

    void onReleaseEmergency();

    void onPressPtt();

    void onReleasePtt();

    void onSwitchNext();

    void onSwitchPrevious();

    boolean shouldHandleActions();
}
