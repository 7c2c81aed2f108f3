/*
 * Receives floor counter ticks as text and a stop event.
 */
package com.dormeren.smartms.lib.core.api.call;

public interface FloorGrantedTimerObserver {

    void onTickPocFloorCounter(String granted);

    void onPocFloorTimerStopped();
}
