package com.dormeren.smartms.lib.core.api.call;

/**
 * Only onTick is not deprecated, so a finished timer is reported as a tick of 100.
 */
public interface FloorGrantedPercentProgressObserver {

    /**
     * The deprecated comment below treats 100 as the stopped state, so progress is a percentage.
     */
    void onTick(int progress);

    /**
     * Use {@link FloorGrantedPercentProgressObserver#onTick(int)} with progress = 100 instead.
     */
    @Deprecated
    void onPocFloorTimerGrantedStopped();
}
