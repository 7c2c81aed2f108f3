package com.dormeren.smartms.lib.core.util.timer;

import android.os.Bundle;

/**
 * Callbacks for a countdown timer. leftTime is the remaining time reported on each tick.
 */
public interface SmartMSTimerObserver {

    /**
     * tick for each tick interval
     *
     * @param leftTime left time
     */
    public void onTick(long leftTime);

    /**
     * Timer finished
     */
    public void onTimerFinished(Bundle extras);

    /**
     * Timer is started
     */
    public void onTimerStarted();

    /**
     * Timer is stopped
     */
    public void onTimerStopped();
}
