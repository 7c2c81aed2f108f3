package com.dormeren.smartms.lib.core.api.call;

/**
 * Listener which gives callbacks when some call events are performed.
 */
public interface VoIPTimerObserver {
    /**
     * Event fired when a call is established. <br>
     * <br>
     * NOTE : call duration counter is started some times after answering and after success database insertion.<br>
     */
    void onCallTimeStart();

    /**
     * Ticks every second to signal that the call time has not finished
     *
     * @param time the time of of the current call
     */
    void onTick(String time);

    /**
     * Event fired to signal that the call has ended
     */
    void onCallTimeStop();
}
