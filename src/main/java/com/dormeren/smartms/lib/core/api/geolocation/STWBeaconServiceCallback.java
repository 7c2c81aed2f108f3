package com.dormeren.smartms.lib.core.api.geolocation;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;

/**
 * Told whether changing the state of the beacon service succeeded.
 */
public interface STWBeaconServiceCallback extends STWOperationCallback<Error> {
}
