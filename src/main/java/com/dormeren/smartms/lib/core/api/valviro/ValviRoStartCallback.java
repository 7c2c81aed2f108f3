package com.dormeren.smartms.lib.core.api.valviro;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * onSuccess reports a start; failures arrive through onError with a ValviRoError, for example
 * MAN_DOWN_ALERT_SENT from recalibrate.
 */
public interface ValviRoStartCallback extends STWCallback<ValviRoError> {

    /**
     * Called after lonelyWorker starts
     */
    void onSuccess();
}
