package com.dormeren.smartms.lib.core.api.call;

/**
 * All three callbacks must be implemented even when only one cellular event matters.
 */
public interface CellularCallListener {
    /**
     * This event is fired when a cellular call is started
     */
    void onCellularCallStarted();

    /**
     * This event is fired when a cellular call is ended
     */
    void onCellularCallEnded();

    /**
     * This event is fired when a cellular call is missed
     */
    void onCellularCallMissed();
}
