package com.dormeren.smartms.lib.core.api.mybusiness;

/**
 * Used to listen to different steps when a process is in the process of sending
 */
public interface STWSendProcessCallback {

    /**
     * Called when sending is done
     */
    void onFinish();

    /**
     * Called when sending a step in the process failed
     */
    void onFailed();

    /**
     * Called when sending a process started
     */
    void onStart();
}
