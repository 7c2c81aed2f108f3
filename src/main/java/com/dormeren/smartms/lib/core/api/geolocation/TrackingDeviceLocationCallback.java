package com.dormeren.smartms.lib.core.api.geolocation;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;

/**
 * Told whether starting or stopping the tracking of the device location succeeded.
 */
public interface TrackingDeviceLocationCallback extends STWOperationCallback<Error> {
}
