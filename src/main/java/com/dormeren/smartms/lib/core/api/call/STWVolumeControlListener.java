package com.dormeren.smartms.lib.core.api.call;

/**
 * This interface is mainly to help with the {@link android.app.Activity#setVolumeControlStream(int)} in order to give the user
 * feedback when pressing the volume buttons of the device.
 */
public interface STWVolumeControlListener {

    /**
     * Event fired when the user starts a call and we need the device to reflect stream change. <br>
     * You should call setVolumeControlStream(AudioManager.STREAM_VOICE_CALL) on the current displayed
     * activity
     */
    void onChangeVolumeControlStreamRequired();

    /**
     * Event fired when the call ends and we need the device to reflect stream change. <br>
     * You should call setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE) on the current displayed
     * activity
     */
    void onResetVolumeControlStreamRequired();
}
