package com.dormeren.smartms.lib.hardware.api.headset;

/**
 * Headset button events; shouldHandleActions false makes media button clicks be dropped.
 */
public interface IHeadsetActionCallback
{
    void onHeadsetButtonPressed();

    void onHeadsetButtonReleased();

    void onHeadsetSosButtonPressed();

    void onHeadsetSosButtonReleased();

    void onHeadsetMediaButtonClicked();

    /**
     * Return true to handle the action else false
     */
    boolean shouldHandleActions();
}
